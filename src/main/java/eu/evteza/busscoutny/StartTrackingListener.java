/*
 * Dialog button handler for starting tracking: centres the map on the overlay's last point, unless
 * the journey panel is open or mode is 4, then passes the last location to onLocationReceived.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;

final class StartTrackingListener implements DialogInterface.OnClickListener {

	final TransportLocator locator;

	StartTrackingListener(TransportLocator locator) {
		this.locator = locator;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (!locator.journeyPanelOpen && locator.mode != 4) {
			locator.centerOnPoint(locator.myLocationOverlay.getLastPoint());
		}
		else {
			locator.onLocationReceived(locator.myLocationOverlay.getLastLocation());
		}
	}
}
