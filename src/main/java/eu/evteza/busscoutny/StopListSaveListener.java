/*
 * Saves the stops ticked in the viewer's selection as favourites and requeries the list. On
 * failure it only logs. It then closes the dialog and clears the selection and names in every
 * case.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;
import android.util.Log;

final class StopListSaveListener implements DialogInterface.OnClickListener {
    final StopListViewer viewer;

  StopListSaveListener(StopListViewer viewer) {
		this.viewer = viewer;
	}

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    try {
			viewer.saveFavourites(viewer.cursor, viewer.selectedStops);
			viewer.cursor.requery();
		} catch (Exception ex) {
			Log.d("StopListViewer", String.valueOf(ex.getMessage()));
		}
    dialog.cancel();
    viewer.selectedStops = null;
    viewer.stopNames = null;
  }
}
