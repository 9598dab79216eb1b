/*
 * Downloads line statuses off the UI thread: onPreExecute shows the downloading dialog, the
 * background step posts a signed request and passes the response stream to
 * TubeStatusViewerLJP.parseStatusFeed, and onPostExecute removes the dialog and refreshes the
 * activity. A failure becomes the task result, with null meaning success.
 */
package eu.evteza.busscoutny;

import android.os.AsyncTask;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.InputSource;

final class LineStatusFetchTask extends AsyncTask
{
    final TubeStatusViewerLJP activity;
    
    LineStatusFetchTask(TubeStatusViewerLJP activity) {
        super();
        this.activity = activity;
    }
    
    protected final Object doInBackground(Object[] params) {
        // Only params[0] is used and it must be an Integer; a bad cast here throws outside the
        // catch in fetchLineStatus.
        return fetchLineStatus(new Integer[] {(Integer) params[0]});
    }
    
    protected final void onPostExecute(Object result) {
        Exception exception = (Exception) result;
        
        try {
            // Errors from removing the dialog are ignored so the refresh below still runs.
            activity.removeDialog(R.id.DIALOG_DOWNLOADING);
        }
        catch (Exception e) { /* empty */ }
        
        if (!activity.isFinishing()) activity.refreshView(exception);
    }
    
    protected final void onPreExecute() {
        activity.showDialog(R.id.DIALOG_DOWNLOADING);
    }
    
    private Exception fetchLineStatus(Integer... params) {
        try {
            // Stamped before the request, so the time changes even when the fetch fails.
            activity.updateTime.setToNow();
            String lineName = params[0].toString();
            
            ArrayList kvArray = new ArrayList();
            StopDatabase.addSignedParams(activity.authTag, new String[] { lineName }, kvArray);
            
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(activity.getString(R.string.http_base) + "getTFLUGLineStati.php");
            httpPost.setEntity(new UrlEncodedFormEntity(kvArray));
            
            HttpResponse response = httpClient.execute(httpPost);
            InputStream netStream = response.getEntity().getContent();
            
            InputSource inputSource = new InputSource(netStream);
            TubeStatusViewerLJP.parseStatusFeed(activity, inputSource);
            
            return null;
        }
        catch (Exception e) {
            // Returned rather than thrown so onPostExecute can hand it to refreshView on the UI
            // thread.
            return e;
        }
    }
}
