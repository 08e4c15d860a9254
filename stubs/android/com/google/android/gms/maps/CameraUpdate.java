// Stand-in for Google Play services maps (play-services-maps): a target and zoom, or bounds to fit.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    /**
     * Fixed limits here, whereas the library's zoom range depends on map type and location.
     */
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        if (target == null && bounds == null) {
            throw new NullPointerException("target must not be null");
        }
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera this update leads to on a map view of the given size. */
    CameraPosition apply(int width, int height) {
        if (bounds == null) {
            return CameraPosition.fromLatLngZoom(target, clamp(zoom));
        }
        double west = Projection.x(bounds.southwest.longitude);
        double east = Projection.x(bounds.northeast.longitude);
        if (east < west) {
            east += 1;
        }
        double north = Projection.y(bounds.northeast.latitude);
        double south = Projection.y(bounds.southwest.latitude);
        double w = Math.max(1, width - 2 * padding);
        double h = Math.max(1, height - 2 * padding);
        double z = Math.min(log2(w / (Projection.TILE * (east - west))), log2(h / (Projection.TILE * (south - north))));
        LatLng center = new LatLng(Projection.lat((north + south) / 2), Projection.lng((west + east) / 2));
        return CameraPosition.fromLatLngZoom(center, clamp((float) z));
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    private static float clamp(float z) {
        return Float.isNaN(z) ? MAX_ZOOM : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
    }
}
