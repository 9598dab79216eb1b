package eu.evteza.busscoutny;

import android.text.format.Time;

import java.util.ArrayList;
import java.util.List;

final class JourneyLeg
{
	int     	mode;
	int			pointCount;
	List<com.google.android.maps.GeoPoint>		points;
	StopOverlayItem		fromStop;
	StopOverlayItem		toStop;
	String		lineName;
	String		name;
	int			stopCount;
	String		direction;
	int			duration;
	Time		fromTime;
	Time		toTime;
	List<String>		notes;
	String		fromPlaceId;
	String		routeType;
	int			fromDistance;
	int			toDistance;
	
	
	/**
	 * Journey which leg belongs to.
	 */
	final Journey journey;
	
	
	/**
	 * Construct a journey plan leg.
	 */
	JourneyLeg( final Journey parentJourney, final String routeType, final String stopsCount, final String mode, final String lineName, 
		final String legName, final String subName, final int duration, final String note,
		final String fromPlaceId, final int pointCount, final int distance, final int toDistance )
	{
		this.journey = parentJourney;
		// The -1 is overwritten below by the pointCount argument. The XML handler passes 0 and
		// increments it once per parsed point.
		this.pointCount = -1;
		this.points = new ArrayList();
		this.routeType = routeType;

		// Non-numeric or missing stop count and mode both fall back to 11.
		try 	{ this.stopCount = Integer.parseInt(stopsCount);	}
				catch ( final Exception ex ) { this.stopCount = 11; }
		try 	{ this.mode = Integer.parseInt(mode);			}
		catch ( final Exception ex ) { this.mode =  11; }
		this.lineName = lineName;
		this.name = legName;
		this.fromTime = new Time();
		this.direction = subName;
		this.duration = duration;
		this.notes = new ArrayList();
		// Only non-empty notes are stored, so the list may be empty.
		if ( note != null && note.length() > 0 ) this.notes.add(note);
		this.fromTime = new Time();
		this.toTime = new Time();
		this.fromPlaceId = fromPlaceId;
		this.pointCount = pointCount;
		this.fromDistance = distance;
		this.toDistance = toDistance;
	}
	
	
	/**
	 * Set the stop the leg starts from and its time.
	 */
	final void setFromStop ( final StopOverlayItem stop, final String timestamp )
	{
		final String	tzone;
		
		// Set the from stop.
		this.fromStop = stop;
		
		// Parse time and convert to current time zone.
		tzone = this.fromTime.timezone;
		// Parse failure is ignored; fromTime keeps the value it held before.
		try
		{
			this.fromTime.parse3339( timestamp );
			this.fromTime.switchTimezone( tzone );
		}
		catch ( final Exception ex )
		{
		}		
	}
	
	
	/**
	 * Set the stop the leg ends at and its time.
	 */
	final void setToStop ( final StopOverlayItem stop, final String timestamp )
	{
		final String	tzone;
		
		// Set the to stop.
		this.toStop = stop;
		
		// Parse time and convert to current time zone.
		tzone = this.fromTime.timezone;
		// Parse failure is ignored; toTime keeps the value it held before.
		try
		{
			this.toTime.parse3339( timestamp );
			this.toTime.switchTimezone( tzone );
		}
		catch ( final Exception ex )
		{
		}		
	}
}
