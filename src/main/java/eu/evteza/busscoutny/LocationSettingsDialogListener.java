/*
 * On any button of its dialog, starts the system location source settings screen from the viewer
 * via Settings.ACTION_LOCATION_SOURCE_SETTINGS.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class LocationSettingsDialogListener implements DialogInterface.OnClickListener {

    final FavouritesListViewer viewer;

    LocationSettingsDialogListener(FavouritesListViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        viewer.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
