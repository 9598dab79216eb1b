/*
 * Opens departures for the stop picked in a list dialog: which is the cursor row, and columns 0, 1
 * and 2 give the id and two texts.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;
import android.database.Cursor;

final class StopChoiceListener implements DialogInterface.OnClickListener {
    final StopListViewer viewer;
    final Cursor cursor;
	
  StopChoiceListener(StopListViewer viewer, Cursor c) {
		this.viewer = viewer;
		this.cursor = c;
	}

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    cursor.moveToPosition(which);
    viewer.startDepartures(cursor.getInt(0),
        cursor.getString(1), cursor.getString(2));
  }
}
