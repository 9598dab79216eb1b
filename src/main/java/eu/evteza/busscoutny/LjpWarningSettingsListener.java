/*
 * Dialog button handler that takes the user from the TubeStatusViewerLJP screen to the system
 * wireless settings. It starts that screen through the activity given at construction.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class LjpWarningSettingsListener implements DialogInterface.OnClickListener
{
    final TubeStatusViewerLJP activity;
    
    LjpWarningSettingsListener(TubeStatusViewerLJP activity) {
        this.activity = activity;
    }
    
    /**
     * Opens the system wireless settings screen whichever button was pressed; dialog and which are
     * not read.
     */
    public final void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }
}
