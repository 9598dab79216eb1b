/*
 * Dismiss handler for the countdown notification dialog: stops the shared alarm player through the
 * static JourneyPlanViewer method, then removes the dialog so a later showDialog builds it anew.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;

final class CountdownDialogListener implements android.content.DialogInterface.OnClickListener
{
	final JourneyPlanViewer activity;

	CountdownDialogListener(JourneyPlanViewer parent)
	{
		this.activity = parent;
	}

	public final void onClick(DialogInterface arg0, int arg1)
	{
		JourneyPlanViewer journeyplanviewer = this.activity;
		JourneyPlanViewer.stopAlarmPlayer();
		this.activity.removeDialog(R.id.DIALOG_COUNTDOWN_NOTIFY);
	}
}
