/*
 * Maps a store purchase state code to a constant by ordinal: 0 is PURCHASED, 1 CANCELED, 2
 * REFUNDED; any other code throws ArrayIndexOutOfBoundsException.
 */
package eu.evteza.busscoutny.billing.util;

/**
 * State of a purchase; the ordinal is the store's purchase state code.
 */
public enum PurchaseState {
    PURCHASED,
    CANCELED,
    REFUNDED;

    public static PurchaseState fromCode(int code) {
        return values()[code];
    }
}
