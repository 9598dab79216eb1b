package eu.evteza.busscoutny;

import java.util.HashMap;

/**
 * Maps for route colors and markers.
 *
 */
public final class RouteMaps {

	/**
	 * Keyed by route designator; "7X" has a marker but no color entry.
	 */
	public static final HashMap<String, Integer> nyRouteColors = new NyRouteColors();
	public static final HashMap<String, Integer> nyRouteMarkers = new NyRouteMarkers();
	
}
