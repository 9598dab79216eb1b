/*
 * On dialog confirm, copies each line's checked state into viewer.lineFilter, redraws the
 * departures, then stores the filter for viewer.stopId through StopDatabase. A storage failure is
 * only logged, and the filter already shown stays in effect.
 */
package eu.evteza.busscoutny;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.util.SparseBooleanArray;

final class RouteFilterSaveListener implements DialogInterface.OnClickListener {
    final DeparturesListViewer viewer;
    final CharSequence[] items;

    RouteFilterSaveListener(DeparturesListViewer listViewer, CharSequence[] lineItems) {
        viewer = listViewer;
        items = lineItems;
    }

    @Override
    public final void onClick(DialogInterface dialog, int item) {
        viewer.lineChoices = null;
        SparseBooleanArray checkedArray = ((AlertDialog) dialog).getListView().getCheckedItemPositions();

        // Position i in items matches list position i; positions that were never checked read as
        // false.
        for (int i = 0; i < items.length; i++)
            viewer.lineFilter.put(items[i], checkedArray.get(i));
        // The redraw comes before the database write, so the screen updates even when the write
        // fails.
        viewer.refreshDisplay(null);
        try {
            StopDatabase stopDB = StopDatabase.getInstance(viewer.getApplicationContext());
            StopDatabase. updateStopLines(viewer.stopId, viewer.lineFilter);
        } catch (Exception e) {
            // String.valueOf covers exceptions whose message is null.
            Log.d("DeparturesListViewer", String.valueOf(e.getMessage()));
        }
    }//onClick
}//RouteFilterSaveListener
