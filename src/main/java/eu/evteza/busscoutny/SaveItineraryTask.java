/*
 * Writes one journey's alarm mask, held in its lastUpdate field, to StopDatabase on a background
 * thread so the adapter does not block the UI; it returns null.
 */
package eu.evteza.busscoutny;

import android.os.AsyncTask;

final class SaveItineraryTask extends AsyncTask
{
	final Journey itinerary;
	final JourneyPlanAdapter adapter;

	SaveItineraryTask(JourneyPlanAdapter adapter, Journey itinerary)
	{
		this.adapter = adapter;
		this.itinerary = itinerary;
	}

	public final Object doInBackground(Object[] params)
	{
		StopDatabase.getInstance(this.adapter.activity);
		StopDatabase.setItineraryAlarms(this.itinerary.journeyId, this.itinerary.lastUpdate);
		return null;
	}
}
