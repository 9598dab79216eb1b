/*
 * Starts the system location source settings screen from the JourneyPlanViewer it was built with
 * when its dialog button is pressed; which button was pressed is ignored.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class LocationSourceSettingsListener implements DialogInterface.OnClickListener
{
	final JourneyPlanViewer activity;

	LocationSourceSettingsListener(JourneyPlanViewer parent)
	{
		this.activity = parent;
	}

	public final void onClick(DialogInterface dialog, int button)
	{
		this.activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}
}
