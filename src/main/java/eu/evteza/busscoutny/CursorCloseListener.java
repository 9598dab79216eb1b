/*
 * Closes the stop cursor when its list dialog is dismissed, so the cursor stays open exactly as
 * long as the dialog that reads it.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;
import android.database.Cursor;

final class CursorCloseListener implements DialogInterface.OnDismissListener {
	final LocatorOverlay overlay;
	final Cursor cursor;
	
	CursorCloseListener(LocatorOverlay pOverlay, Cursor pCursor) {
		overlay = pOverlay;
		cursor = pCursor;
	}
	
	public final void onDismiss(DialogInterface dialog) {
		cursor.close();
	}
}
