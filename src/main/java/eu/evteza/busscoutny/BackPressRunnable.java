/*
 * Runnable that calls the locator's back-press handling, so it can be posted to the UI thread.
 */
package eu.evteza.busscoutny;

final class BackPressRunnable implements Runnable {
	final LocatorOverlay overlay;
	
	BackPressRunnable(LocatorOverlay p) {
		overlay = p;
	}
	
	public final void run() {
		overlay.locator.onBackPressed();
	}
}
