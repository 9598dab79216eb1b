package eu.evteza.busscoutny;

import android.content.DialogInterface;
import android.content.Intent;

final class NyWirelessSettingsListener implements DialogInterface.OnClickListener {
    final TubeStatusViewerNY viewer;

    NyWirelessSettingsListener(TubeStatusViewerNY ny) {
        viewer = ny;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        Intent intent = new Intent("android.settings.WIRELESS_SETTINGS");
        viewer.startActivity(intent);
    }
}
