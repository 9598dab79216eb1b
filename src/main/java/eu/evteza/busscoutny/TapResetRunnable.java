/*
 * Holds no state and, when run, calls the static MapItemOverlay method access$200.
 */
package eu.evteza.busscoutny;

/**
 * Posted after each tap on a map item; clears the pending-tap flag when it runs.
 */
final class TapResetRunnable implements Runnable {
	@Override
	public final void run() {
		MapItemOverlay.access$200();
	}
}
