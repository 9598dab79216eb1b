package eu.evteza.busscoutny;

import android.content.DialogInterface;

/**
 * Searches with lastLocation, the old fix, as it stands at click time.
 */
final class RetryClickListener implements DialogInterface.OnClickListener {

    final FavouritesListViewer viewer;

    RetryClickListener(FavouritesListViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        viewer.searchNearbyStops(viewer.lastLocation);
    }
}
