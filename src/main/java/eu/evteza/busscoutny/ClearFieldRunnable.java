package eu.evteza.busscoutny;

/**
 * The Runnable that removes any "delayed call" on the LocationSearchProvider.
 *
 */
final class ClearFieldRunnable implements Runnable {
	final LocationSearchProvider provider;
	ClearFieldRunnable(LocationSearchProvider provider) {
		this.provider = provider;
	}
	@Override
	public final void run() {
		// Only the reference is cleared; nothing is cancelled here.
		provider.delayedTask = null;
	}
}
