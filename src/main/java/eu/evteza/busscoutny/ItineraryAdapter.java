/*
 * Fills each journey_plan_item row from one itinerary cursor row. It draws a connector whose shape
 * depends on the row's position, a mode icon, and departure and arrival times converted to the
 * device's time zone. It also fills a from/to line that may carry line colours, a mode-specific
 * description, zone text with feature icons, and notes. Cursor columns are read by fixed index, so
 * the query's column order must match. newView only inflates the layout; bindView does all filling
 * on views that the list may recycle.
 */
package eu.evteza.busscoutny;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.Time;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class ItineraryAdapter extends CursorAdapter
{
	private final LayoutInflater 	inflater;
	final ItineraryViewer			viewer;
	StopDatabase                   	database;
	Resources                      	resources;
	
	
	/**
	 * Constructor.
	 */
	public ItineraryAdapter( final ItineraryViewer viewer, final Context context, final Cursor cursor )
	{
		super(context, cursor);
		this.viewer = viewer;
		this.inflater = LayoutInflater.from(context);
		this.database	= StopDatabase.getInstance(context.getApplicationContext());
		this.resources = context.getResources();
	}
	

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void bindView( final View view, final Context context, final Cursor cursor )
	{
		final Time				time;
		final TextView			routeStopImageBg;
		final TextView			departTime;
		final TextView			arriveTime;
		final TextView			planItemFrom;
		final ImageView			sequence;
		final TextView			description;
		final TextView			notes;
		final TextView			zones;
		final LinearLayout		info;
		final String			timezone;
		final String			fromStop;
		String					from;
		String					to;
		final int				type;
		final int				subtype;
		
		// Set the decoration in route stop picture which shows the connections with adjacent stops.
		routeStopImageBg = (TextView)view.findViewById(R.id.routeStopImageBg);
		// A single-row itinerary gets no connector. The first row gets the start piece, the last
		// row the end piece, and any other row the middle piece.
		if ( cursor.isFirst() )
		{
			if ( cursor.isLast() )
				routeStopImageBg.setBackgroundResource(R.color.transparent);
			else
				routeStopImageBg.setBackgroundResource(R.drawable.route_start);
		}
		else if ( cursor.isLast() )
			routeStopImageBg.setBackgroundResource(R.drawable.route_end);
		else
			routeStopImageBg.setBackgroundResource(R.drawable.route_mid);
		
		// Set the sequence item image.
		sequence = (ImageView)view.findViewById(R.id.sequence);
		type = cursor.getInt(2);
		subtype = cursor.getInt(3);
		sequence.setImageResource(JourneyPlanViewer.modeIconRes[JourneyPlanViewer.modeIconMap.get(type >= 97 ? type : subtype)]);
		
		// Parse time and convert to current time zone.
		time = new Time();
		// The zone is captured before parsing because parse3339 switches the Time to UTC when the
		// string has an offset. switchTimezone then converts back to local time.
		timezone = time.timezone;
		departTime = (TextView)view.findViewById(R.id.departTime);
		// Parse errors are swallowed so that one bad timestamp does not stop the row from binding.
		try
		{
			time.parse3339( cursor.getString(4) );
			time.switchTimezone(timezone);
			departTime.setText( time.format("%H:%M") );
		}
		catch ( final Exception ex )
		{
		}		

		// Parse time and convert to current time zone.
		arriveTime = (TextView)view.findViewById(R.id.arriveTime);
		// This reuses the same Time object; the conversion target is still the zone captured
		// above.
		try
		{
			time.parse3339( cursor.getString(5) );
			time.switchTimezone(timezone);
			arriveTime.setText( time.format("%H:%M") );
		}
		catch ( final Exception ex )
		{
		}		
		
		// Set the from line item.
		from = cursor.getString(12);
		// An empty, null or "All Services" value in column 12 falls back to column 13. The to text
		// uses columns 20 and 21 in the same way.
		if ( from == null || from.length() == 0 || from.equals("All Services") )
			from = cursor.getString(13);
		
		// Set to text.
		to = cursor.getString(20);
		if ( to == null || to.length() == 0 || to.equals("All Services") )
			to = cursor.getString(21);
		
		//----------------------------------------------------------------------
		// Set the from-to description text.
		//----------------------------------------------------------------------
		
		planItemFrom = (TextView)view.findViewById(R.id.planItemFrom);
		fromStop = cursor.getString(6);
		// If this is a departure, include the line code.
		if ( type < 100 && subtype == 2 )
		{
			int 		fromStart; 
			int			fromEnd;
			Spannable	split;
			
			// The text is from + " -  " + fromStop + " ". With from "X1" and fromStop "Stop", the
			// text is "X1 -  Stop ", fromStart is 5 and fromEnd is 11. The span therefore covers "
			// Stop ", with one space of padding on each side.
			fromStart = 3 + from.length();									
			fromEnd = fromStart + 2 + fromStop.length();
			split = new SpannableString(
				from + " -  " + fromStop + " ");

			final Integer       	foreColour, backColour;
			
			// Column 29 is the key into both colour maps. The span is coloured only when both a
			// foreground and a background entry exist.
			final String svttext =  cursor.getString(29);
			foreColour = TransportMaps.foregroundColors.get(svttext);
			backColour = TransportMaps.backgroundColors.get(svttext);

			// Change the colour of the from-to span.
			if ( foreColour != null && backColour != null )
			{
				split.setSpan(new ForegroundColorSpan(resources.getColor(foreColour)), fromStart, fromEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				split.setSpan(new BackgroundColorSpan(resources.getColor(backColour)), fromStart, fromEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			planItemFrom.setText(split);
		}
		else
			planItemFrom.setText(from);
		
		//----------------------------------------------------------------------
		// Set the item description.
		//----------------------------------------------------------------------
		
		// Set the description item.
		description = (TextView)view.findViewById(R.id.planItemDescription);
		// The label resource for the mode is used as a format string with four arguments: the from
		// stop, integer column 7, the to text and string column 9.
		description.setText(String.format(viewer.getResources().getString(JourneyPlanViewer.modeLabelRes[JourneyPlanViewer.modeIconMap.get(type < 97 ? subtype : type)]),
				fromStop, cursor.getInt(7), 
				to, cursor.getString(9)));
		
		// Set the zone information, if any.
		zones = (TextView)view.findViewById(R.id.zones);
		final StringBuilder	zone = new StringBuilder();
		info = (LinearLayout)view.findViewById(R.id.info);
		// Recycled views still hold the previous row's icons, so they are cleared before new ones
		// are added.
		info.removeAllViews();
		final CharSequence feature = cursor.getString(10);
		String key;
		// Column 10 is read in three-character codes. A code starting with 'Z' adds its third
		// character to the zone list; for example, "ZA3" adds " 3". Any other code is looked up as
		// an icon key, and unknown keys are skipped.
		for ( int i=0; i < feature.length(); i+=3 )
		{
			if ( feature.charAt(i) == 'Z' )
				zone.append(" ").append(feature.subSequence(i+2, i+3));
			else
			{
				key = feature.subSequence(i, i+3).toString();
				
				final Integer value;
				value = (Integer)ItineraryViewer.cache.get(key);
				if ( value != null )
				{
					final ImageView feat = new ImageView(viewer);
					feat.setImageResource(value);
					info.addView( feat, viewer.itemLayoutParams);
				}	
			}						
		}
		// When no zone code was found, the text is cleared, because the row may be recycled.
		if ( zone.length() > 0 )
			zones.setText( viewer.getResources().getString(R.string.text_zones) + zone );
		else
			zones.setText(null);				
		
		// Set the notes item.
		notes = (TextView)view.findViewById(R.id.notes);
		final String notestext = cursor.getString(8);
		// Notes are shown only when non-empty; otherwise the view is hidden without clearing its
		// text.
		if ( notestext != null && notestext.length() > 0 )
		{
			notes.setText(notestext);
			notes.setVisibility(View.VISIBLE);
		}
		else
			notes.setVisibility(View.GONE);
	}

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final View newView( final Context context, final Cursor cursor, final ViewGroup parent )
	{
		// attachToRoot is false because the list attaches the row itself.
		return inflater.inflate(R.layout.journey_plan_item, parent, false);
	}
}
