/*
 * Handles the choice made in the route-viewer dialog. Item 0 points the prepared intent at
 * MapManager with action "ACTION_ROUTE", and any other item points it at RouteViewer. The task's
 * viewer then starts the activity.
 */
package eu.evteza.busscoutny;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

final class RouteChoiceListener implements DialogInterface.OnClickListener {
    final RouteLoadTask parent;
    final Intent intent;
    final Context context;

    RouteChoiceListener(RouteLoadTask parentTask, Intent routeIntent, Context ctx) {
        parent = parentTask;
        intent = routeIntent;
        context = ctx;
    }

    @Override
    public final void onClick(DialogInterface dialog, int item) {

        // The intent arrives from RouteLoadTask already carrying the route extras; only its target
        // is set here.
        switch (item) {
            case 0:
                intent.setClass(context, MapManager.class);
                intent.setAction("ACTION_ROUTE");
                break;
            default:
                intent.setClass(context, RouteViewer.class);
                break;
        }//switch
        parent.viewer.startActivity(intent);
    }
}//RouteChoiceListener
