/*
 * Launches the system wireless settings screen through the search task's viewer. The click
 * arguments are never read.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the system wireless settings from the no-results dialog.
 */
final class GeocoderWirelessSettingsListener implements DialogInterface.OnClickListener {

    final GeocoderSearchTask searchTask;

    GeocoderWirelessSettingsListener(GeocoderSearchTask geocoderSearchTask) {
        this.searchTask = geocoderSearchTask;
    }
    
    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        // The task's viewer field supplies the context, so the task must still hold a viewer when
        // the button is pressed.
        searchTask.viewer.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

}
