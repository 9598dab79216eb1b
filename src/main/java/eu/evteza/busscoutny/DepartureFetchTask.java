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

	DepartureFetchTask(DeparturesListViewer departuresListViewer) {
        super();
        this.viewer = departuresListViewer;
    }   

	@Override
	protected final Object doInBackground(Object[] params) {
        // A raw execute(a, b, ...) hands in an Object[], so the entries are copied into a String[].
        return fetchDepartures(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

	@Override
	protected final void onPreExecute() {
        viewer.showDialog(R.id.DIALOG_DOWNLOADING);
    }

	@Override
	protected final void onPostExecute(Object result) {
		// Null means the request and the parse both completed without throwing.
		Exception error = (Exception) result;
		try {
			// Failures from removeDialog are ignored, so the results are still delivered.
			viewer.removeDialog(R.id.DIALOG_DOWNLOADING);
		} catch (Exception e) { ; }
		if(!viewer.isFinishing() && error == null) {
        	ArrayList stopLines = new ArrayList();
        	// Each key goes into lineFilter only once. Only keys not seen before are collected in
        	// stopLines.
        	for(Departure dep : (List<Departure>) viewer.fetchedDepartures) {
        		String serviceLine = viewer.railMode ? dep.destination : dep.service;
        		if(!viewer.lineFilter.containsKey(serviceLine)) {
	        		viewer.lineFilter.put(serviceLine, (viewer.railMode || viewer.filterArg == null));
	        		stopLines.add(serviceLine);
        		}
        	}        	
			// Only service-line keys are stored against the stop. Destination keys of rail boards
			// are not.
			if(!viewer.railMode) {
				try {
					StopDatabase.getInstance(viewer.getApplicationContext());
					StopDatabase.addStopLines(viewer.stopId, stopLines);
				} catch (Exception ex){
					Log.d("DeparturesListViewer",String.valueOf(ex.getMessage()));
				}
			}
		}
		// An open board refreshes, on error too, with the exception or null; a closing one is left.
		if(!viewer.isFinishing()) viewer.refreshDisplay(error);
    }

    private Exception fetchDepartures(final String aparamsString[]) {
    	Exception error;
    	// Params are the stop id, sort order, auth tag and since time (null means now). For a
    	// rail stop, a destination follows at index 4.
    	final String stopId=aparamsString[0];
    	final String sortedBy=aparamsString[1];
    	final String authTag=aparamsString[2];
    	final String sinceTime=aparamsString[3];
        final String destWithinLocal=viewer.railMode ? aparamsString[4] : null;
        try {
	    	// A null since time falls back to the viewer's current time in RFC 3339 form.
	    	final String analTime = sinceTime==null ? viewer.now.format3339(false) : sinceTime; 
	        final ArrayList sigParams = new ArrayList();
	        // Values are passed in this fixed order. The last one is null unless the stop is rail.
	        StopDatabase.addSignedParams(authTag, new String[]{
        	    stopId, 
        	    analTime, 
                sortedBy, 
                viewer.showOperator ? "1" : "0", 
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
			// A credit is consumed only when departures were fetched and the ad-free status is
			// exactly 6 (pre-paid credits).
			if(!viewer.fetchedDepartures.isEmpty() && Preferences.getAdFreeStatus(cte, false) == 6)
				Preferences.consumeCredit(cte);
			error=null;
		} catch (Exception ex) {
			error=ex;
		}
		return error;
	}

}
