/*
 * Converts a UTM easting and northing in a given zone into a latitude and longitude packed in a
 * Google Maps LatLng, using a closed-form series whose ellipsoid constants are fixed in the
 * method. One lazily created instance is shared through getInstance, and its only state is the
 * hemisphere marker.
 */
package com.drasaro.calefacionenlinea.model;

import com.google.android.gms.maps.model.LatLng;

public class CoordinatesConverter {

    private static CoordinatesConverter mySelf = null;

    /**
     * Holds the char 'S' widened to a double; it is private and never reassigned, so the southern
     * branch below always runs.
     */
    private double hem = 'S';

    public static CoordinatesConverter getInstance(){
        if(mySelf==null){
            mySelf = new CoordinatesConverter();
        }
        return mySelf;
    }

    public LatLng utmToLatLng(double utmEasting, double utmNorthing, int zoneNumber) {

        // Removes the 10,000,000 m southern false northing, so a northing of 10,000,000 becomes 0
        // at the equator.
        if(hem == 'S') {
            utmNorthing = utmNorthing - 10000000.0D;
        }

        double k0 = 0.9996D;
        // second eccentricity squared
        double e2 = 0.006739496742D;
        // polar radius of curvature
        double polarRadius = 6.3970337875500005E06;
        double alpha = 0.0050546225565D;

        // First latitude estimate in radians: the northing divided by a meridian scale constant
        // and by the scale factor k0.
        double lat = utmNorthing / 6366197.724D / k0;
        double cosSq = Math.pow(Math.cos(lat), 2.0D);
        double nu = cosSq * e2 + 1.0D;
        double tau = Math.sin(lat) * e2 * Math.cos(lat);
        // Removes the 500,000 m false easting, so x is the signed distance from the zone's central
        // meridian.
        double x = utmEasting - 500000.0D;
        double v = polarRadius / Math.sqrt(nu);
        double a = x / v;
        double zeta = Math.pow(a, 2.0D) * e2 / 2.0D * cosSq;
        double xi = a * (1.0D - zeta / 3.0D);
        double sinhXi = (Math.exp(xi) - Math.exp(-xi)) / 2.0D;

        double sinDoubleLat = Math.sin(utmNorthing * 2.0D / 6366197.724D / k0);
        double j2 = lat + sinDoubleLat / 2.0D;
        double j4 = j2 * 3.0D + sinDoubleLat * cosSq;
        double j6 = j4 * 5.0D / 4.0D + sinDoubleLat * cosSq * cosSq;
        // Meridian arc series in powers of alpha, used below to correct the estimate into the
        // footpoint latitude.
        double arc = lat - j2 * alpha + Math.pow(alpha, 2.0D) * 5.0D / 3.0D * j4 / 4.0D
                - Math.pow(alpha, 3.0D) * 35.0D / 27.0D * j6 / 3.0D;

        double footpointLatitude = (utmNorthing - arc * polarRadius) / v * (1.0D - zeta) + lat;

        double deltaLon = Math.atan(sinhXi / Math.cos(footpointLatitude));
        double correction = nu - tau * (Math.atan(Math.cos(deltaLon) * Math.tan(footpointLatitude)) - lat) * 3.0D / 2.0D;
        double cosDeltaLon = Math.cos(deltaLon);

        // Multiplying by 1e7, rounding and dividing back in the return keeps seven decimal places
        // of degrees.
        double latitude = Math.round(((Math.atan(Math.tan(footpointLatitude) * cosDeltaLon) - lat) * correction + lat)
                * 180.0D / Math.PI * 10000000.0D);

        double deltaLonDegrees = deltaLon * 180.0D / Math.PI;
        // zoneNumber*6-183 is the zone's central meridian: zone 19 gives 114-183 = -69 degrees.
        // Traced with easting 500000 and northing 10,000,000 in zone 19, x, xi and deltaLon are
        // all 0 and the result is (0, -69).
        double zoneOffset = zoneNumber * 6;
        double longitude = Math.round((deltaLonDegrees + zoneOffset - 183.0D) * 10000000.0D);

        return new LatLng(latitude / 10000000.0D, longitude / 10000000.0D);
    }
}
