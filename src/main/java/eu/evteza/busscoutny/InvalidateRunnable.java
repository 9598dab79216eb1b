/*
 * Redraws the map view, which it reaches through the task's overlay and its locator.
 */
package eu.evteza.busscoutny;

final class InvalidateRunnable implements Runnable {
	final ClusterTask task;

	InvalidateRunnable(ClusterTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		task.overlay.locator.mapView.invalidate();
	}

}
