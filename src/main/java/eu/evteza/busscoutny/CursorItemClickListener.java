/*
 * Opens departures for the tapped row of a child-stop list. It moves the shared cursor to that row
 * and reads columns 0, 5, 1 and 2, as showItemDetails does for a single child.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;
import android.database.Cursor;

final class CursorItemClickListener implements DialogInterface.OnClickListener {
	final LocatorOverlay overlay;
	final Cursor cursor;
	
	CursorItemClickListener(LocatorOverlay pOverlay, Cursor pCursor) {
		overlay = pOverlay;
		cursor = pCursor;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		cursor.moveToPosition(which);
		overlay.locator.openDepartures(cursor.getInt(0), cursor.getString(5), cursor.getString(1), cursor.getString(2), null);
	}
}
