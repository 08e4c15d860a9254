// Stand-in for Google Play services maps (play-services-maps): a line through points, drawn by the map view.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;
    private final int color;
    private final float width;

    /** Made by GoogleMap.addPolyline. */
    public Polyline(PolylineOptions options) {
        points = new ArrayList<>(options.points);
        color = options.color;
        width = options.width;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }
}
