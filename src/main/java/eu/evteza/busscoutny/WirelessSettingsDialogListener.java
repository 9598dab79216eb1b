/*
 * Opens the system wireless settings through the address-search task's activity, as the no-results
 * dialog's positive button; the button index is ignored.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class WirelessSettingsDialogListener implements DialogInterface.OnClickListener
{
	final AddressSearchTask task;

	WirelessSettingsDialogListener(AddressSearchTask task)
	{
		this.task = task;
	}

	public final void onClick(DialogInterface arg0, int arg1)
	{
		this.task.activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}
}
