/*
 * Handles a choice from a stop's or map pin's context menu. The constructor captures the
 * long-pressed item, its list position and the stop's id, heading, coordinates, name and type.
 * onClick maps the dialog position through an integer array resource to an action code, then runs
 * that action against the RouteViewer.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

final class StopMenuClickListener implements DialogInterface.OnClickListener {
    final RouteViewer viewer;
    final String itemKind;
    final long itemId;
    final int position;
    final int heading;
    final int latitude;
    final int longitude;
    final int stopId;
    final View itemView;
    final AdapterView adapterView;
    final String stopName;
    final String stopType;

    StopMenuClickListener(RouteViewer rv,
                          String str,
                          AdapterView av,
                          View v,
                          int i,
                          long l,
                          int heading,
                          int lat,
                          int lon,
                          int id,
                          String strName,
                          String strType) {
        viewer = rv;
        itemKind = str;
        adapterView = av;
        itemView = v;
        position = i;
        itemId = l;
        this.heading = heading;
        latitude = lat;
        longitude = lon;
        stopId = id;
        stopName = strName;
        stopType = strType;
    }

    @Override
    public final void onClick(DialogInterface dialog, int opt) {
        // The pin array is used when the first character of itemKind has code 76, and the stop
        // array otherwise. The array value, not the dialog position, picks the case; codes with no
        // case do nothing.
        int[] menuOpts = viewer.getResources().getIntArray(itemKind.charAt(0) == 76 ? R.array.pinDetailChoiceValues : R.array.stopDetailChoiceValues);
        int choice = menuOpts[opt];
        switch(choice) {
            default:
                break;
            case 0:  // open the tapped item
                viewer.onItemClick(adapterView, itemView, position, itemId);
                return;
            case 1:  // pick a time
                // The selection is stored on the viewer, and the picker starts from the current
                // time.
                viewer.selectedAdapterView = adapterView;
                viewer.selectedPosition = position;
                viewer.pickerTime = new Time();
                viewer.pickerTime.setToNow();
                JourneyTimePickerDialog journeyTimePickerDialog = new JourneyTimePickerDialog(viewer);
                journeyTimePickerDialog.configure(viewer, viewer.pickerTime, viewer, 1);
                journeyTimePickerDialog.show();
                return;
            case 2:  // show StreetView for this stop
                // Heading counts eighths of a circle: heading 3 gives 135 degrees, and heading 10
                // wraps to 2, giving 90. A negative heading gives a negative yaw.
                int cameraYaw = heading % 8 * 45;
                StringBuilder baseString = new StringBuilder("google.streetview:cbll=");
                // Coordinates are integer millionths of a degree, so 51500000 becomes 51.5.
                baseString.append(latitude / 1E06);
                baseString.append(',');
                int lon = longitude;
                baseString.append(lon / 1E06);
                baseString.append("&cbp=1,");
                baseString.append(cameraYaw);

                baseString.append(",,-1,10&mz=21");

                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(baseString.toString()));
                // If no app handles the StreetView URI, startActivity throws and a toast reports
                // it instead.
                try {
                    viewer.startActivity(viewIntent);
                }
                catch(Exception e) {
                    Toast.makeText(viewer, R.string.message_no_street_view, Toast.LENGTH_SHORT).show();
                }
                return;
            case 3:
                try {
                    // getInstance is called only for its effect, since addFavStop is static. Any
                    // failure in this block is silently ignored, and then no toast appears.
                    StopDatabase.getInstance(viewer.getApplicationContext());
                    StopDatabase.addFavStop(stopId);  // add this stop to favourites
                    FavouritesListViewer.sendWidgetUpdate(viewer);
                    Toast.makeText(viewer, R.string.message_favourite_added, Toast.LENGTH_SHORT).show();
                }
                catch (Exception e) {}
                return;
            case 4:  // show info dialog for this stop
                StopDialog stopDialog = new StopDialog(viewer, stopId);
                // RouteRefreshListener reloads the route list after the stop dialog is dismissed.
                stopDialog.setOnDismissListener(new RouteRefreshListener(this));
                stopDialog.show();
                return;
            case 6:  // show feedback dialog
                FeedbackDialog feedbackDialog = new FeedbackDialog(viewer, stopName, stopType);
                feedbackDialog.show();
                return;
        }
    }
}
