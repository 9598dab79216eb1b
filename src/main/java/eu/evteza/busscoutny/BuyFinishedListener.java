/*
 * Ends the refresh started by BuyClickListener. A successful inventory goes to the same
 * Preferences screen and is applied there; a failed result changes nothing.
 */
package eu.evteza.busscoutny;

import eu.evteza.busscoutny.billing.util.BillingResult;
import eu.evteza.busscoutny.billing.util.InventoryListener;
import eu.evteza.busscoutny.billing.util.PurchaseInventory;

/**
 * A callback that stores the refreshed inventory.
 */
final class BuyFinishedListener implements InventoryListener {
	final BuyClickListener buyClick;
	BuyFinishedListener(BuyClickListener buyClick) {
		this.buyClick = buyClick;
	}
	@Override
	public final void onInventoryLoaded(BillingResult result, PurchaseInventory inventory) {
		if(result.isSuccess()) {
			// The Preferences screen is reached through the click listener that created this
			// callback, and the inventory is stored before applyInventory runs.
			buyClick.preferences.inventory = inventory;
			buyClick.preferences.applyInventory();
		}
	}
}
