/*
 * Maps bearing keys, the eight compass points plus "X", to marker drawable ids; resolveMarker
 * looks them up here for yellow-stop types.
 */
package eu.evteza.busscoutny;

import java.util.HashMap;

final class BearingMarkerMap extends HashMap {
	BearingMarkerMap() {
		put("X",R.drawable.marker_bus_station);
		put("N",R.drawable.marker_stop_n_yellow);
		put("NE",R.drawable.marker_stop_ne_yellow);
		put("E",R.drawable.marker_stop_e_yellow);
		put("SE",R.drawable.marker_stop_se_yellow);
		put("S",R.drawable.marker_stop_s_yellow);
		put("SW",R.drawable.marker_stop_sw_yellow);
		put("W",R.drawable.marker_stop_w_yellow);
		put("NW",R.drawable.marker_stop_nw_yellow);
	}
}
