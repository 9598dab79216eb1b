/*
 * Button handler for RouteViewer's connection-problem alert; it starts the system wireless
 * settings screen from the viewer it was built with.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class RouteWirelessSettingsListener implements DialogInterface.OnClickListener {
    final RouteViewer viewer;

    RouteWirelessSettingsListener(RouteViewer rv) {
        viewer = rv;
    }

    /**
     * Any button of the dialog opens the system wireless settings; the button index is ignored.
     */
    @Override
    public final void onClick(DialogInterface dialog,
                              int which) {
        viewer.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));  // show wireless connection settings dialog
    }
}
