/*
 * Redraws the locator's map view when run; the task posts it to the UI thread.
 */
package eu.evteza.busscoutny;

final class InvalidateMapRunnable implements Runnable {

	final LoadStopsTask task;

	InvalidateMapRunnable(LoadStopsTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		task.owner.locator.mapView.invalidate();
	}
}
