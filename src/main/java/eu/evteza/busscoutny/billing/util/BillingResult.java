/*
 * Immutable pair of a store response code and message; only code 0 counts as success, and toString
 * joins both.
 */
package eu.evteza.busscoutny.billing.util;

/**
 * Outcome of a billing call: a response code and a message.
 */
public class BillingResult {
    public static final int OK = 0;
    /**
     * Any code other than OK, this one included, makes isSuccess false.
     */
    public static final int BILLING_UNAVAILABLE = 3;

    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response " + response + ")";
    }
}
