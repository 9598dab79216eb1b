/*
 * Background task that fetches NY line statuses. It shows the downloading dialog, posts a signed
 * form request to getTubeStati.php under the configured base URL, and lets the viewer parse the
 * reply on the worker thread. Any failure is returned rather than thrown. On the UI thread it
 * removes the dialog and passes the exception, or null on success, to showStatus unless the
 * activity is finishing.
 */
package eu.evteza.busscoutny;

import android.os.AsyncTask;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.InputSource;

final class NyStatusFetchTask extends AsyncTask {
    final TubeStatusViewerNY viewer;

    NyStatusFetchTask(TubeStatusViewerNY ny) {
        viewer = ny;
    }

    protected final Object doInBackground(Object params[]) {
        // The first execute argument must be an Integer; it is sent as the only value passed to
        // addSignedParams.
        return fetchStatus(new Integer[] {(Integer) params[0]});
    }

    protected final void onPostExecute(Object exc) {
        Exception exc1 = (Exception) exc;
        try {
            viewer.removeDialog(R.id.DIALOG_DOWNLOADING);
        } catch (Exception exception) {
        }
        if (!viewer.isFinishing()) {
            viewer.showStatus(exc1);
        }
    }

    protected final void onPreExecute() {
        viewer.showDialog(R.id.DIALOG_DOWNLOADING);
    }

    private Exception fetchStatus(Integer params[]) {
        Exception exception;
        try {
            viewer.updateTime.setToNow();
            ArrayList arraylist = new ArrayList();
            StopDatabase.addSignedParams(viewer.authTag, new String[] {
                    params[0].toString() }, arraylist);
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost((new StringBuilder()).append(viewer.getString(R.string.http_base)).append(
                    "getTubeStati.php").toString());
            httppost.setEntity(new UrlEncodedFormEntity(arraylist));
            org.apache.http.HttpResponse httpresponse = httpclient.execute(httppost);
            InputStream inputstream = httpresponse.getEntity().getContent();
            InputSource inputsource = new InputSource(inputstream);
            // Parsing runs here on the worker thread, so the viewer's data is filled before
            // onPostExecute runs.
            viewer.parseStatus(inputsource);
            exception = null;
        } catch (Exception exc) {
            exception = exc;
        }
        return exception;
    }
}
