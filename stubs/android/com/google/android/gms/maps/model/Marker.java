// Stand-in for Google Play services maps (play-services-maps): a marker on a GoogleMap, which it tells of changes.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final Consumer<Marker> map;
    private BitmapDescriptor icon;
    private boolean infoWindowShown;
    private boolean removed;

    /** Made by GoogleMap.addMarker; map hears of every change. */
    public Marker(MarkerOptions options, Consumer<Marker> map) {
        if (options.position == null) {
            throw new IllegalArgumentException("no position is set");
        }
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon;
        this.map = map;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        map.accept(this);
    }

    /** Stand-in hook for the map view (null: default pin). */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void showInfoWindow() {
        if (!removed) {
            infoWindowShown = true;
            map.accept(this);
        }
    }

    public void hideInfoWindow() {
        if (infoWindowShown) {
            infoWindowShown = false;
            map.accept(this);
        }
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        if (!removed) {
            removed = true;
            infoWindowShown = false;
            map.accept(this);
        }
    }

    /** Stand-in hook for the map: true after remove(). */
    public boolean isRemoved() {
        return removed;
    }
}
