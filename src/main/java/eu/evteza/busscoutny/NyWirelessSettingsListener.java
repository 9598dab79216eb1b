/*
 * Starts ACTION_WIRELESS_SETTINGS through the TubeStatusViewerNY it holds, whatever button is
 * pressed. The dialog and the index argument are never read.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class NyWirelessSettingsListener implements DialogInterface.OnClickListener {
    final TubeStatusViewerNY viewer;

    NyWirelessSettingsListener(TubeStatusViewerNY ny) {
        viewer = ny;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        viewer.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }
}
