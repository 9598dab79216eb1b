/*
 * Handles a pick from the address results list. It moves the shared cursor to the picked row,
 * builds a content URI under the app's search authority and passes it to handleUri, then closes
 * the cursor.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;

final class MapSearchResultClickListener implements DialogInterface.OnClickListener {
	final MapAddressSearchTask task;
	final Cursor cursor;

	MapSearchResultClickListener(MapAddressSearchTask task, Cursor cursor) {
		this.task = task;
		this.cursor = cursor;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// which is the list position and matches the cursor row; column 3 forms the geocoder path.
		cursor.moveToPosition(which);
		Uri geoUri = Uri.parse("content://" + task.activity.getString(R.string.search_authority) + "/geocoder/" + cursor.getString(3));

		task.activity.handleUri(geoUri);

		cursor.close();
	}
}
