/*
 * Callback that carries the purchase flow's BillingResult and the PurchaseRecord it produced.
 */
package eu.evteza.busscoutny.billing.util;

/**
 * Told when a purchase flow ends.
 */
public interface PurchaseListener {
    void onPurchase(BillingResult result, PurchaseRecord record);
}
