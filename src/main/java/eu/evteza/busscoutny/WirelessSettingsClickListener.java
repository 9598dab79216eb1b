/*
 * Dialog button handler that opens the system wireless settings screen from the viewer. It ignores
 * both the dialog and the clicked button id.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class WirelessSettingsClickListener implements DialogInterface.OnClickListener {
    final DeparturesListViewer viewer;

    WirelessSettingsClickListener(DeparturesListViewer listViewer) {
        viewer = listViewer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        //Activate the data or wifi
        viewer.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }
}//WirelessSettingsClickListener
