// Stand-in for android-maps-utils clustering (com.google.maps.android:android-maps-utils): draws an item
// as a plain marker, then lets subclasses restyle it in onClusterItemRendered.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

public class DefaultClusterRenderer<T extends ClusterItem> {
    private final GoogleMap map;

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.map = map;
    }

    protected void onClusterItemRendered(T clusterItem, Marker marker) {
    }

    /** Stand-in hook for ClusterManager.cluster(): adds the item's marker to the map. */
    public Marker renderClusterItem(T item) {
        Marker marker = map.addMarker(new MarkerOptions().position(item.getPosition()));
        onClusterItemRendered(item, marker);
        return marker;
    }
}
