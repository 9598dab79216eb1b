/*
 * Runs a search query on a background thread and shows the results in a list dialog.
 * doInBackground returns the content resolver's cursor, which may be null. onPostExecute shows one
 * row per match from columns 1 and 2. The cursor stays open for SearchResultClickListener. With no
 * results it is closed, and an alert offers a settings button.
 */
package eu.evteza.busscoutny;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

final class GeocoderSearchTask extends AsyncTask {

    final FavouritesListViewer viewer;
    final Uri queryUri;
    final String searchText;

    GeocoderSearchTask(FavouritesListViewer viewer, Uri uri, String s) {
        super();
        this.viewer = viewer;
        this.queryUri = uri;
        this.searchText = s;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        // The selection is just "?", with searchText as its only argument. The provider behind
        // queryUri decides what that means.
        return viewer.getContentResolver().query(queryUri, null, "?", new String[] { searchText }, null);
    }

    @Override
    public final void onPostExecute(Object result) {
        Cursor cursor = (Cursor) result;
        // Once the viewer is finishing, no dialog is shown and the cursor is closed.
        if(!viewer.isFinishing())
            try {
                viewer.removeDialog(R.id.DIALOG_SEARHCING_FOR_ADDRESS);
            } catch (Exception exC) { ; }
        else {
            if(cursor != null) cursor.close();
            return;
        }
        if(cursor != null && cursor.getCount() > 0) {
            android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(viewer);
            int matches = cursor.getCount(); 
            // The count both picks the plural form and fills the first format argument. searchText
            // fills the second.
            alertDialogBuilder.setTitle(viewer.getResources().getQuantityString(R.plurals.search_results,matches,matches,searchText));
            ArrayList lines = new ArrayList();
            // Reads every row from before-first to after-last, so the click listener has to
            // reposition the cursor before reading it.
            while(cursor.moveToNext()) {
                HashMap map = new HashMap();
                map.put("MTCH", cursor.getString(1));
                map.put("ADDR", cursor.getString(2));
                lines.add(map);
            }

            SimpleAdapter simpleAdapter = 
                new SimpleAdapter(viewer, 
                                  lines,
                                  R.layout.address_search_result,
                                  new String[] { "MTCH", "ADDR" },
                                  new int[] { R.id.match, R.id.address });
                                    
            // The cursor is handed on open. Row i of the adapter is cursor row i, since both
            // follow the same order.
            alertDialogBuilder.setAdapter(simpleAdapter,new SearchResultClickListener(this,cursor));
            alertDialogBuilder.create().show();
        } else {
            if(cursor != null) cursor.close();
            // Title and message use the same string, both formatted with the search text.
            new android.app.AlertDialog.Builder(viewer)
        				.setIcon(android.R.drawable.ic_dialog_alert)
        				.setTitle(viewer.getString(R.string.no_results, searchText))
        				.setMessage(viewer.getString(R.string.no_results, searchText))
        				.setPositiveButton(R.string.option_check_settings, new GeocoderWirelessSettingsListener(this))
        				.setNegativeButton(R.string.option_cancel, null).create().show();
        }
    }
}
