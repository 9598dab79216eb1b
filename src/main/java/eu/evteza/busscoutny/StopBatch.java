/*
 * Groups the stops, routes and map items loaded around one centre point in E6 units;
 * LocatorOverlay.addStops shows the values of itemsByKey.
 */
package eu.evteza.busscoutny;

import java.util.ArrayList;
import java.util.HashMap;

final class StopBatch {
	final RouteOverlay locator;
	ArrayList stops, routes;
	HashMap stopsById, itemsByKey;
	int centerLatE6, centerLonE6;
	
	StopBatch(RouteOverlay p, int pcenterLatE6, int pcenterLonE6) {
		locator = p;
		stops = new ArrayList();
		routes = new ArrayList();
		stopsById = new HashMap();
		itemsByKey = new HashMap();
		centerLatE6 = pcenterLatE6;
		centerLonE6 = pcenterLonE6;
	}
}
