/*
 * Map overlay that draws items in list order and, once it holds over 255 items, filters them to
 * the visible bounds with a ClusterTask.
 */
package eu.evteza.busscoutny;

import android.graphics.drawable.Drawable;

final class ClusteredOverlay extends LocatorOverlay {

	// lets ClusterTask reach the protected focus reset
	static void clearFocusedIndex(ClusteredOverlay overlay) {
		overlay.setLastFocusedIndex(-1);
	}

	public ClusteredOverlay(TransportLocator locator, Drawable defaultMarker) {
		super(locator, defaultMarker);
	}

	protected final int getIndexToDraw(int drawingOrder) {
		return drawingOrder;
	}

	@Override
	public final void startSearch(int minLat, int minLon, int maxLat, int maxLon) {
		if (allItems.size() > 255) {
			// While a task runs, a new request replaces any queued one; ClusterTask starts the
			// queued one when it finishes.
			if (lookupTask == null) {
				lookupTask = new ClusterTask(this, minLat, minLon, maxLat, maxLon);
				try {
					lookupTask.execute();
				} catch (Exception ex) {
				}
			} else {
				pendingLookupTask = new ClusterTask(this, minLat, minLon, maxLat, maxLon);
			}
		}
	}
}
