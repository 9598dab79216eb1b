/*
 * Keeps only the clustered overlay's stops that lie inside a map bounding box, then refreshes the
 * overlay on the UI thread. The background step returns 0, so onPostExecute takes the filtering
 * branch. It then adds the journey end points and any pending stop, repopulates, focuses the
 * pending stop and posts a map redraw. At the end it starts the overlay's queued task if one is
 * waiting, or else clears lookupTask, so one task runs at a time.
 */
package eu.evteza.busscoutny;

import android.os.AsyncTask;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;

final class ClusterTask extends AsyncTask {
	final ClusteredOverlay overlay;
	private int minLatitude;
	private int minLongitude;
	private int maxLatitude;
	private int maxLongitude;

	@Override
	protected final Object doInBackground(Object[] objects) {
		return 0;
	}

	@Override
	protected final void onPostExecute(Object o) {
		switch ((Integer) o) {
			case 0:
				try {
					if (!overlay.locator.isFinishing()) {
						overlay.items.clear();

						final int latSpan = maxLatitude - minLatitude;
						final int lonSpan = maxLongitude - minLongitude;

						// Coordinates are in microdegrees, so 100000 is 0.1 degree. A wider view,
						// such as a latSpan of 150000, leaves items empty and no stops are drawn.
						if (latSpan < 100000 && lonSpan < 100000) {
							for (MapStopOverlayItem item : (ArrayList<MapStopOverlayItem>) overlay.allItems) {
								GeoPoint point = item.getPoint();
								if (point.getLatitudeE6() <= maxLatitude && point.getLatitudeE6() >= minLatitude
										&& point.getLongitudeE6() <= maxLongitude && point.getLongitudeE6() >= minLongitude) {
									overlay.items.add(item);
								}
							}
						}
					}
				} catch (Exception ex) {
				}
				break;
			case 8:
				break;
			case 4:
				break;
			default:
				if (!overlay.locator.isFinishing()) {
					overlay.locator.showDialog(R.id.DIALOG_CONNECTION_PROBLEM);
				}
		}

		if (overlay.locator.journeyPanelOpen || overlay.locator.mode == 4
				|| overlay.locator.mode == 0) {
			if (overlay.locator.fromPoint != null) {
				overlay.items.add(overlay.locator.fromPoint);
			}
			if (overlay.locator.toPoint != null) {
				overlay.items.add(overlay.locator.toPoint);
			}
		}

		if (overlay.locator.pendingStop != null) {
			overlay.items.add(overlay.locator.pendingStop);
		}

		// Reset the focus index before populate so it cannot point into the old item list.
		ClusteredOverlay.clearFocusedIndex(overlay);

		overlay.populate();

		if (overlay.locator.pendingStop != null) {
			overlay.locator.routeOverlay.focusItem(overlay.locator.pendingStop);
			overlay.locator.pendingStop = null;
		}

		overlay.locator.runOnUiThread(new InvalidateRunnable(this));

		if (overlay.pendingLookupTask != null) {
			overlay.lookupTask = overlay.pendingLookupTask;
			overlay.pendingLookupTask = null;
			overlay.lookupTask.execute();
		} else {
			overlay.lookupTask = null;
		}
	}

	ClusterTask(ClusteredOverlay clusteredOverlay, int minLat, int minLon, int maxLat, int maxLon) {
		super();
		this.overlay = clusteredOverlay;
		this.minLatitude = minLat;
		this.minLongitude = minLon;
		this.maxLatitude = maxLat;
		this.maxLongitude = maxLon;
	}
}
