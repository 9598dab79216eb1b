// Stand-in for com.google.android.maps.MapController (Google Maps API v1, not available here):
// moves the centre and zoom of its MapView (animations are immediate).
package com.google.android.maps;

public class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void animateTo(GeoPoint point) {
        mapView.moveTo(point, mapView.getZoomLevel());
    }

    public void setCenter(GeoPoint point) {
        mapView.moveTo(point, mapView.getZoomLevel());
    }

    /** Sets the zoom, kept within 1 and the maximum level, and returns the level set. */
    public int setZoom(int zoomLevel) {
        mapView.moveTo(mapView.getMapCenter(), zoomLevel);
        return mapView.getZoomLevel();
    }

    /** Picks the closest zoom at which the spans fit in the view (once the view has a size). */
    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        mapView.zoomToSpan(latSpanE6, lonSpanE6);
    }

    /** Zooms in one level keeping the point under pixel (x, y) where it is. */
    public boolean zoomInFixing(int x, int y) {
        int zoom = mapView.getZoomLevel();
        if (zoom >= mapView.getMaxZoomLevel()) return false;
        GeoPoint fixed = mapView.getProjection().fromPixels(x, y);
        mapView.moveTo(mapView.getMapCenter(), zoom + 1);
        // After zooming, shift the centre so that the fixed point is back under (x, y).
        android.graphics.Point now = mapView.getProjection().toPixels(fixed, null);
        mapView.moveTo(mapView.getProjection().fromPixels(
                mapView.getWidth() / 2 + now.x - x, mapView.getHeight() / 2 + now.y - y), zoom + 1);
        return true;
    }
}
