/*
 * Handles a choice in a stop's context menu. The chosen position maps to an action code through an
 * integer array resource, which differs for stops whose type starts with 'L'. Each code opens
 * departures, the journey time picker, Street View, the stop editor, saving as favourite, or
 * feedback. The row data captured at construction supplies the ids, coordinates, bearing and
 * descriptions.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

final class StopItemMenuListener implements DialogInterface.OnClickListener {
    final StopListViewer viewer;
    final String stopType;
    final AdapterView listView;
    final View itemView;
    final int stopId;
		final String desc1;
		final String desc2;
		final long itemId;
		final int latitude;
		final int longitude;
		final int position;
		final int bearing;
		final Cursor cursor;
  StopItemMenuListener(StopListViewer viewer, String stopType, AdapterView listView,
			View itemView, int position, long id, int bearing, int latitude, int longitude, int stopId, Cursor c, String desc1, String desc2) {
		this.viewer = viewer;
		this.stopType = stopType;
 		this.listView = listView;
 		this.itemView = itemView;
 		this.position= position;
 		this.itemId = id;
 		this.bearing = bearing;
 		this.latitude = latitude;
 		this.longitude = longitude;
		this.stopId = stopId;
		this.cursor = c;
		this.desc1 = desc1;
		this.desc2 = desc2;
	}

  @Override
    public final void onClick(DialogInterface dialog, int which) {
    // Type codes starting with 'L' use the pin menu values; an empty stopType throws here.
    int keycode = viewer.getResources().getIntArray(
        stopType.charAt(0) == 'L' ?
        R.array.pinSelectChoiceValues :
        R.array.stopSelectChoiceValues)[which];
    // Codes without a case, such as 3, do nothing.
    switch (keycode) {
      case 0:
        viewer.onItemClick(listView, itemView, position, itemId);
        break;
      case 1:
        // The viewer receives the picked time as TimeChangeListener with request code 1, together
        // with the list and row stored here beforehand.
        viewer.listView = listView;
        viewer.selectedPosition = position;
        viewer.dateTime = new Time();
        viewer.dateTime.setToNow();
        JourneyTimePickerDialog dlg = new JourneyTimePickerDialog(viewer);
        dlg.configure(viewer, viewer.dateTime, viewer, 1);
        dlg.show();
        break;
      case 2:
        // The bearing is taken modulo 8 and scaled to degrees, e.g. 2 gives 90 and 9 gives 45.
        int azimuth = bearing % 8 * 45;
        // Coordinates are integers in millionths of a degree, so 51500000 becomes 51.5.
        String streetViewCallUri = "google.streetview:cbll=" + latitude / 1E6 + ","
        + longitude / 1E6
        + "&cbp=1," + azimuth + ",," + "-1" + ",10&mz=" + "21" + "";

        Intent streetViewIntent =
          new Intent(Intent.ACTION_VIEW, Uri.parse(streetViewCallUri));
        try {
          viewer.startActivity(streetViewIntent);
        } catch (Exception e) {
          Toast.makeText(viewer, R.string.message_no_street_view,
              Toast.LENGTH_SHORT).show();
        }
        break;
      case 4:
        StopDialog stopDialog = new StopDialog(viewer, stopId);
        // Reloads the list when the editor closes so edited descriptions appear.
        stopDialog.setOnDismissListener(new StopListDismissListener(this));
				stopDialog.show();
				break;
			case 5:
				// A fresh array with only this row set marks just this stop as selected for
				// saveFavourites.
				viewer.selectedStops = new boolean[cursor.getCount()];
				viewer.selectedStops[position] = true;
				try { 
					viewer.saveFavourites(cursor, viewer.selectedStops);
					cursor.requery();
				} catch (Exception ex) {
					Log.d("StopListViewer", String.valueOf(ex.getMessage()));
				}
				// For 'L' stops the type is also set to "L0" after saving.
				if (stopType.charAt(0) == 'L') {
					try {
						StopDatabase.getInstance(viewer.getApplicationContext());
						StopDatabase.setStopType(stopId, "L0");
					} catch (Exception ex) {
					}
				}
				viewer.selectedStops = null;
				break;
      case 6:
        new FeedbackDialog(viewer, desc1, desc2).show();
        break;
    }
  }
}
