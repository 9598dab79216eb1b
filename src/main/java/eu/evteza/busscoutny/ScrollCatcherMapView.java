/*
 * After each layout pass, compares the map's centre, zoom and size with the last values kept in
 * fields, and debounces changes. Each change cancels the pending ScrollDelayTask and starts a new
 * one on the thread pool with a 500 ms delay, so only the last movement in a quick series
 * survives. clearScrollStopListener drops the listener and cancels any pending task.
 */
package eu.evteza.busscoutny;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

/**
 * A MapView that tells its ScrollStopListener when the visible area has come to rest: each layout
 * pass that finds a new size, centre or zoom (as a pan, a zoom or a programmatic move brings)
 * starts a ScrollDelayTask, and a newer movement replaces the pending report.
 */
public class ScrollCatcherMapView extends MapView {
	private static final int STOP_DELAY_MS = 500;

	ScrollStopListener scrollStopListener;
	private ScrollDelayTask delayTask;
	/**
	 * lastZoom starts at -1 so the first pass with a real size always counts as a change.
	 */
	private int lastLatE6, lastLngE6, lastZoom = -1, lastWidth, lastHeight;

	public ScrollCatcherMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setScrollStopListener(ScrollStopListener listener) {
		scrollStopListener = listener;
	}

	public final void clearScrollStopListener() {
		scrollStopListener = null;
		if (delayTask != null) {
			delayTask.cancel(false);
			delayTask = null;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		GeoPoint centre = getMapCenter();
		// A zero width or height skips everything, so a map that is not yet laid out starts no
		// task.
		if (getWidth() > 0 && getHeight() > 0 && (centre.getLatitudeE6() != lastLatE6 || centre.getLongitudeE6() != lastLngE6
				|| getZoomLevel() != lastZoom || getWidth() != lastWidth || getHeight() != lastHeight)) {
			lastLatE6 = centre.getLatitudeE6();
			lastLngE6 = centre.getLongitudeE6();
			lastZoom = getZoomLevel();
			lastWidth = getWidth();
			lastHeight = getHeight();
			if (delayTask != null) {
				// cancel(false) marks the old task as cancelled without interrupting a thread that
				// is already running it.
				delayTask.cancel(false);
			}
			delayTask = new ScrollDelayTask(this);
			delayTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, STOP_DELAY_MS);
		}
	}
}
