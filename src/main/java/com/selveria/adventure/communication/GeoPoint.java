/*
 * Immutable point on a sphere stored in radians, longitude first, checked to lie within ±π and
 * ±π/2. The Location constructor converts the platform's degrees; distanceTo gives the haversine
 * great-circle distance in meters on a 6,371,000 m radius, and toString prints degrees.
 */
package com.selveria.adventure.communication;

import android.location.Location;

import java.util.Locale;

public final class GeoPoint {

    public interface Distance {
        double EARTH_RADIUS = 6371000;
        /**
         * Arc length for a central angle: 0.001 rad gives 6371 m; toRadians is the inverse.
         */
        static double toMeters(double radian) { return radian*EARTH_RADIUS; }
        static double toRadians(double meter) { return meter/EARTH_RADIUS; }
    }

    private final double longitude;
    private final double latitude;

    public GeoPoint(double longitude, double latitude) {
        checkArgument(Math.abs(longitude) <= Math.PI, "Longitude is not correct");
        checkArgument(Math.abs(latitude) <= Math.PI/2, "Latitude is not correct");
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public GeoPoint(Location loc) {
        this(Math.toRadians(loc.getLongitude()), Math.toRadians(loc.getLatitude()));
    }

    public double longitude() { return longitude; }
    public double latitude() { return latitude; }
    // Great-circle distance (haversine formula)
    public double distanceTo(GeoPoint other) {
        // On the equator with longitudes 0.001 rad apart, the latitude term is 0 and the longitude
        // term is sin²(0.0005) ≈ 2.5e-7, whose root is 0.0005, so the angle is 0.001 rad, about
        // 6371 m.
        return Distance.toMeters(
                2*Math.asin(Math.sqrt(
                        haversin(latitude()-other.latitude())
                                + Math.cos(latitude())*Math.cos(other.latitude())*haversin(longitude()-other.longitude())))
        );
    }

    @Override
    public String toString() {
        // A null Locale applies no localization, so the decimal separator is always a dot.
        return String.format((Locale) null, "(%.4f,%.4f)", Math.toDegrees(longitude), Math.toDegrees(latitude));
    }

    private static void checkArgument(boolean cond, String error) {
        if (!cond) throw new IllegalArgumentException(error);
    }

    private static double haversin(double theta) { return sq(Math.sin(theta/2.)); }

    private static double sq(double x) { return  x*x; }
}
