/*
 * Records that the user accepted a disclaimer: it stores true under "rdisacc" in the default
 * shared preferences, then sets the locator's rdisEnabled so the running activity reacts at once.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class AcceptDisclaimerListener implements DialogInterface.OnClickListener {

	final TransportLocator locator;

	AcceptDisclaimerListener(TransportLocator locator) {
		this.locator = locator;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(locator.getApplicationContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("rdisacc", true);
		// commit writes synchronously on the calling thread, and its boolean result is ignored.
		editor.commit();
		// Disclaimer accepted
		locator.rdisEnabled = true;
	}
}
