/*
 * Dialog button handler that opens the system location source settings screen, then stops overlay
 * location listening; myLocationOverlay must be non-null, as it is not checked.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;
import android.content.Intent;

final class OpenLocationAndStopListener implements DialogInterface.OnClickListener {

	final TransportLocator locator;

	OpenLocationAndStopListener(TransportLocator locator) {
		this.locator = locator;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		locator.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		locator.myLocationOverlay.stopListening();
	}

}
