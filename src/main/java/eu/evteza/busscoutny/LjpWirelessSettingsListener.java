package eu.evteza.busscoutny;

import android.content.DialogInterface;
import android.content.Intent;

final class LjpWirelessSettingsListener implements DialogInterface.OnClickListener
{
    final TubeStatusViewerLJP activity;
    
    LjpWirelessSettingsListener(TubeStatusViewerLJP activity) {
        this.activity = activity;
    }
    
    /**
     * Opens the system wireless settings screen whichever button was pressed; dialog and which are
     * not read.
     */
    public final void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
    }
}
