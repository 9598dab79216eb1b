/*
 * Stops an ongoing location search by cancelling any running location task and stopping updates,
 * then shows the current location.
 */
package eu.evteza.busscoutny;

final class CancelSearchRunnable implements Runnable {
	final TransportLocator locator;

	CancelSearchRunnable(TransportLocator locator) {
		this.locator = locator;
	}

	@Override
	public final void run() {
		// cancel location task
		if (locator.locationTask != null) {
			locator.locationTask.cancel(true);
		}

		locator.stopLocationUpdates();

		locator.showCurrentLocation();
	}
}
