/*
 * Opens the system location source settings when its dialog button is pressed, using whichever
 * activity it was built with; the dialog and button are ignored.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class LocationSettingsListener implements DialogInterface.OnClickListener
{
	final android.app.Activity activity;

	LocationSettingsListener(android.app.Activity activity)
	{
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int button)
	{
		this.activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}
}
