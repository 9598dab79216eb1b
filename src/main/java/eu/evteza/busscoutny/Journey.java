package eu.evteza.busscoutny;

import android.text.format.Time;

import java.util.ArrayList;
import java.util.List;

public final class Journey
{
	/**
	 * Transient ID for journey database row.
	 */
	long	journeyId;
	
	/**
	 * Sequence index for journey in list.
	 */
	int		index;
	
	/**
	 * Combined date/time of planned service arrival time returned by API.
	 */
	Time    	arriveTime;
	
	/**
	 * Combined date/time of planned service departure time returned by API.
	 */
	Time    	departTime;
	
	long		lastUpdate;
	
	int			status;
	
	/**
	 * Time label.
	 */
	String		timeLabel;
	
	/**
	 * Notes label.
	 */
	String		notes;
	
	/**
	 * List of component legs of journey.
	 */
	List		legs;
	
	/**
	 * Class initialisation / constructor.
	 */
	public Journey( final long id, final int idx, final String departTime, 
		final String arriveTime, final String timeLabel, final String notes )
	{
		this.journeyId = id;
		this.index     = idx;
		
		this.departTime = new Time();
		// A fresh Time holds the device's default zone. Both parsed times are switched back to it,
		// because parse3339 can leave them in the timestamp's own zone.
		final String timezone = this.departTime.timezone;
		try
		{
			// A malformed timestamp is ignored, so construction never fails on bad times.
			this.departTime.parse3339(departTime);
			this.departTime.switchTimezone( timezone );
		}
		catch ( final Exception ex )
		{
		}

		this.arriveTime = new Time();
		try
		{
			this.arriveTime.parse3339(arriveTime);
			this.arriveTime.switchTimezone( timezone );
		}
		catch ( final Exception ex )
		{
		}
		this.timeLabel = timeLabel;
		this.notes = notes;
		// Holds JourneyLeg items that the XML handler adds as each leg ends.
		this.legs = new ArrayList<JourneyLeg>();
	}	
}
