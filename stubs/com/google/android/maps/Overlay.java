// Stand-in for com.google.android.maps.Overlay (Google Maps API v1, not available here):
// something drawn over the map that may take taps and touches; MapView draws overlays in list
// order and offers events to them top-most first.
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {
    public Overlay() {
    }

    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }

    public boolean onTouchEvent(MotionEvent e, MapView mapView) {
        return false;
    }
}
