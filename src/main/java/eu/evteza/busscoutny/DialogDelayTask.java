/*
 * Shows the downloading dialog, sleeps 500 ms on a background thread, then removes the dialog.
 * pause returns null or the InterruptedException, but onPostExecute ignores the result.
 */
package eu.evteza.busscoutny;

import android.os.AsyncTask;

final class DialogDelayTask extends AsyncTask {

    final DeparturesListViewer viewer;

    DialogDelayTask(DeparturesListViewer departuresListViewer) {
        this.viewer = departuresListViewer;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return pause();
    }

    @Override
    protected final void onPostExecute(Object result) {
        try { viewer.removeDialog(R.id.DIALOG_DOWNLOADING); } catch (Exception exC) { ; }
    }

    @Override
    protected final void onPreExecute() {
        viewer.showDialog(R.id.DIALOG_DOWNLOADING);
    }

    private static Exception pause() {
        Exception ex;
        try { Thread.sleep(500L); ex = null; } catch (InterruptedException exC) { ex=exC; }
        return ex;
    }

}
