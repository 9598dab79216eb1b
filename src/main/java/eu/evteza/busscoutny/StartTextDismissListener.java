/*
 * On any button click, writes false under "showstarttext" in the default shared preferences. It
 * uses commit, so the value is written synchronously rather than in the background.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class StartTextDismissListener implements DialogInterface.OnClickListener {
	final TransportLocator locator;

	StartTextDismissListener(TransportLocator locator) {
		this.locator = locator;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(locator.getApplicationContext()).edit();
		editor.putBoolean("showstarttext", false);
		editor.commit();
	}
}
