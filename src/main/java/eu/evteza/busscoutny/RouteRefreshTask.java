/*
 * Re-runs the route query off the UI thread and puts the result into the RouteViewer's list.
 * execute takes five String query arguments, and doInBackground returns a Cursor or null.
 * onPostExecute, on the UI thread, removes the progress dialog, then either installs a non-empty
 * cursor and recomputes arrival times or shows a failure toast.
 */
package eu.evteza.busscoutny;

import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

final class RouteRefreshTask extends AsyncTask {
    final RouteViewer viewer;
    private String firstQueryArg;
    private String secondQueryArg;
    private String thirdQueryArg;
    private String fourthQueryArg;
    private String fifthQueryArg;

    RouteRefreshTask(RouteViewer routeViewer) {
        viewer = routeViewer;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Copying into String[] throws ArrayStoreException if any argument is not a String.
        String[] arguments = java.util.Arrays.copyOf(params, params.length, String[].class);
        return refreshRoute(arguments);
    }

    @Override
    protected final void onPostExecute(Object o) {
        Cursor route = (Cursor)o;
        // While the activity is finishing, the new cursor is closed instead of shown, so it does
        // not stay open.
        if (!viewer.isFinishing())
        {
            try {
                viewer.removeDialog(R.id.DIALOG_DOWNLOADING_ROUTE);
            }
            catch (Exception e) {}

            if (route != null)
            {
                if (route.getCount() > 0)
                {
                    // routeCursor must be assigned and the adapter switched before
                    // computeArrivalTimes, which reads both the adapter's cursor and
                    // viewer.routeCursor.
                    viewer.routeCursor.close();
                    viewer.routeCursor = route;
                    viewer.routeAdapter.changeCursor(viewer.routeCursor);
                    viewer.routeAdapter.computeArrivalTimes();

                    Toast.makeText(viewer, viewer.getResources().getString(R.string.message_route_refreshed_ok), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    route.close();
                    Toast.makeText(viewer, viewer.getResources().getString(R.string.message_route_refresh_failed), Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Toast.makeText(viewer, viewer.getResources().getString(R.string.message_route_refresh_failed), Toast.LENGTH_SHORT).show();
            }
        }
        else
        if (route != null)
        {
            route.close();
        }
    }

    private Cursor refreshRoute(String... arguments) {
        // At least five arguments are needed; fewer throw here, outside the try.
        firstQueryArg = arguments[0];
        secondQueryArg = arguments[1];
        thirdQueryArg = arguments[2];
        fourthQueryArg = arguments[3];
        fifthQueryArg = arguments[4];
        // Any query exception yields null, which onPostExecute reports as a failed refresh.
        try {
            return StopDatabase.getInstance(viewer.getApplicationContext()).getRouteCursor(viewer.getString(R.string.authtag_b),
                                                                                     viewer.stopId, firstQueryArg, secondQueryArg, thirdQueryArg,
                                                                                     fourthQueryArg, fifthQueryArg, StopDatabase.routeStopColumns,
                                                                                     viewer.isVehicleTracked, false, true, null);
        }
        catch(Exception e) {}
        return null;
    }
}
