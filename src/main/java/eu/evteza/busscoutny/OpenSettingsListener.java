/*
 * Dialog button listener that opens the system wireless settings screen from the search task's
 * activity, whichever button was pressed.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class OpenSettingsListener implements DialogInterface.OnClickListener {
	final MapAddressSearchTask task;

	OpenSettingsListener(MapAddressSearchTask task) {
		this.task = task;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		task.activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}
}
