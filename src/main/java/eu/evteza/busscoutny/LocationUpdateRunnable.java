/*
 * Passes the location overlay's last fix to the locator. If a searching dialog exists, it relabels
 * the dialog's positive button. The message then shows the accuracy in whole metres, or a
 * rough-location message when the fix has no accuracy.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;
import android.location.Location;

final class LocationUpdateRunnable implements Runnable {
	final TransportLocator locator;

	LocationUpdateRunnable(TransportLocator locator) {
		this.locator = locator;
	}

	@Override
	public final void run() {
		locator.onLocationReceived(locator.myLocationOverlay.getLastLocation());
		if (locator.searchingDialog != null) {
			locator.searchingDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.option_accept);
			Location loc = locator.myLocationOverlay.getLastLocation();
			if (loc.hasAccuracy()) {
				locator.searchingDialog.setMessage(String.format(locator.getResources().getString(R.string.text_location_obtained), (int) loc.getAccuracy()));
			} else {
				locator.searchingDialog.setMessage(locator.getResources().getString(R.string.text_location_rough));
			}
		}
	}
}
