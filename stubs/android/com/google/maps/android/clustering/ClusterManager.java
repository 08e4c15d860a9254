// Stand-in for android-maps-utils clustering (com.google.maps.android:android-maps-utils): keeps items and
// puts each one on the map as its own marker (no grouping) through the renderer.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.List;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraChangeListener {

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
        void onClusterItemInfoWindowClick(T item);
    }

    public interface OnClusterInfoWindowClickListener<T extends ClusterItem> {
        void onClusterInfoWindowClick(Cluster<T> cluster);
    }

    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private DefaultClusterRenderer<T> renderer;
    private OnClusterItemClickListener<T> itemClickListener;
    private OnClusterItemInfoWindowClickListener<T> itemInfoWindowClickListener;
    private float clusteredZoom = Float.NaN;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void clearItems() {
        items.clear();
    }

    /** Replaces the markers placed last time by one marker per item (items without a position are skipped). */
    public void cluster() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
        clusteredZoom = map.getCameraPosition().zoom;
        for (T item : items) {
            if (item.getPosition() != null) {
                markers.add(renderer.renderClusterItem(item));
            }
        }
    }

    /** Clusters again only when the zoom differs from the last clustering. */
    @Override
    public void onCameraChange(CameraPosition position) {
        if (position.zoom != clusteredZoom) {
            cluster();
        }
    }

    /** Kept only: marker clicks go to the map's own listener. */
    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    /** Kept only: info window clicks go to the map's own listener. */
    public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
        itemInfoWindowClickListener = listener;
    }
}
