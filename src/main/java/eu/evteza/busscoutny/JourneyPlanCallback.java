/*
 * Receives the task's itinerary id or negative error code together with the parsed collections.
 */
package eu.evteza.busscoutny;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface JourneyPlanCallback
{
	public abstract void onPlanFetched( long id, List journeys, HashMap texts, ArrayList messages);
}
