package eu.evteza.busscoutny;

import android.util.Log;

import eu.evteza.busscoutny.billing.util.BillingResult;
import eu.evteza.busscoutny.billing.util.SetupListener;

import java.util.ArrayList;

/**
 * The listener to be invoked when setup for Google Play Billing is complete.
 * The next step from here is to restore purchase information.
 */
final class BillingSetupListener implements SetupListener {
	final Preferences preferences;
	BillingSetupListener(Preferences preferences) {
		this.preferences = preferences;
	}
	@Override
	public final void onSetupFinished(BillingResult result) {
		// A failed setup is only logged; no inventory query follows.
		if(!result.isSuccess()) {
			Log.d("PreferencesMap", "Problem setting up In-app Billing: " + result);
		} else {
			// Query past purchases:
			try {
				// Skipped when the screen is finishing or the helper is null. Only the SKUs in
				// ProductIds.PRODUCTS are queried, and an IllegalStateException is dropped.
				if(!preferences.isFinishing() && preferences.billingClient != null)
					preferences.billingClient.queryInventory(new ArrayList(ProductIds.PRODUCTS.keySet()),
						new BillingPurchaseListener(this));
			} catch(IllegalStateException x) {}
		}
	}
}
