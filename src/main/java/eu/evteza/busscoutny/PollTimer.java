/*
 * Counts down for the given duration, ticking every five seconds. It cancels itself once the
 * shared alarm player is null, and stops the player if it runs to the end.
 */
package eu.evteza.busscoutny;

import android.os.CountDownTimer;

final class PollTimer extends CountDownTimer
{
	final JourneyPlanViewer activity;

	PollTimer(JourneyPlanViewer activity, long duration)
	{
		super(duration, 5000);
		this.activity = activity;
	}

	public final void onTick(long arg0)
	{
		if (JourneyPlanViewer.alarmPlayer == null)
		{
			cancel();
		}
	}

	public final void onFinish()
	{
		JourneyPlanViewer journeyplanviewer = this.activity;
		JourneyPlanViewer.stopAlarmPlayer();
	}
}
