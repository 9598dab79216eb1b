package eu.evteza.busscoutny;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.InputSource;

/**
 * Fetches a departure board off the UI thread. doInBackground returns null on success or the
 * caught Exception, and onPostExecute passes it to the viewer.
 */
final class DepartureFetchTask extends AsyncTask {
	
    final DeparturesListViewer viewer;

	private DepartureFetchTask(DeparturesListViewer departuresListViewer) {
        super();
        this.viewer = departuresListViewer;
    }   
	
	/**
	 * The byte argument is ignored.
	 */
	DepartureFetchTask(DeparturesListViewer departuresListViewer, byte byte0) {
        this(departuresListViewer);
    }

	@Override
	protected final Object doInBackground(Object aobj[]) {
        return fetchDepartures((String[]) aobj);
    }

	@Override
	protected final void onPreExecute() {
        viewer.showDialog(R.id.DIALOG_DOWNLOADING);
    }

	@Override
	protected final void onPostExecute(Object obj) {
		// Null means the request and the parse both completed without throwing.
		Exception exC = (Exception) obj;
		try {
			// Failures from removeDialog are ignored, so the results are still delivered.
			viewer.removeDialog(R.id.DIALOG_DOWNLOADING);
		} catch (Exception e) { ; }
		if(!viewer.isFinishing() && exC == null) {
        	ArrayList stopLines = new ArrayList();
        	// Each key goes into stopCache only once. Only keys not seen before are collected in
        	// stopLines.
        	for(Departure dep : (List<Departure>) viewer.pendingDepartures) {
        		String serviceLine = viewer.sortByTime ? dep.destination : dep.serviceLine;
        		if(!viewer.stopCache.containsKey(serviceLine)) {
	        		viewer.stopCache.put(serviceLine, (viewer.sortByTime || viewer.lastQuery == null));
	        		stopLines.add(serviceLine);
        		}
        	}        	
			// Only service-line keys are stored against the stop. Destination keys from time
			// sorting are not.
			if(!viewer.sortByTime) {
				try {
					StopDatabase.getInstance(viewer.getApplicationContext());
					StopDatabase.addStopLines(viewer.stopId, stopLines);
				} catch (Exception ex){
					Log.d("DeparturesListViewer",ex.getMessage());
				}
			}
		}
		// Called on error and while finishing too, with the exception or null.
		viewer.onDeparturesLoaded(exC);
    }

    private Exception fetchDepartures(final String aparamsString[]) {
    	Exception exC;
    	// Params are the stop id, sort order, auth tag and since time (null means now). When
    	// sorting by time, a destination follows at index 4.
    	final String stopId=aparamsString[0];
    	final String sortedBy=aparamsString[1];
    	final String authTag=aparamsString[2];
    	final String sinceTime=aparamsString[3];
        final String destWithinLocal=viewer.sortByTime ? aparamsString[4] : null;
        try {
	    	// A null since time falls back to the viewer's current time in RFC 3339 form.
	    	final String analTime = sinceTime==null ? viewer.currentTime.format3339(false) : sinceTime; 
	        final ArrayList sigParams = new ArrayList();
	        // Values are passed in this fixed order. The last one is null unless sorting by time.
	        StopDatabase.addSignedParams(authTag, new String[]{
        	    stopId, 
        	    analTime, 
                sortedBy, 
                viewer.singleOperator ? "1" : "0", 
        	    destWithinLocal
            	}, sigParams);
	    	final DefaultHttpClient httpclient = new DefaultHttpClient();
	        final HttpPost httppost = new HttpPost(viewer.getString(R.string.http_base) + "getDeparturesBoard.php");
	        httppost.setEntity(new UrlEncodedFormEntity(sigParams));
	        HttpResponse response = httpclient.execute(httppost);
	        // Get hold of the response entity
	        HttpEntity entity = response.getEntity();
	        InputStream instream = entity.getContent();
	        InputSource inSrc = new InputSource(instream);
			viewer.parseDepartures(inSrc);
			Context cte = viewer.getApplicationContext();
			// The milestone fires only when departures are pending and the launch count is exactly
			// 6.
			if(!viewer.pendingDepartures.isEmpty() && Preferences.getLaunchCount(cte, false) == 6)
				Preferences.onLaunchMilestone(cte);
			exC=null;
		} catch (Exception ex) {
			exC=ex;
		}
		return exC;
	}

}
