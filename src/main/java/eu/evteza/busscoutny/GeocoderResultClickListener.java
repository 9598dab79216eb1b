/*
 * Handles a pick in the address-search result list. It moves the cursor to the picked row, builds
 * a geocoder content URI from the search authority string and column 3, and passes it to the
 * activity. It then closes the cursor.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;

final class GeocoderResultClickListener implements DialogInterface.OnClickListener
{
	final Cursor cursor;
	final AddressSearchTask task;

	GeocoderResultClickListener(AddressSearchTask task, Cursor cursor)
	{
		this.task = task;
		this.cursor = cursor;
	}

	public final void onClick(DialogInterface unused, int i)
	{
		this.cursor.moveToPosition(i);
		Uri uri = Uri.parse("content://" + this.task.activity.getString(R.string.search_authority) + "/geocoder/" + this.cursor.getString(3));
		this.task.activity.handleViewUri(uri);
		this.cursor.close();
	}
}
