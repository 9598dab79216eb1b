package eu.evteza.busscoutny;

import android.content.DialogInterface;

/**
 * Every button runs the same call; which is ignored.
 */
final class PrefsClickListenerD implements DialogInterface.OnClickListener {
	final Preferences preferences;
	PrefsClickListenerD(Preferences preferences) {
		this.preferences = preferences;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Preferences.clearAll(preferences);
	}
}
