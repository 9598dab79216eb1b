// Stand-in for com.google.android.maps.MapView (Google Maps API v1, not available here):
// a ViewGroup showing a plain coloured background (no tiles) with its overlays drawn over it in
// list order. Centre and zoom place points by Web-Mercator maths (256-pixel world at zoom 0).
// Touches go to the overlays top-most first; if none takes them a drag pans the map and a tap
// becomes overlay.onTap(GeoPoint, this). MapView.LayoutParams children sit at their point.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
    /**
     * The maximum zoom is fixed at 21 for every position, while the Maps API's maximum depends on
     * tile coverage at the map's centre.
     */
    private static final int MAX_ZOOM = 21;
    private static final int BACKGROUND = 0xFFEAE6DC;
    private static final double MAX_LAT = 85.05112878;

    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private final Projection projection = new MercatorProjection();
    private final int touchSlop;
    private int centerLatE6, centerLonE6;
    private int zoom = 1;
    private int pendingLatSpan, pendingLonSpan;
    private float downX, downY, lastX, lastY;
    private boolean panning, tapping;

    /**
     * Accepts any context and needs no API key, while the Maps API's MapView throws unless it is
     * created in a MapActivity with an apiKey attribute.
     */
    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public Projection getProjection() {
        return projection;
    }

    public GeoPoint getMapCenter() {
        return new GeoPoint(centerLatE6, centerLonE6);
    }

    /** Latitude span of the view in microdegrees (0 before layout). */
    public int getLatitudeSpan() {
        return Math.abs(projection.fromPixels(0, 0).getLatitudeE6()
                - projection.fromPixels(0, getHeight()).getLatitudeE6());
    }

    /** Longitude span of the view in microdegrees (0 before layout). */
    public int getLongitudeSpan() {
        return (int) Math.round(getWidth() * 360e6 / worldSize(zoom));
    }

    public int getZoomLevel() {
        return zoom;
    }

    public int getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    // No satellite, traffic, zoom buttons or tiles here: these have nothing to do.
    public void setSatellite(boolean on) {
    }

    public void setTraffic(boolean on) {
    }

    public void setBuiltInZoomControls(boolean on) {
    }

    public void preLoad() {
    }

    // ---- position (used by MapController) ----

    void moveTo(GeoPoint centre, int zoomLevel) {
        centerLatE6 = (int) Math.max(-MAX_LAT * 1e6, Math.min(MAX_LAT * 1e6, centre.getLatitudeE6()));
        centerLonE6 = centre.getLongitudeE6();
        zoom = Math.max(1, Math.min(MAX_ZOOM, zoomLevel));
        invalidate();
        requestLayout();
    }

    void zoomToSpan(int latSpanE6, int lonSpanE6) {
        if (getWidth() == 0 || getHeight() == 0) {
            // Not laid out yet: fit the span once the view has its size.
            pendingLatSpan = latSpanE6;
            pendingLonSpan = lonSpanE6;
            return;
        }
        zoom = fittingZoom(latSpanE6, lonSpanE6, getWidth(), getHeight());
        invalidate();
        requestLayout();
    }

    private int fittingZoom(int latSpanE6, int lonSpanE6, int w, int h) {
        double lat = centerLatE6 / 1e6, half = Math.abs(latSpanE6) / 2e6;
        double yUnits = mercatorY(lat - half) - mercatorY(lat + half); // world fractions
        double xUnits = Math.abs(lonSpanE6) / 360e6;
        int z = MAX_ZOOM;
        while (z > 1 && (xUnits * worldSize(z) > w || yUnits * worldSize(z) > h)) z--;
        return z;
    }

    private static double worldSize(int zoomLevel) {
        return 256.0 * (1L << zoomLevel);
    }

    /** Mercator y of a latitude as a fraction of the world height, 0 at the top. */
    private static double mercatorY(double latDeg) {
        double lat = Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, latDeg)));
        return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2;
    }

    private final class MercatorProjection implements Projection {
        public Point toPixels(GeoPoint in, Point out) {
            if (out == null) out = new Point();
            double world = worldSize(zoom);
            double dLon = (in.getLongitudeE6() - centerLonE6) / 1e6;
            if (dLon > 180) dLon -= 360;
            else if (dLon < -180) dLon += 360;
            double x = dLon / 360 * world + getWidth() / 2.0;
            double y = (mercatorY(in.getLatitudeE6() / 1e6) - mercatorY(centerLatE6 / 1e6)) * world
                    + getHeight() / 2.0;
            out.set((int) Math.round(x), (int) Math.round(y));
            return out;
        }

        public GeoPoint fromPixels(int x, int y) {
            double world = worldSize(zoom);
            double lon = centerLonE6 / 1e6 + (x - getWidth() / 2.0) / world * 360;
            lon = ((lon + 180) % 360 + 360) % 360 - 180;
            double my = mercatorY(centerLatE6 / 1e6) + (y - getHeight() / 2.0) / world;
            double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
            return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lon * 1e6));
        }
    }

    // ---- view ----

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0 && (pendingLatSpan != 0 || pendingLonSpan != 0)) {
            zoom = fittingZoom(pendingLatSpan, pendingLonSpan, w, h);
            pendingLatSpan = pendingLonSpan = 0;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Point p = new Point();
        for (int i = 0, n = getChildCount(); i < n; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            int x = 0, y = 0;
            if (lp instanceof LayoutParams && ((LayoutParams) lp).point != null) {
                projection.toPixels(((LayoutParams) lp).point, p);
                x = p.x;
                y = p.y;
                // Only BOTTOM_CENTER shifts the child: any other alignment puts its top-left
                // corner on the point, while the Maps API honours every combination of horizontal
                // and vertical alignment.
                if (((LayoutParams) lp).alignment == LayoutParams.BOTTOM_CENTER) {
                    x -= w / 2;
                    y -= h;
                }
            }
            child.layout(x, y, x + w, y + h);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
        for (Overlay o : new ArrayList<Overlay>(overlays)) {
            o.draw(canvas, this, true);
            o.draw(canvas, this, false);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i).onTouchEvent(ev, this)) {
                if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) panning = tapping = false;
                return true;
            }
        }
        // Only a one-finger drag and a tap are handled here; the Maps API's MapView also flings
        // after a drag and zooms on a pinch.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                panning = false;
                tapping = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!panning && (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop)) {
                    panning = true;
                    tapping = false;
                }
                if (panning) {
                    GeoPoint c = projection.fromPixels(Math.round(getWidth() / 2f - (ev.getX() - lastX)),
                            Math.round(getHeight() / 2f - (ev.getY() - lastY)));
                    lastX = ev.getX();
                    lastY = ev.getY();
                    moveTo(c, zoom);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (tapping) {
                    GeoPoint tap = projection.fromPixels(Math.round(ev.getX()), Math.round(ev.getY()));
                    for (int i = overlays.size() - 1; i >= 0; i--) {
                        if (overlays.get(i).onTap(tap, this)) break;
                    }
                }
                panning = tapping = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                panning = tapping = false;
                break;
        }
        return true;
    }

    /** Places a child at a map point (mode MODE_MAP), aligned by its alignment. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public static final int MODE_MAP = 0;
        public static final int BOTTOM_CENTER = 81;

        /**
         * The mode is never read: every child whose point is set goes on the map and any other
         * child sits at (0, 0), so the Maps API's pixel-placed view mode has no effect.
         */
        public int mode = MODE_MAP;
        public GeoPoint point;
        public int alignment;

        public LayoutParams(int width, int height, GeoPoint point, int alignment) {
            super(width, height);
            this.point = point;
            this.alignment = alignment;
        }
    }
}
