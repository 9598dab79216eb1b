/*
 * Turns a clicked search result into a content URI under the app's search authority and passes it
 * to the viewer's loadFromUri. The URI is built from the row's column 3.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;

final class SearchResultClickListener implements DialogInterface.OnClickListener {

    final GeocoderSearchTask searchTask;
    final Cursor cursor;

    SearchResultClickListener(GeocoderSearchTask geocoderSearchTask, Cursor cursor) {
        this.searchTask = geocoderSearchTask;
        this.cursor = cursor;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        // Position i is the cursor row, because the dialog rows were built in cursor order.
        cursor.moveToPosition(i);
        Uri uri = 
            Uri.parse("content://" + searchTask.viewer.getString(R.string.search_authority) + "/geocoder/" + cursor.getString(3));
        searchTask.viewer.loadFromUri(uri);
        // The cursor is closed after one use.
        cursor.close();
    }
    
}
