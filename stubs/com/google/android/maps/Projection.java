// Stand-in for com.google.android.maps.Projection (Google Maps API v1, not available here):
// converts between points and the map view's pixels (MapView implements it with Web-Mercator).
package com.google.android.maps;

import android.graphics.Point;

/**
 * Has no metersToEquatorPixels, which the Maps API's Projection offers.
 */
public interface Projection {
    Point toPixels(GeoPoint in, Point out);

    GeoPoint fromPixels(int x, int y);
}
