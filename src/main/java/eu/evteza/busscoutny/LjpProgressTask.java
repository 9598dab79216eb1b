/*
 * Shows the downloading dialog on TubeStatusViewerLJP, waits half a second on a background thread,
 * then removes the dialog; nothing is loaded.
 */
package eu.evteza.busscoutny;

import android.os.AsyncTask;

final class LjpProgressTask extends AsyncTask {
    final TubeStatusViewerLJP viewer;

    LjpProgressTask(TubeStatusViewerLJP ljp) {
        viewer = ljp;
    }

    protected final Object doInBackground(Object params[]) {
        return pauseHalfSecond();
    }

    protected final void onPostExecute(Object exc) {
        try {
            // Any exception from removing the dialog is swallowed, and the interrupt returned by
            // pauseHalfSecond, if any, is never inspected.
            viewer.removeDialog(R.id.DIALOG_DOWNLOADING);
        } catch (Exception exc1) {
        }
    }

    protected final void onPreExecute() {
        viewer.showDialog(R.id.DIALOG_DOWNLOADING);
    }

    private static Exception pauseHalfSecond() {
        Exception exception;
        try {
            Thread.sleep(500L);
            exception = null;
        } catch (InterruptedException e) {
            exception = e;
        }
        return exception;
    }
}
