/*
 * Runs the verified-route query in the background. If the query returns rows, the result goes into
 * the RouteViewer's list and the route is marked verified. Five String query arguments are passed
 * to execute. A null, empty or failed result shows a failure toast and leaves the current list in
 * place.
 */
package eu.evteza.busscoutny;

import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

final class RouteVerifyTask extends AsyncTask {
    final RouteViewer viewer;
    private String firstQueryArg;
    private String secondQueryArg;
    private String thirdQueryArg;
    private String fourthQueryArg;
    private String fifthQueryArg;

    RouteVerifyTask(RouteViewer routeViewer) {
        viewer = routeViewer;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Each argument must be a String, or the copy into String[] throws ArrayStoreException.
        String[] arguments = java.util.Arrays.copyOf(params, params.length, String[].class);
        return verifyRoute(arguments);
    }

    @Override
    protected final void onPostExecute(Object o) {
        Cursor route = (Cursor)o;
        // A finishing activity gets no UI update, and any returned cursor is closed.
        if (!viewer.isFinishing())
        {
            try {
                // Any exception from removing the progress dialog is ignored, so the result is
                // still handled.
                viewer.removeDialog(R.id.DIALOG_VERIFYING_ROUTE);
            }
            catch (Exception e) {}

            if (route != null)
            {
                if (route.getCount() > 0)
                {
                    // The adapter switches to the new cursor before computeArrivalTimes reads it;
                    // markRouteVerified is called only on this success path.
                    viewer.routeCursor.close();
                    viewer.routeCursor = route;
                    viewer.routeAdapter.changeCursor(viewer.routeCursor);
                    viewer.routeAdapter.computeArrivalTimes();
                    viewer.markRouteVerified();

                    Toast.makeText(viewer, viewer.getResources().getString(R.string.message_verified_ok), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    route.close();
                    Toast.makeText(viewer, viewer.getResources().getString(R.string.message_verify_failed), Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Toast.makeText(viewer, viewer.getResources().getString(R.string.message_verify_failed), Toast.LENGTH_SHORT).show();
            }
        }
        else
        if (route != null)
        {
            route.close();
        }
    }

    private Cursor verifyRoute(String... arguments) {
        // Fewer than five arguments throw here, before the try.
        firstQueryArg = arguments[0];
        secondQueryArg = arguments[1];
        thirdQueryArg = arguments[2];
        fourthQueryArg = arguments[3];
        fifthQueryArg = arguments[4];
        try {
            // The boolean after the column list is true when the route is rail or the vehicle is
            // tracked; any exception makes the method return null.
            return StopDatabase.getInstance(viewer.getApplicationContext()).getVerifiedRouteCursor(viewer.getString(R.string.authtag_b),
                                                                                           viewer.stopId, firstQueryArg, secondQueryArg, thirdQueryArg,
                                                                                           fourthQueryArg, fifthQueryArg, StopDatabase.routeStopColumns,
                                                                                           viewer.isRail || viewer.isVehicleTracked, true, null);
        }
        catch(Exception e) {}
        return null;
    }
}
