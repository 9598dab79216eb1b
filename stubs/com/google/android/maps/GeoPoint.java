// Stand-in for com.google.android.maps.GeoPoint (Google Maps API v1, not available here):
// an immutable point in microdegrees, written from the app's calls.
package com.google.android.maps;

public class GeoPoint {
    private final int latE6;
    private final int lonE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        latE6 = latitudeE6;
        lonE6 = longitudeE6;
    }

    public int getLatitudeE6() {
        return latE6;
    }

    public int getLongitudeE6() {
        return lonE6;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GeoPoint && ((GeoPoint) o).latE6 == latE6 && ((GeoPoint) o).lonE6 == lonE6;
    }

    @Override
    public int hashCode() {
        return 31 * latE6 + lonE6;
    }

    @Override
    public String toString() {
        return latE6 + "," + lonE6;
    }
}
