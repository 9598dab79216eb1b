/*
 * Dialog handler that erases every stored route through the static Preferences.clearRoutes, using
 * the Preferences object captured at construction.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;

/**
 * Every button runs the same call; which is ignored.
 */
final class ClearRoutesClickListener implements DialogInterface.OnClickListener {
	
	final Preferences preferences;
	ClearRoutesClickListener(Preferences preferences) {
		this.preferences = preferences;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Preferences.clearRoutes(preferences);
	}
}
