/*
 * Reloads the route list when the dialog it is attached to closes. The viewer's route cursor is
 * replaced only when the new query returns rows; otherwise the new cursor is closed and the old
 * one kept.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;
import android.database.Cursor;
import android.util.Log;

final class RouteRefreshListener implements DialogInterface.OnDismissListener {
    final StopMenuClickListener listener;

    RouteRefreshListener(StopMenuClickListener smcl) {
        listener = smcl;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        Cursor cursor;
        try {
            // A failed query is logged and then handled the same way as an empty result.
            cursor = listener.viewer.loadRouteCursor();
        }
        catch (Exception e) {
            Log.d("RouteViewer", String.valueOf(e.getMessage()));
            cursor = null;
        }

        if (cursor != null && cursor.getCount() > 0)
        {
            listener.viewer.routeCursor.close();
            listener.viewer.routeCursor = cursor;
            listener.viewer.routeAdapter.changeCursor(listener.viewer.routeCursor);
            listener.viewer.routeAdapter.computeArrivalTimes();
        }
        else if (cursor != null)
        {
            cursor.close();
        }
    }
}
