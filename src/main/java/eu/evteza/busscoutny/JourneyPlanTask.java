/*
 * Runs a journey plan request off the UI thread. It posts both endpoints' coordinates, the time
 * and the options to the server, and parses the XML reply with JourneyPlanXmlHandler into
 * journeys, texts and messages. It then saves the itinerary and returns its id. onPostExecute
 * passes that id and the collections to the listener on the UI thread. Failures return negative
 * ids: -8 for request or parse errors, and -12 for an error after parsing.
 */
package eu.evteza.busscoutny;

import android.content.Context;
import android.os.AsyncTask;
import android.text.format.Time;
import android.util.Log;

import com.google.android.maps.GeoPoint;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public final class JourneyPlanTask extends AsyncTask
{
  
    /**
     * List of journeys fetched. This is only 
     * accessed by the calling thread.
     */
    protected List              journeys = new ArrayList(); 
	
	/**
	 * Header texts and qualifiers, mapped by id.
	 */
	protected HashMap           texts    = new HashMap();
  
    /**
     * Informational messages that are sometimes returned
     * in periodic update responses.
     */
    protected ArrayList         messages = new ArrayList();
    
    protected StopOverlayItem   fromStop;
    
    protected StopOverlayItem   toStop;
    
    
    /**
     * Context used for resources and the database.
     */
   protected Context context;
    
    
    private JourneyPlanCallback listener;
	/**
	 * Set this before execute; with no listener, the result is dropped.
	 */
	protected void setListener( final JourneyPlanCallback list )
	{
		this.listener = list;
	}
	
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected final Object doInBackground(Object[] params)
	{
		return fetchJourneyPlan(params);
	}

	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected final void onPostExecute(final Object id) 
	{
		if ( listener != null )
			listener.onPlanFetched((Long)id, journeys, texts, messages);
	}

	
    /**
     * Fetch the journey plan and save it.
     */
    private Long fetchJourneyPlan( Object... params )
    {
    	// Parameters must come in this order: context, data URL, from stop, to stop, option as an
    	// Integer, Time, then modes, interchange and preference strings. A wrong type throws
    	// ClassCastException.
    	this.context = (Context)params[0];
    	final String dataURL = (String)params[1];
    	this.fromStop = (StopOverlayItem)params[2];
    	this.toStop = (StopOverlayItem)params[3];
    	final int option = ((Integer)params[4]).intValue();
    	final Time time = (Time)params[5];
    	final String modes = (String)params[6];
    	final String interchange = (String)params[7];
    	final String preference = (String)params[8];
    	
    	final GeoPoint fGeo = fromStop.getPoint();
    	final GeoPoint tGeo = toStop.getPoint(); 
    	
		final String fromPlaceId;
		// A stop name starting with "L" sends no place id; an empty string is posted in its place.
		if ( fromStop.stopName.startsWith("L") )
			fromPlaceId = null;
		else
			fromPlaceId = fromStop.stopName;
		
		final String toPlaceId;
		if ( toStop.stopName.startsWith("L") ) 
		{	// Location.
			toPlaceId = null;
		}
		else
			toPlaceId = toStop.stopName;
		
		InputStream       in;
    	
    	// Fetch the update.
    	try 
        {		        	
        	final ArrayList params2 = new ArrayList();

        	// Eleven values are passed: four coordinates converted from E6 microdegrees (for
        	// example, 55950000 becomes "55.95"), the time, the option, the three preference
        	// strings and the two place ids.
        	StopDatabase.addSignedParams( dataURL, new String[] {
        		String.valueOf(((double)fGeo.getLatitudeE6())/1000000.0),
    		    String.valueOf(((double)fGeo.getLongitudeE6())/1000000.0),
        		String.valueOf(((double)tGeo.getLatitudeE6())/1000000.0),
    		    String.valueOf(((double)tGeo.getLongitudeE6())/1000000.0),
    		    time.format3339(false), String.valueOf(option),
    		    modes, interchange, preference, 
    		    fromPlaceId == null ? "" : fromPlaceId, toPlaceId == null ? "" : toPlaceId 
    		}, params2 );
            			    
        	HttpClient              client = new DefaultHttpClient();
        	HttpPost                post = new HttpPost(context.getString(R.string.http_base) + "getJourneyPlan.php");
            post.setEntity(new UrlEncodedFormEntity(params2));
            
            HttpResponse response = client.execute(post);
            in = response.getEntity().getContent();
        }
        catch ( final Exception ex ) 
        {
            // Any failure before the response body is obtained is reported as -8.
            return -8L; 
        }
       
        try
        {
            final InputSource xmlSource = new InputSource(in);
            
            // Create a XML handler and plug into parser.
            final JourneyPlanXmlHandler			handler;
            
            try
            {
            	// The handler reads task.context and fromStop/toStop, so these must be assigned
            	// above before it is built.
            	handler = new JourneyPlanXmlHandler(this);
	            final SAXParserFactory		factory = SAXParserFactory.newInstance();
	            factory.setNamespaceAware(true);
	            final SAXParser				xmlParser = factory.newSAXParser();
	            final XMLReader				parser = xmlParser.getXMLReader();
	            // External entities are turned off so the parser does not load resources that the
	            // reply refers to.
	            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
	            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	            parser.setContentHandler( handler );
	            parser.parse(xmlSource);
            }
            catch ( final Exception ex )
            {
            	// A response that does not parse is a failed request: nothing is saved.
            	Log.e( "SAX XML", String.valueOf(ex.getMessage()) );
            	return -8L;
            }

            StopDatabase.getInstance( context );
            // toMillis(true) ignores the Time's daylight flag and works it out from the date.
            final long itineraryId = StopDatabase.saveItinerary(fromStop.stopId, toStop.stopId, 
            	time.toMillis(true),
            	option, journeys, texts);
            
           
            // If one endpoint was a located stop, add to fav stops.
            if ( fromPlaceId != null )
            	StopDatabase.addFavStop( fromStop.stopId );
            
            // Only endpoints that have a place id are added, so coordinate-only locations are
            // never stored as favourites.
            if ( toPlaceId != null )
            	StopDatabase.addFavStop( toStop.stopId );
            return itineraryId;
        }
        catch ( final Exception ex )
        {
        	// Failures while reading the stream after parsing, or while saving, map to -12.
        	return -12L;
        }	
    }
}
