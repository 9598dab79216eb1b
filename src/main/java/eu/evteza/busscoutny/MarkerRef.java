/*
 * Bundles a map stop item with an index and a count, tied to its RouteOverlay.
 */
package eu.evteza.busscoutny;

final class MarkerRef {
	final RouteOverlay locator;
	MapStopOverlayItem item;
	int index, count;
	
	MarkerRef(RouteOverlay r, MapStopOverlayItem t, int ti, int ts) {
		locator = r;
		item = t;
		index = ti;
		count = ts;
	}
}
