/*
 * Maps stop type codes and the layer codes L0 to L6 to marker drawable ids. resolveMarker treats
 * two values as strategies, not final markers: marker_stop_n_yellow means pick by bearing or
 * indicator, and marker_bus_stand means pick by indicator. Codes missing here resolve to the green
 * dot.
 */
package eu.evteza.busscoutny;

import java.util.HashMap;

final class StopTypeMarkerMap extends HashMap {
	StopTypeMarkerMap() {
		put("GBCS",R.drawable.marker_bus_station);
		put("GCLS",R.drawable.marker_bus_station);
		put("GCCH",R.drawable.marker_bus_station);
		put("BCE",R.drawable.marker_bus_stand);
		put("BCS",R.drawable.marker_bus_stand);
		put("BCQ",R.drawable.marker_bus_stand);
		put("BCT",R.drawable.marker_stop_n_yellow);
		put("BCP",R.drawable.marker_stop_n_yellow);
		put("GUGD",R.drawable.marker_tmu_uground);
		put("UGD",R.drawable.marker_tmu_uground);
		put("MUG",R.drawable.marker_tmu_uground);
		put("MSW",R.drawable.marker_tmu_uground);
		put("MOG",R.drawable.marker_tfl_oground);
		put("MEL",R.drawable.marker_tfl_oground);
		put("MDL",R.drawable.marker_tfl_dlr);
		put("GTMU",R.drawable.marker_metro);
		put("PLT",R.drawable.marker_metro);
		put("MET",R.drawable.marker_metro);
		put("GRLS",R.drawable.marker_rail_white);
		put("RPL",R.drawable.marker_rail_white);
		put("RLY",R.drawable.marker_rail_white);
		put("FER",R.drawable.marker_ferry);
		put("FBT",R.drawable.marker_ferry);
		put("GAIR",R.drawable.marker_airport);
		put("GAT",R.drawable.marker_airport);
		put("LPL",R.drawable.ic_use_cable);

		// Four layer keys share marker_pin_green, the only marker applyMarker anchors at its
		// bottom edge.
		put("L0", R.drawable.marker_bus_curr);
		put("L1", R.drawable.marker_pin_green);
		put("L2", R.drawable.marker_from_pin_white_72);
		put("L3", R.drawable.marker_to_pin_bs_72);
		put("L4", R.drawable.marker_pin_green);
		put("L5", R.drawable.marker_pin_green);
		put("L6", R.drawable.marker_pin_green);
	}

}
