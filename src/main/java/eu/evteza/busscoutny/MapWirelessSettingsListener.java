/*
 * Dialog button handler on the map screen that starts ACTION_WIRELESS_SETTINGS through the
 * TransportLocator it holds. The pressed button and the dialog are never read.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Sends the user to the system wireless settings; the activity loses focus and regains it on
 * return.
 */
final class MapWirelessSettingsListener implements DialogInterface.OnClickListener {

	final TransportLocator locator;

	MapWirelessSettingsListener(TransportLocator locator) {
		this.locator = locator;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// we will lose and regain focus
		locator.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
	}
}
