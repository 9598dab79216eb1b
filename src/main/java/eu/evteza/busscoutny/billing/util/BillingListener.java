package eu.evteza.busscoutny.billing.util;

/**
 * Callback type handed to BillingHelper.checkPurchases; it declares no methods.
 */
public interface BillingListener {
}
