/*
 * Single-method callback run once a DelayedCallbackTask finishes without being cancelled.
 */
package eu.evteza.busscoutny;

public interface CompletionCallback {

    void onComplete();

}
