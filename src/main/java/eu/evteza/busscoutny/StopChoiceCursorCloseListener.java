/*
 * Links a Cursor's lifetime to a StopListViewer dialog: whenever the dialog is dismissed, by any
 * means, the listener closes the cursor it was given.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;
import android.database.Cursor;

final class StopChoiceCursorCloseListener implements DialogInterface.OnDismissListener {
    final StopListViewer viewer;
    final Cursor cursor;
	
  StopChoiceCursorCloseListener(StopListViewer viewer, Cursor cursor) {
		this.viewer = viewer;
		this.cursor = cursor;
	}

	@Override
  public final void onDismiss(DialogInterface dialog) {
    // Closes the cursor behind the dialog's choices. Nothing may read that cursor once the dialog
    // is gone.
    cursor.close();
  }
}
