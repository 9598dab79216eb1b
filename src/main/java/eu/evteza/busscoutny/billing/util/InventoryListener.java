/*
 * Single-method callback that carries a BillingResult and the queried PurchaseInventory.
 */
package eu.evteza.busscoutny.billing.util;

/**
 * Told when an inventory query ends; the inventory is null on failure.
 */
public interface InventoryListener {
    void onInventoryLoaded(BillingResult result, PurchaseInventory inventory);
}
