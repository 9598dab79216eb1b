/*
 * Dialog button handler that opens ACTION_LOCATION_SOURCE_SETTINGS from the map screen. It does
 * not check which button was pressed, so any button bound to it does the same thing.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Sends the user to the system location settings; tracking state is left unchanged.
 */
final class MapLocationSettingsListener implements DialogInterface.OnClickListener {

	final TransportLocator locator;

	MapLocationSettingsListener(TransportLocator locator) {
		this.locator = locator;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// we will lose and regain focus
		locator.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}
}
