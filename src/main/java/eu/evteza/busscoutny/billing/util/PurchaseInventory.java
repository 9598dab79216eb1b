/*
 * Holds the results of an inventory query. skuDetails is a public map that can be written
 * directly. Purchases are keyed by sku, so a second record for the same sku replaces the first.
 * getPurchases returns a new list on each call.
 */
package eu.evteza.busscoutny.billing.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Products and purchases returned by an inventory query.
 */
public class PurchaseInventory {
    public final Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();
    private final Map<String, PurchaseRecord> purchases = new HashMap<String, PurchaseRecord>();

    void addPurchase(PurchaseRecord record) {
        purchases.put(record.getSku(), record);
    }

    public List<PurchaseRecord> getPurchases() {
        return new ArrayList<PurchaseRecord>(purchases.values());
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }
}
