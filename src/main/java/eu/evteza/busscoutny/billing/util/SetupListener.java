/*
 * Callback that receives the BillingResult once billing setup has finished.
 */
package eu.evteza.busscoutny.billing.util;

/**
 * Told when billing setup ends.
 */
public interface SetupListener {
    void onSetupFinished(BillingResult result);
}
