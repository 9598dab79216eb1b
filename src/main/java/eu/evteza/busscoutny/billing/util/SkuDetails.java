/*
 * Holds a product's store price as a string, fixed at construction and only read afterwards.
 */
package eu.evteza.busscoutny.billing.util;

/**
 * Store details of a product: its price.
 */
public class SkuDetails {
    private final String price;

    public SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
