/*
 * Immutable value with the same five values a PurchaseDatabase row stores: order id, sku, state
 * code, time and payload. PurchaseInventory keys records by getSku.
 */
package eu.evteza.busscoutny.billing.util;

/**
 * A purchase as the store reports it.
 */
public class PurchaseRecord {
    private final String orderId;
    private final String sku;
    /**
     * A raw int state code, whereas PurchaseDatabase stores PurchaseState ordinals.
     */
    private final int state;
    private final long time;
    private final String payload;

    public PurchaseRecord(String orderId, String sku, int state, long time, String payload) {
        this.orderId = orderId;
        this.sku = sku;
        this.state = state;
        this.time = time;
        this.payload = payload;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public int getState() {
        return state;
    }

    public long getTime() {
        return time;
    }

    public String getPayload() {
        return payload;
    }
}
