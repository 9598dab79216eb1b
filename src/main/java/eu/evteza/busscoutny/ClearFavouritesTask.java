/*
 * Deletes unlinked favourite stops off the UI thread while a clearing dialog is shown.
 * onPreExecute shows the dialog. doInBackground returns the deleted count, or -1 when the database
 * throws. onPostExecute updates widgets and closes the dialog. If the viewer is still open, it
 * reloads the list and picks a toast from the count.
 */
package eu.evteza.busscoutny;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

final class ClearFavouritesTask extends AsyncTask {

    final ClearFavouritesListener listener;

    ClearFavouritesTask(ClearFavouritesListener cfl) {
        super();
        this.listener = cfl;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return clearFavourites();
    }

    @Override
    protected final void onPostExecute(Object result) {
        Integer cleared = (Integer) result;
        // Widgets are updated even when the viewer is finishing, since the rows may already be
        // gone.
        StopListViewer.sendWidgetUpdate(listener.viewer);
        try {
            listener.viewer.removeDialog(R.id.DIALOG_CLEARING);
        } catch (Exception exC) { ; }
        if(!listener.viewer.isFinishing()) {
            listener.viewer.reloadCursor();
            // Only a count above zero gives the removed message. Zero and the -1 error value both
            // give the other message.
            Toast.makeText(listener.viewer, 
                           cleared.intValue() > 0 ? R.string.message_pins_cleared_rem : R.string.message_clear_favourites, 
                           Toast.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    protected final void onPreExecute() {
        listener.viewer.showDialog(R.id.DIALOG_CLEARING);
    }

    private Integer clearFavourites() {
        Integer removed=null;
        try {
            StopDatabase.getInstance(listener.viewer.getApplicationContext());
            removed = StopDatabase.deleteUnlinkedFavStops();
        } catch (Exception ex) {
            Log.d(listener.viewer.getClass().getName(),String.valueOf(ex.getMessage()));
            // -1 keeps an error apart from a real count of zero.
            removed = -1;
        }
        return removed;
    }

}
