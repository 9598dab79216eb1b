/*
 * Dialog handler that wipes all stored preference data through the static Preferences.clearAll,
 * using the Preferences object given at construction.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;

/**
 * Every button runs the same call; which is ignored.
 */
final class ClearAllClickListener implements DialogInterface.OnClickListener {
	final Preferences preferences;
	ClearAllClickListener(Preferences preferences) {
		this.preferences = preferences;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Preferences.clearAll(preferences);
	}
}
