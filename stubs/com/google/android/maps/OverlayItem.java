// Stand-in for com.google.android.maps.OverlayItem (Google Maps API v1, not available here):
// a point with a title, a snippet and an optional marker drawable.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {
    private final GeoPoint point;
    private final String title;
    private final String snippet;
    private Drawable marker;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** The marker set by setMarker, or null for the overlay's default marker. */
    public Drawable getMarker(int stateBitset) {
        // stateBitset is ignored; the Maps API sets the marker's drawable state from it before
        // returning the marker.
        return marker;
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
    }
}
