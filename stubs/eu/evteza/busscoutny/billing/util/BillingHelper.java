/*
 * Stand-in for the store's in-app billing service (the helper the app talks to in place of the
 * Google Play billing service). It answers "unpaid": billing is not supported, setup and inventory
 * queries fail and no purchase can be launched. Only a test's own call to recordPurchase puts a
 * purchase into its store; setup and inventory queries then succeed and report that purchase.
 */
package eu.evteza.busscoutny.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class BillingHelper {
    private static final List<PurchaseRecord> store = new ArrayList<PurchaseRecord>();

    public BillingHelper(Context context, String base64PublicKey) {
    }

    // Test hook: records a purchase as the store would report it
    public static synchronized void recordPurchase(PurchaseRecord record) {
        store.add(record);
    }

    // Test hook: empties the store
    public static synchronized void clearPurchases() {
        store.clear();
    }

    private static synchronized BillingResult result() {
        return store.isEmpty() ? new BillingResult(BillingResult.BILLING_UNAVAILABLE, "Billing unavailable")
                : new BillingResult(BillingResult.OK, "OK");
    }

    // 0 = billing not supported
    public int getBillingStatus() {
        return 0;
    }

    public void startSetup(SetupListener listener) {
        listener.onSetupFinished(result());
    }

    public void queryInventory(List<String> skus, InventoryListener listener) {
        BillingResult result = result();
        PurchaseInventory inventory = null;
        if (result.isSuccess()) {
            inventory = new PurchaseInventory();
            synchronized (BillingHelper.class) {
                for (PurchaseRecord record : store)
                    if (skus == null || skus.contains(record.getSku())) inventory.addPurchase(record);
            }
        }
        listener.onInventoryLoaded(result, inventory);
    }

    public void launchPurchase(Activity activity, String sku, String itemType, PurchaseListener listener,
            String payload) {
        listener.onPurchase(new BillingResult(BillingResult.BILLING_UNAVAILABLE, "Billing unavailable"), null);
    }

    // Consumes the purchase: the store no longer reports it
    public void applyPurchase(PurchaseRecord record) {
        synchronized (BillingHelper.class) {
            store.remove(record);
        }
    }

    public void checkPurchases(List<PurchaseRecord> purchases, BillingListener listener) {
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
