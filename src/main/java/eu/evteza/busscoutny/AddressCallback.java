/*
 * Reports the end of an address lookup in one call that carries a failure flag, a stop and a
 * route.
 */
package eu.evteza.busscoutny;

/**
 * Called when a lookup ends. When problem is set, the callback here shows a connection error and
 * ignores stop and route.
 */
public interface AddressCallback {
	public void onAddressResolved(boolean problem, String stop, String route);
}
