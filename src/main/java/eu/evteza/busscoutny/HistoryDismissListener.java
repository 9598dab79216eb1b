/*
 * Releases the purchase history dialog's resources when it is dismissed. The cursor, which may be
 * null, is closed first, then the purchase database, and then the dialog is removed so Android
 * builds it again on its next showDialog.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;
import android.database.Cursor;

import eu.evteza.busscoutny.billing.util.PurchaseDatabase;

/**
 * A callback that releases the purchase history once the dialog is dismissed.
 */
final class HistoryDismissListener implements DialogInterface.OnDismissListener {
	
	final Preferences preferences;
	final Cursor cursor;
	final PurchaseDatabase listener;
	
	HistoryDismissListener(Preferences preferences, Cursor cursor, PurchaseDatabase listener) {
		this.preferences = preferences;
		this.cursor = cursor;
		this.listener = listener;
	}
	@Override
	public final void onDismiss(DialogInterface dialog) {
		if(cursor != null) cursor.close();
		listener.close();
		try {
			// removeDialog drops the cached dialog, so the next display rebuilds it with fresh
			// history.
			preferences.removeDialog(R.id.DIALOG_PURCHASE_HISTORY);
		} catch (Throwable x) {throw x;}
	}
}
