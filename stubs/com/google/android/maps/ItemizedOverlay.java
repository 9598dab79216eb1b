// Stand-in for com.google.android.maps.ItemizedOverlay (Google Maps API v1, not available here):
// an overlay of items created by the subclass; it draws each item's marker at its point and
// hit-tests taps against the marker bounds, top-most item first.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable defaultMarker;
    private final List<Item> items = new ArrayList<Item>();
    private Integer[] drawOrder = new Integer[0];
    private int lastFocusedIndex = -1;
    private Item focus;

    /** Takes the default marker only: the subclass is not ready to be asked for items yet. */
    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    /** Gives the drawable bounds of its intrinsic size centred on the item's point. */
    protected static Drawable boundCenter(Drawable d) {
        int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
        d.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
        return d;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /** Reads size() and createItem(i) afresh; may be called again whenever the items change. */
    public final void populate() {
        items.clear();
        int n = size();
        for (int i = 0; i < n; i++) items.add(createItem(i));
        // Northern items are drawn first, so southern ones (lower on screen) are drawn over them.
        drawOrder = new Integer[n];
        for (int i = 0; i < n; i++) drawOrder[i] = i;
        Arrays.sort(drawOrder, (a, b) -> Integer.compare(
                items.get(b).getPoint().getLatitudeE6(), items.get(a).getPoint().getLatitudeE6()));
        if (lastFocusedIndex >= n) lastFocusedIndex = -1;
    }

    /** The index of the item drawn at position drawingOrder (0 is drawn first). */
    protected int getIndexToDraw(int drawingOrder) {
        return drawOrder[drawingOrder];
    }

    protected void setLastFocusedIndex(int i) {
        lastFocusedIndex = i;
    }

    public final int getLastFocusedIndex() {
        return lastFocusedIndex;
    }

    public void setFocus(Item item) {
        focus = item;
        lastFocusedIndex = item == null ? -1 : items.indexOf(item);
    }

    public Item getFocus() {
        return focus;
    }

    protected boolean onTap(int index) {
        return false;
    }

    private Drawable markerOf(Item item) {
        Drawable d = item.getMarker(0);
        return d != null ? d : defaultMarker;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // The shadow pass draws nothing here, while the Maps API's ItemizedOverlay draws a skewed
        // shadow of each marker.
        if (shadow) return;
        Projection projection = mapView.getProjection();
        Point p = new Point();
        for (int i = 0, n = items.size(); i < n; i++) {
            Item item = items.get(getIndexToDraw(i));
            Drawable marker = markerOf(item);
            if (marker == null) continue;
            projection.toPixels(item.getPoint(), p);
            Rect bounds = marker.copyBounds();
            marker.setBounds(bounds.left + p.x, bounds.top + p.y, bounds.right + p.x, bounds.bottom + p.y);
            marker.draw(canvas);
            marker.setBounds(bounds);
        }
    }

    @Override
    public boolean onTap(GeoPoint tap, MapView mapView) {
        Projection projection = mapView.getProjection();
        Point t = projection.toPixels(tap, null);
        Point p = new Point();
        for (int i = items.size() - 1; i >= 0; i--) {
            int index = getIndexToDraw(i);
            Item item = items.get(index);
            Drawable marker = markerOf(item);
            if (marker == null) continue;
            projection.toPixels(item.getPoint(), p);
            if (marker.getBounds().contains(t.x - p.x, t.y - p.y)) return onTap(index);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent e, MapView mapView) {
        return false;
    }
}
