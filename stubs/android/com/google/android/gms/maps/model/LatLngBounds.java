// Stand-in for Google Play services maps (play-services-maps): a latitude/longitude box (may cross 180 degrees).
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        if (southwest == null || northeast == null) {
            throw new NullPointerException("southwest and northeast must not be null");
        }
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLng getCenter() {
        double west = southwest.longitude;
        double east = northeast.longitude;
        return new LatLng((southwest.latitude + northeast.latitude) / 2, west <= east ? (west + east) / 2 : (west + east + 360) / 2);
    }

    public boolean contains(LatLng point) {
        return southwest.latitude <= point.latitude && point.latitude <= northeast.latitude && containsLongitude(point.longitude);
    }

    /** The smallest box holding this one and the point (growing east or west, whichever is shorter). */
    public LatLngBounds including(LatLng point) {
        double south = Math.min(southwest.latitude, point.latitude);
        double north = Math.max(northeast.latitude, point.latitude);
        double west = southwest.longitude;
        double east = northeast.longitude;
        if (!containsLongitude(point.longitude)) {
            if ((west - point.longitude + 360) % 360 < (point.longitude - east + 360) % 360) {
                west = point.longitude;
            } else {
                east = point.longitude;
            }
        }
        return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
    }

    private boolean containsLongitude(double lng) {
        double west = southwest.longitude;
        double east = northeast.longitude;
        return west <= east ? west <= lng && lng <= east : west <= lng || lng <= east;
    }

    public static final class Builder {
        private LatLngBounds bounds;

        public Builder include(LatLng point) {
            bounds = bounds == null ? new LatLngBounds(point, point) : bounds.including(point);
            return this;
        }

        public LatLngBounds build() {
            if (bounds == null) {
                throw new IllegalStateException("no included points");
            }
            return bounds;
        }
    }
}
