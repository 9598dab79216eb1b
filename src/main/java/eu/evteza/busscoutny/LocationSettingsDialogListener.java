package eu.evteza.busscoutny;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Opens the system location source settings. The dialog and the button index are ignored.
 */
final class LocationSettingsDialogListener implements DialogInterface.OnClickListener {

    final FavouritesListViewer viewer;

    LocationSettingsDialogListener(FavouritesListViewer FavouritesListViewer) {
        this.viewer = FavouritesListViewer;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        viewer.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
    }
}
