/*
 * Starts a ClearFavouritesTask on any button click, whichever button. The task reaches the viewer
 * through this listener's viewer field.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;

final class ClearFavouritesListener implements DialogInterface.OnClickListener {

    final FavouritesListViewer viewer;

    ClearFavouritesListener(FavouritesListViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        new ClearFavouritesTask(this).execute(new Void[0]);
    }
}
