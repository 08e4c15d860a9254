// Stand-in for Google Play services maps (play-services-maps): Web Mercator, 256 * 2^zoom px per 360 degrees.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    static final double TILE = 256;

    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    // World coordinates in [0, 1]: x grows eastwards, y southwards.
    static double x(double lng) {
        return (lng + 180) / 360;
    }

    static double y(double lat) {
        double phi = Math.toRadians(Math.max(-85.05113, Math.min(85.05113, lat)));
        return (1 - Math.log(Math.tan(Math.PI / 4 + phi / 2)) / Math.PI) / 2;
    }

    static double lng(double x) {
        return x * 360 - 180;
    }

    static double lat(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    private double scale() {
        return TILE * Math.pow(2, camera.zoom);
    }

    public Point toScreenLocation(LatLng location) {
        double dx = x(location.longitude) - x(camera.target.longitude);
        if (dx > 0.5) {
            dx -= 1;
        } else if (dx < -0.5) {
            dx += 1;
        }
        double dy = y(location.latitude) - y(camera.target.latitude);
        // Uses only target and zoom, whereas the library's projection also accounts for bearing
        // and tilt.
        return new Point((int) Math.round(width / 2.0 + dx * scale()), (int) Math.round(height / 2.0 + dy * scale()));
    }

    public VisibleRegion getVisibleRegion() {
        double cx = x(camera.target.longitude);
        double cy = y(camera.target.latitude);
        double halfW = width / 2.0 / scale();
        double halfH = height / 2.0 / scale();
        double west = halfW >= 0.5 ? -180 : lng(cx - halfW);
        double east = halfW >= 0.5 ? 180 : lng(cx + halfW);
        return new VisibleRegion(new LatLngBounds(new LatLng(lat(cy + halfH), west), new LatLng(lat(cy - halfH), east)));
    }
}
