/*
 * Handles a buy button by asking the billing client for a fresh inventory, which
 * BuyFinishedListener then stores. If the client cannot take the request yet, the user gets a
 * toast instead.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;
import android.widget.Toast;

/**
 * The listener to be used for the buy buttons; it refreshes the inventory.
 */
final class BuyClickListener implements DialogInterface.OnClickListener {
	final Preferences preferences;
	BuyClickListener(Preferences preferences) {
		this.preferences = preferences;
	}
	@Override
	public final void onClick(DialogInterface dialog, final int which) {
		try {
			// Unlike the setup query, this one passes null rather than the list of product SKUs.
			preferences.billingClient.queryInventory(null, new BuyFinishedListener(this));
		} catch (IllegalStateException x) {
			// queryInventory throws IllegalStateException while the billing client is not ready,
			// so the user is asked to retry.
			String msg = "Waiting on Google Play: please wait a few seconds before trying again.";
			Toast.makeText(preferences, msg, Toast.LENGTH_LONG).show();
		}
	}
}
