package eu.evteza.busscoutny;

import eu.evteza.busscoutny.billing.util.BillingListener;

/**
 * A billing listener bound to the preferences screen.
 */
final class PreferencesListener implements BillingListener {
	/**
	 * Holds the preferences screen; no listener methods are defined here.
	 */
	final Preferences preferences;
	PreferencesListener(Preferences preferences) {
		this.preferences = preferences;
	}
}
