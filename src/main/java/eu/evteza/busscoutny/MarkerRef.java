package eu.evteza.busscoutny;

/**
 * Holds an item with two ints, index and count. All of them are set only by the constructor.
 */
final class MarkerRef {
	final RouteOverlay locator;
	StopOverlayItem3 item;
	int index, count;
	
	MarkerRef(RouteOverlay r, StopOverlayItem3 t, int ti, int ts) {
		locator = r;
		item = t;
		index = ti;
		count = ts;
	}
}
