/*
 * When the location-search dialog is cancelled and the activity is still alive, cancels any
 * running location task, stops location updates, clears the activity's dialog reference and
 * removes the dialog, ignoring removal errors.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;

final class CancelSearchListener implements DialogInterface.OnCancelListener
{
	final JourneyPlanViewer activity;
	CancelSearchListener(JourneyPlanViewer parent)
	{
		this.activity = parent;
	}
	public final void onCancel(DialogInterface dialog)
	{
		if (!this.activity.isFinishing())
		{
			if (this.activity.locationTask != null)
			{
				this.activity.locationTask.cancel(true);
			}
			this.activity.stopLocationUpdates();
			this.activity.locationDialog = null;
			try
			{
				this.activity.removeDialog(R.id.DIALOG_SEARCHING_FOR_LOCATION);
			}
			catch (Exception e) {}
		}
	}

}
