/*
 * Opens the system wireless settings screen when its dialog button is pressed; the dialog and
 * button index are ignored.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class ConnectionSettingsListener implements DialogInterface.OnClickListener
{
	final JourneyPlanViewer activity;

	ConnectionSettingsListener(JourneyPlanViewer parent)
	{
		this.activity = parent;
	}

	public final void onClick(DialogInterface dialog, int button)
	{
		this.activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}
}
