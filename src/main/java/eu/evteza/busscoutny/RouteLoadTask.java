/*
 * Looks up a route for one departure in the background, then opens a route screen for it. execute
 * must receive ten strings in this order: service, operator, destination, scheduled, live,
 * journey, then cache, filter and use-live flags as "true"/"false" text, then journey status as a
 * number. loadCursor stores these in fields and queries StopDatabase on the worker thread.
 * onPostExecute then uses the same fields to fill the intent extras and, based on
 * viewer.routeViewMode, opens the map, the list or a picker. viewer.activityHooks is replaced on
 * each run and applied once the result arrives.
 */
package eu.evteza.busscoutny;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.format.Time;
import android.widget.Toast;

import java.util.ArrayList;

final class RouteLoadTask extends AsyncTask {
    final DeparturesListViewer viewer;
    /**
     * Set to true only when the verified query runs, then passed on as an extra.
     */
    private boolean verified = false;
    private String service;
    private String operator;
    private String destination;
    private String scheduled;
    private String live;
    private String journey;
    private boolean useLive;
    private boolean filterFlag;
    private boolean cacheFlag;
    private int journeyStatus;

    RouteLoadTask(DeparturesListViewer listViewer) {
        this.viewer = listViewer;
    }// Constructor

    @Override
    protected final Object doInBackground(Object[] params) {

        // A raw execute(a, b, ...) hands in an Object[], so the entries are copied into a String[].
        return loadCursor(java.util.Arrays.copyOf(params, params.length, String[].class));
    }// doInBackground

    @Override
    protected final void onPostExecute(Object result) {
        Cursor c = (Cursor) result;
        // When the activity is finishing, no screen or message is shown and the cursor is just
        // closed.
        if (!viewer.isFinishing()) {
            try {
                // A failure to remove the progress dialog is ignored so the result is still
                // handled.
                viewer.removeDialog(R.id.DIALOG_DOWNLOADING_ROUTE);
            } catch (Exception e) {
            }
            // Applies the hooks collected in viewer.activityHooks during the query.
            viewer.applyActivityHooks();

            if (c != null) {
                // Only the row count matters here; the cursor is closed at once, and the intent
                // carries the query's inputs rather than its rows.
                if (c.getCount() > 0) {
                    c.close();

                    final Context context = viewer;
                    final Intent intent = new Intent();
                    intent.putExtra("eu.evteza.STOP_ID", viewer.stopId);
                    intent.putExtra("eu.evteza.SERVICE", service);
                    intent.putExtra("eu.evteza.OPERATOR", operator);
                    intent.putExtra("eu.evteza.DEST", destination);
                    intent.putExtra("eu.evteza.SCHD", scheduled);
                    intent.putExtra("eu.evteza.LIVE", live);
                    intent.putExtra("eu.evteza.USELIVE", useLive);
                    intent.putExtra("eu.evteza.VERIFIED", verified);
                    intent.putExtra("eu.evteza.JRNY", journey);
                    // Rail runs add the journey status and a rail flag; other runs send neither
                    // extra.
                    if (viewer.railMode) {
                        intent.putExtra("eu.evteza.JSTAT", journeyStatus);
                        intent.putExtra("eu.evteza.ISRAIL", true);
                    }

                    switch (viewer.routeViewMode) {
                        //MAP OR LIST
                        case 0:
                            // The picker's item 0 opens the map and any other item opens the list,
                            // as decided by RouteChoiceListener.
                            new AlertDialog.Builder(context)
                                    .setTitle(R.string.title_select_route_viewer)
                                    .setItems(context.getResources().getStringArray(R.array.routeViewerChoices),
                                            new RouteChoiceListener(this, intent, context)
                                    ).show();
                            break;
                        // MAP ONLY
                        case 1:
                            intent.setClass(context, MapManager.class);
                            intent.setAction("ACTION_ROUTE");
                            viewer.startActivity(intent);
                            break;
                        //LIST
                        default:
                            intent.setClass(context, RouteViewer.class);
                            viewer.startActivity(intent);
                            break;
                    }

                } else {
                    c.close();
                    Toast.makeText(viewer, viewer.getResources().getString(R.string.message_no_route), Toast.LENGTH_SHORT).show();
                }
            } else {
                // A null cursor means the query threw, and the user sees the same message as for
                // an empty result.
                Toast.makeText(viewer, viewer.getResources().getString(R.string.message_no_route), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (c != null) {
                c.close();
            }
        }
    }//onPostExecute


    private Cursor loadCursor(String[] params) {
        // Every argument must be a String or null; otherwise Arrays.copyOf above throws
        // ArrayStoreException.
        service = params[0];
        operator = params[1];
        destination = params[2];
        scheduled = params[3];
        live = params[4];
        journey = params[5];
        // Boolean.valueOf gives true only for "true" in any letter case, and false for null or any
        // other text.
        cacheFlag = Boolean.valueOf(params[6]);
        filterFlag = Boolean.valueOf(params[7]);
        useLive = Boolean.valueOf(params[8]);
        // The tenth argument must be numeric text; Integer.valueOf throws otherwise, and this
        // happens before the try below.
        journeyStatus = Integer.valueOf(params[9]);
        // With no scheduled time and no live time, live becomes the current time in RFC 3339 text
        // and scheduled stays null. With only a live time, that time is copied into scheduled.
        if (scheduled == null)
            if (live == null) {
                Time t = new Time();
                t.setToNow();
                live = t.format3339(false);
            } else {
                scheduled = live;
            }

        // A fresh hook list is made for each run, and both query calls add to it.
        viewer.activityHooks = new ArrayList<>();
        StopDatabase stopDB;
        Cursor c;
        try {
            stopDB = StopDatabase.getInstance(viewer.getApplicationContext());
            // The unverified lookup runs only outside rail mode, when filtering is asked for or
            // scheduled is null, and when the journey is null or at most one character. For
            // example, a bus with filter false, a scheduled time and journey "1234" takes the
            // verified path.
            if ((!viewer.railMode)
                    && (filterFlag || (scheduled == null))
                    && ((journey == null) || (journey.length() <= 1))) {
                // Old routes are deleted before each unverified lookup.
                StopDatabase.deleteOldRoutes();
                c = stopDB.getRouteCursor(
                        viewer.authTag,
                        viewer.stopId,
                        service,
                        operator,
                        destination,
                        (scheduled == null) ? live : scheduled,
                        journey,
                        StopDatabase.routeLinkColumns,
                        cacheFlag,
                        true,
                        false,
                        viewer.activityHooks);
                verified = false;
            }//if filter
            else {
                c = stopDB.getVerifiedRouteCursor(
                        viewer.authTag,
                        viewer.stopId,
                        service,
                        operator,
                        destination,
                        (scheduled == null) ? live : scheduled,
                        journey,
                        StopDatabase.routeLinkColumns,
                        false,
                        viewer.railMode,
                        viewer.activityHooks
                );
                verified = true;
            }
        } catch (Exception e) {
            // Any exception from either query yields null, which onPostExecute reports as no
            // route.
            c = null;
        }

        return c;
    }//loadCursor

}//RouteLoadTask
