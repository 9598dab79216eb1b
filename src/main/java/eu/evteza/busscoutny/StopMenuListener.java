/*
 * Handles a choice from the context menu of one stop or pin on the map overlay. The clicked index
 * is mapped to an action code through one of two resource arrays, chosen by whether the item's
 * type starts with 'L'. The switch then runs the action: journey time picker, Street View, add
 * favourite, stop dialog, pin removal, feedback, or, for any other code, the item details. The
 * listener holds the overlay, the item and the item's index in the overlay list, which the journey
 * action uses to set the pending stop.
 */
package eu.evteza.busscoutny;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.format.Time;
import android.widget.Toast;

final class StopMenuListener implements DialogInterface.OnClickListener {
   
    final int position;
    final LocatorOverlay owner;
    final StopOverlayItem item;
    
    StopMenuListener(LocatorOverlay owner, StopOverlayItem item, int position) {
        this.owner = owner;
        this.item = item;
        this.position = position;
    }
    
    @Override
    public final void onClick(DialogInterface contextMenu, int optionChosen) {

        Resources res = owner.locator.getResources();
        // optionChosen is a position in this array, and the switch acts on the stored value rather
        // than the position, so pins and stops can share action codes.
        int[] choiceValues = res.getIntArray(item.type.charAt(0) == 'L' ?
           R.array.pinDetailChoiceValues : R.array.stopDetailChoiceValues);

        switch (choiceValues[optionChosen]) {

        case 1:
            // Only an index inside items gives a pending stop, otherwise null. The item at that
            // index must be a MapStopOverlayItem for the cast.
            owner.locator.pendingStop = position < owner.items.size() && position >= 0 ?
                  (MapStopOverlayItem) owner.items.get(position) : null;
            
            // The time is stored on the locator before the picker opens, so the picker starts from
            // the current moment.
            owner.locator.chosenTime = new Time();
            owner.locator.chosenTime.setToNow();
            JourneyTimePickerDialog timePicker = new JourneyTimePickerDialog(owner.locator);
            timePicker.configure(owner.locator, owner.locator.chosenTime, owner.locator, 1);
            timePicker.show();            
            
            break;
            
        case 2:
            int heading = item.getHeading();
            // E6 coordinates are divided by 1E06 to give degrees; for example, 59329000 becomes
            // 59.329.
            String lat = String.valueOf(item.getPoint().getLatitudeE6() / 1E06);
            String lon = String.valueOf(item.getPoint().getLongitudeE6() / 1E06);
            String uri = "google.streetview:cbll=" + lat + "," + lon +
                "&cbp=1," + heading + ",,-1,10&mz=21";
            Intent intentSv = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            // When no app handles the google.streetview URI, startActivity throws and a toast is
            // shown instead.
            try {
               owner.locator.startActivity(intentSv);   
            }
            catch (Exception e) {
               Toast.makeText(owner.locator, R.string.message_no_street_view, Toast.LENGTH_SHORT).show();
            }
            break;
            
        case 3:
            try {
                StopDatabase.getInstance(owner.locator.getApplicationContext());
                StopDatabase.addFavStop(item.stopId);
                FavouritesListViewer.sendWidgetUpdate(owner.locator);
               Toast.makeText(owner.locator, R.string.message_favourite_added, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {} 
            break;
            
        case 4:
            Dialog stopDeviationsDialog = new StopDialog(owner.locator, item.stopId);
            // On dismissal, the stop dialog clears the item's cached title and snippet and
            // notifies the overlay.
            stopDeviationsDialog.setOnDismissListener(new StopMenuDismissListener(this));
            stopDeviationsDialog.show();
            break;
            
        case 5:
            // Focus is cleared before the item leaves the list, and the overlay is repopulated
            // only after the database updates.
            owner.setFocusedItem(null);
            // The item must be a MapStopOverlayItem for this cast. Database errors are ignored and
            // the overlay is refreshed either way.
            owner.items.remove((MapStopOverlayItem) item);
            
            try {
                StopDatabase.getInstance(owner.locator.getApplicationContext());
                // The pin's type becomes L0 and its row is removed from FavStops2.
                StopDatabase.setStopType(item.stopId, "L0");
                StopDatabase.deleteStopFromTable("FavStops2", item.stopId);
            } catch (Exception e) {}
            
            owner.resetSelection();       
            owner.populate();
            break;
            
        case 6:
            FeedbackDialog feedbackDialog = new FeedbackDialog(owner.locator, item.stopName, item.title);
            feedbackDialog.show();
            break;
            
        default:
            owner.showItemDetails(item);
            break;
        }
    }
}
