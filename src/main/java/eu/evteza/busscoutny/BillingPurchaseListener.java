/*
 * Receives the result of the inventory query that BillingSetupListener starts after billing setup.
 * On success it hands the inventory to the shared Preferences screen and applies it; on failure it
 * leaves the earlier inventory in place.
 */
package eu.evteza.busscoutny;

import eu.evteza.busscoutny.billing.util.BillingResult;
import eu.evteza.busscoutny.billing.util.InventoryListener;
import eu.evteza.busscoutny.billing.util.PurchaseInventory;

/**
 * The listener to be invoked when existing past purchases have been found/refreshed.
 */
final class BillingPurchaseListener implements InventoryListener {
	final BillingSetupListener setupListener;
	BillingPurchaseListener(BillingSetupListener setupListener) {
		this.setupListener = setupListener;
	}
	@Override
	public final void onInventoryLoaded(BillingResult result, PurchaseInventory inventory) {
		// A failed query changes nothing, so the screen keeps whatever inventory it already had.
		if(result.isSuccess()) {
			// The inventory is stored before applyInventory is called, because that method takes
			// no argument.
			setupListener.preferences.inventory = inventory;
			setupListener.preferences.applyInventory();
		}
	}
}
