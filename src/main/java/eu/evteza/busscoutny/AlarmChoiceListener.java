/*
 * Applies the checked choices from an alarm multi-choice dialog to one journey. A newly checked
 * choice schedules a one-shot wake-up alarm that reopens JourneyPlanViewer, and a newly unchecked
 * one cancels it. The journey's lastUpdate field holds the alarm bits. The new mask is written
 * back and saved through StopDatabase only if it changed, then the row's alarm indicator is shown
 * or hidden.
 */
package eu.evteza.busscoutny;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.content.Context;

final class AlarmChoiceListener implements android.content.DialogInterface.OnClickListener
{
	final boolean[] checked;
	final Journey journey;
	final View rootView;
	final JourneyPlanViewer activity;

	AlarmChoiceListener(JourneyPlanViewer parent, boolean[] checked, Journey journey, View rootView)
	{
		this.activity = parent;
		this.checked = checked;
		this.journey = journey;
		this.rootView = rootView;
	}

	public final void onClick(DialogInterface arg0, int arg1)
	{
		// Each alarm choice is one bit of the itinerary's alarm mask
		long newAlarms = this.journey.lastUpdate;
		AlarmManager alarmService = (AlarmManager) this.activity.getSystemService(Context.ALARM_SERVICE);
		for (int i = 0; i < this.checked.length; i++)
		{
			if (this.checked[i])
			{
				if ((this.journey.lastUpdate & (1 << i)) == 0)
				{
					newAlarms |= (long) (1 << i);
					Intent intent = new Intent();
					intent.setClass(this.activity, JourneyPlanViewer.class);
					intent.setAction("ACTION_ALARM");
					intent.putExtra("eu.evteza.JOURNEY_ID", this.activity.journeyId);
					intent.putExtra("eu.evteza.ITINERARY", this.journey.journeyId);
					intent.putExtra("eu.evteza.STOP_ID", this.activity.fromPoint.stopId);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The alarm fires REMINDER_OFFSETS[i] milliseconds before departure, so that
					// table needs an entry for every choice index.
					long timeOffset = this.journey.departTime.toMillis(true) - JourneyPlanViewer.REMINDER_OFFSETS[i];
					intent.putExtra("eu.evteza.ALARM_CHOICE", i);
					// The request code adds the choice index shifted left by 27 to the journey id,
					// e.g. id 5 with choice 2 gives 5 + 268435456 = 268435461. The cancel branch
					// rebuilds the same class, action and request code, which is what
					// pending-intent matching compares; extras are not part of the match.
					int showId = ((int) this.journey.journeyId) + (i << 27);
					alarmService.set(AlarmManager.RTC_WAKEUP, timeOffset, PendingIntent.getActivity(this.activity, showId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));
				}
			}
			else if ((this.journey.lastUpdate & (1 << i)) != 0)
			{
				newAlarms &= (long) (~(1 << i));
				Intent itineraryIntent = new Intent();
				itineraryIntent.setClass(this.activity, JourneyPlanViewer.class);
				itineraryIntent.setAction("ACTION_ALARM");
				itineraryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				int itineraryId = ((int) this.journey.journeyId) + (i << 27);
				alarmService.cancel(PendingIntent.getActivity(this.activity, itineraryId, itineraryIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));
			}
		}
		if (newAlarms != this.journey.lastUpdate)
		{
			this.journey.lastUpdate = newAlarms;

			StopDatabase.getInstance(this.activity);
			StopDatabase.setItineraryAlarms(this.journey.journeyId, newAlarms);
		}
		// The indicator reflects the resulting mask, whether or not it changed.
		View indicator = this.rootView.findViewById(R.id.alarmIndicator);
		if (newAlarms > 0)
		{
			indicator.setVisibility(View.VISIBLE);
			return;
		}
		indicator.setVisibility(View.GONE);
	}
}
