/*
 * Background task that RouteViewer starts when it finishes. The viewer's five route values arrive
 * as params, are copied into a String array and stored in fields, and StopDatabase.deleteOldRoutes
 * then runs off the main thread. A failed delete is swallowed and onPostExecute does nothing, so
 * the viewer gets no report.
 */
package eu.evteza.busscoutny;

import android.os.AsyncTask;

final class RouteDeleteTask extends AsyncTask {
    final RouteViewer viewer;
    private String firstQueryArg;
    private String secondQueryArg;
    private String thirdQueryArg;
    private String fourthQueryArg;
    private String fifthQueryArg;

    RouteDeleteTask(RouteViewer routeViewer) {
        viewer = routeViewer;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Copying with String[].class throws ArrayStoreException if any param is not a String;
        // null entries copy as null.
        String[] arguments = java.util.Arrays.copyOf(params, params.length, String[].class);
        return deleteRoutes(arguments);
    }

    @Override
    protected final void onPostExecute(Object o) {
    }

    /**
     * Needs at least five arguments; they are indexed outside the try, so fewer throw. The result
     * is always null, and onPostExecute ignores it.
     */
    private android.database.Cursor deleteRoutes(String... arguments) {
        firstQueryArg = arguments[0];
        secondQueryArg = arguments[1];
        thirdQueryArg = arguments[2];
        fourthQueryArg = arguments[3];
        fifthQueryArg = arguments[4];
        try {
            // Obtains the database instance before the static delete call.
            StopDatabase.getInstance(viewer.getApplicationContext());
            StopDatabase.deleteOldRoutes();
        }
        catch(Exception e) {}
        return null;
    }
}
