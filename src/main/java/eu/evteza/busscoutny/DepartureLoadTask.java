/*
 * Records viewer.stopId in the stop history through StopDatabase on a background thread. Any
 * exception is caught and returned as the task result instead of being thrown, and completion does
 * nothing with that result.
 */
package eu.evteza.busscoutny;

import android.os.AsyncTask;

final class DepartureLoadTask extends AsyncTask<Object, Integer, Object> {
    final DeparturesListViewer viewer;

    DepartureLoadTask(DeparturesListViewer viewer) {
        this.viewer = viewer;
    }// Constructor

    @Override
    protected final Object doInBackground(Object[] params) {
        return prepareData();
    }// doInBackground

    @Override
    protected final void onPostExecute(Object result) {
    }//onPostExecute

    /**
     * Returns null on success, or the exception caught while getting the database or adding the
     * stop.
     */
    private Exception prepareData() {
        Exception e = null;
        try {
            StopDatabase stopDB = StopDatabase.getInstance(viewer.getApplicationContext());
            // UPDATE HISTORY //
            StopDatabase.addHistoryStop(viewer.stopId);
        } catch (Exception e1) {
            e = e1;
        }
        return e;
    }//prepareData
}//DepartureLoadTask
