/*
 * Handles a pick from a geocoder results dialog. It moves the cursor to the picked row, builds a
 * content URI from the app's search authority and column 3 of that row, and hands the URI to
 * viewer.handleViewIntent.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;

final class GeocoderItemClickListener implements DialogInterface.OnClickListener {
    final DeparturesListViewer viewer;
    final Cursor cursor;

    GeocoderItemClickListener(DeparturesListViewer listViewer, Cursor geocoderCursor) {
        viewer = listViewer;
        cursor = geocoderCursor;
    }

    @Override
    public final void onClick(DialogInterface dialog, int item) {
        Uri uri;
        cursor.moveToPosition(item);
        uri = Uri.parse("content://" + viewer.getString(R.string.search_authority) + "/geocoder/" + cursor.getString(3));

        viewer.handleViewIntent(uri);
        // The cursor is closed after the first pick, so this listener serves only one click.
        cursor.close();
    }
}//GeocoderItemClickListener
