/*
 * Final subclass of MenuController that only passes the Activity to its superclass.
 */
package eu.evteza.busscoutny;

import android.app.Activity;

public final class ActionBarHelperIcs extends MenuController {
    protected ActionBarHelperIcs(Activity activity) {
        super(activity);
    }
}
