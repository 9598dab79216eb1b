package eu.evteza.busscoutny;

import com.google.android.maps.GeoPoint;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that fills the task's journeys, texts and messages, and resolves or inserts each
 * stop referenced by the response.
 */
public final class JourneyPlanXmlHandler extends DefaultHandler
{
    private int                 journeyCount = 0;
    
    /**
     * Current journey to add legs to.
     */
    private Journey				journey;
  
    /**
     * Current journey leg.
     */
    private JourneyLeg			leg;
    
    /**
     * Current informational message being constructed.
     */
    private InfoMessage			message;
    
    
    /**
     * Database instance.
     */
    StopDatabase                 database;
    
    
    /**
     * String buffer used to collect element text.
     */
    private StringBuilder       textBuffer = new StringBuilder(32);

    
    /**
     * If true, only append character data from the parser to
     * the text buffer.
     */
    private boolean             inText;
    
   
    /**
     * Task that this handler collects data for.
     */
    final JourneyPlanTask task;
    
    
    /**
     * Internal ID and name mappings for stops.
     */
    HashMap						stopIds = new HashMap();
    
    
	/**
     * Construct an update handler with an empty buffer and attach it
     * to the task receiving the parsed updates.
     */
    public JourneyPlanXmlHandler( final JourneyPlanTask task )
    {
        super();
        this.task = task;
        this.database = StopDatabase.getInstance(task.context);
    }
    
    

    /**
     * Set up internal variables.
     */
    public final void startDocument()
    {
        // Journeys and texts are reset per document; messages are not cleared here.
        task.journeys.clear();
        task.texts.clear();
        journeyCount = 0;
    }
    

    public final void endDocument()
    {
    }
    
    
    /**
     * ID of stop that must be parsed when first <Stop> is reached.
     */
	private String		stopKey;
	private String		stopName;
	private String		stopDetail;
	private int			durationMinutes;
	private int			distance;
	private String		line;
	private String		route;
	private String		destination;
	private String		operator;
	private String		vehicleMode;
	private boolean		needsLookup;
	private int			stopCode;
	

    /**
     * Handler for new XML tags.
     */
    public final void startElement( final String uri, final String name, 
        final String qName, final Attributes atts )	
    {
		// S1 opens a stop record. Operator and vehicle mode are reset because S9 and SA may be
		// absent from the next record.
		if ( name.equals("S1") )
		{
			inText = true;
			textBuffer.setLength(0);
			operator = null;
			vehicleMode = null;
		}
		else if ( needsLookup && ( name.equals("S2") || name.equals("S3") || name.equals("S4") || name.equals("S5") || 
			name.equals("S6") || name.equals("S7") || name.equals("S8") || name.equals("S9") || 
			name.equals("SA") ) )
		{
			inText = true;
			textBuffer.setLength(0);
		}
		else if ( name.equals("R") )
		{
			// Create a new journey element.
			final String	departTime;
			final String	arriveTime;
			final String	timeLabel;
			int				index;
			index = journeyCount++;
			departTime = atts.getValue("jst");
			arriveTime = atts.getValue("jet");
			timeLabel = atts.getValue("jtm");
			journey		= new Journey(-1, index, departTime, arriveTime, timeLabel,
				"Notes");
			// The number of changes becomes the journey's status; a missing or non-numeric nch
			// throws and aborts parsing.
			journey.status = Integer.parseInt(atts.getValue("nch"));
		}
		else if ( name.equals("rl") )
		{
			final String	routeType;
			final String	stopCount;
			final String	mode; 
			final String	lineName;
			final String	legName;
			final String	toDir;
			final String	notes;
			final int		duration;
			final String	idFrom;
			final int		distanceTo;
			final int		distanceFrom;
			routeType = atts.getValue("typ");
			stopCount = atts.getValue("mns");
			mode = atts.getValue("mot");
			lineName = atts.getValue("l1");
			legName = atts.getValue("nme");
			toDir = atts.getValue("dir");
			duration = Integer.parseInt(atts.getValue("min"));
			notes = null;
			idFrom = atts.getValue("fpi");
			distanceFrom = Integer.parseInt(atts.getValue("fd1"));
			distanceTo = Integer.parseInt(atts.getValue("fd2"));
			leg = new JourneyLeg(journey, routeType, stopCount, mode, 
				lineName, legName, toDir, duration, notes, idFrom, 0, distanceFrom, distanceTo);
		}
		else if ( name.equals("fr") )
		{	// From stop line to leg.
			final int		refId;
			// The id must already be in stopIds from an earlier stop record, or unboxing the
			// missing entry throws.
			refId = ((Integer)stopIds.get(atts.getValue("id"))).intValue();			
			leg.setFromStop( JourneyPlanViewer.loadStop(refId), atts.getValue("t") );				
		}
		else if ( name.equals("to") )
		{	// To stop line to leg.
			final int		refId;
			refId = ((Integer)stopIds.get(atts.getValue("id"))).intValue();
			leg.setToStop( JourneyPlanViewer.loadStop(refId), atts.getValue("t") );				 
		}
		else if ( name.equals("p") )
		{	// Add point to leg.
			leg.points.add( new GeoPoint( Integer.valueOf(atts.getValue("p1")).intValue(), Integer.valueOf(atts.getValue("p2")).intValue() ) );
			// Kept equal to points.size(), because JourneyLeg starts the count at 0.
			leg.pointCount++;
		}
		else if ( name.equals("nte") )
		{	// Add note string to leg notes.
			leg.notes.add(atts.getValue("id"));
		}
		else if ( name.equals("tfln") )
		{	// Add text definition to journey plan.
			task.texts.put( atts.getValue("id"), atts.getValue("txt") );
		}
		
		else if ( name.equals("M") )
		{
			// Parse the informational message.
			String messageId, type;
			
			messageId = atts.getValue("id");
			type = atts.getValue("type");
			String repeat;
			repeat = atts.getValue("repeat");
			message = new InfoMessage(messageId, type, repeat);
			// The message is listed now and its content is filled when M ends.
			task.messages.add(message);
			inText = true;
			textBuffer.setLength(0);
		}
		else if ( name.equals("A") )
		{
			// Parse the ad hyperlink.
			inText = true;
			textBuffer.setLength(0);
		}		
		else if ( name.equals("B") )
		{
			// Parse the ad button text.
			inText = true;
			textBuffer.setLength(0);
		}		
    }
    
    
    /**
     * Handler for element terminators.
     */
    public final void endElement( final String uri, final String name, final String qName ) 
    {
        if ( name.equals("S1") )
        {
        	// Cleared first so a previous stop's lookup state never leaks into this one.
        	needsLookup = false;
			inText = false;
			
			// Lookup stop reference ID in database to resolve.
			stopKey = textBuffer.toString();
        	// These two keys map straight to the task's from and to stops without a database
        	// lookup.
        	if ( stopKey.equals("_99999997") )
        	{
        		stopIds.put(stopKey, task.fromStop.stopId);
        	}
        	else if ( stopKey.equals("_99999998") )
        	{
        		stopIds.put(stopKey, task.toStop.stopId);
        	}
        	else
        	{
	        	try 
	        	{ 
	        		stopCode = database.findStopId(stopKey); 
	        	}
	        	catch ( final Exception ex ) { stopCode = -1; }
	        	// A negative id means the stop is unknown; its details are collected from S2 to SA
	        	// and inserted when Stop ends.
	        	if ( stopCode < 0 )
	        	{
	        		needsLookup = true;
	        	}
	        	else 
	        	{
	        		stopIds.put(stopKey, stopCode);
	        	}
        	}
        }
        else if ( name.equals("S2") && needsLookup )
		{
			inText = false;
			stopName = textBuffer.toString();
		}
        else if ( name.equals("S3") && needsLookup )
		{
			inText = false;
			stopDetail = textBuffer.toString();
		}
        else if ( name.equals("S4") && needsLookup )
		{
			durationMinutes = Integer.parseInt(textBuffer.toString());
			inText = false;
		}
        else if ( name.equals("S5") && needsLookup )
		{
			distance = Integer.parseInt(textBuffer.toString());
			inText = false;
		}
        else if ( name.equals("S6") && needsLookup )
		{
			line = textBuffer.toString();
			inText = false;
		}
        else if ( name.equals("S7") && needsLookup )
		{
			route = textBuffer.toString();
			inText = false;
		}
        else if ( name.equals("S8") && needsLookup )
		{
			destination = textBuffer.toString();
		}
        else if ( name.equals("S9") && needsLookup )
        	operator = textBuffer.toString();
        else if ( name.equals("SA") && needsLookup )
        	vehicleMode = textBuffer.toString();
        else if ( name.equals("Stop") )
		{
			if ( needsLookup )
			{
				// Create the stop record in the database.
				try
				{
					final int		stopId;
					stopId = database.insertStop(stopKey, stopName, stopDetail,
						durationMinutes, distance, line, route,
						destination, operator, vehicleMode, false);
					// Insert failures are ignored, leaving the key with no entry in stopIds.
					stopIds.put(stopKey, stopId);
				}
				catch ( final Exception ex )
				{
				}
			}
		}
       	else if ( name.equals("R") )
        {
        	task.journeys.add(journey);
        }
        else if ( name.equals("rl") )
        {
        	// Legs ending at the origin or starting at the destination are dropped from the
        	// journey.
        	if (leg.toStop.stopId != task.fromStop.stopId && leg.fromStop.stopId != task.toStop.stopId)
        	{
        		journey.legs.add(leg);
        	}
        }
		else if ( name.equals("M") )
		{
			message.content = textBuffer.toString();
			inText = false;
		}
		else if ( name.equals("A") )
		{
			AdManager.getInstance().setAdType(textBuffer.toString());
			inText = false;
		}
		else if ( name.equals("B") )
		{
			AdManager.getInstance().adUrl = textBuffer.toString();
			inText = false;
		}
    }

    
    /**
     * Called when new character vector is encountered between tags.
     */
    public final void characters( final char[] chars, final int start, final int length )
    {
        // SAX may deliver one element's text in several calls, so pieces are appended rather than
        // assigned.
        final String string = new String(chars, start, length);
        if ( inText ) textBuffer.append( string );
    }
}
