/*
 * Dialog handler that erases every stored stop through the static Preferences.clearStops, using
 * the Preferences object captured at construction.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;

/**
 * Every button runs the same call; which is ignored.
 */
final class ClearStopsClickListener implements DialogInterface.OnClickListener {
	
	final Preferences preferences;
	ClearStopsClickListener(Preferences preferences) {
		this.preferences = preferences;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Preferences.clearStops(preferences);
	}
}
