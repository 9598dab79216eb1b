/*
 * Maps New York route names to background color resource ids for RouteMaps.nyRouteColors, each
 * trunk group sharing one color, e.g. A, C and E all give ny_ace_bg.
 */
package eu.evteza.busscoutny;

import java.util.HashMap;

final class NyRouteColors extends HashMap<String, Integer> {

	/**
	 * Keys are single route letters or digits plus SIR, so 7X, which NyRouteMarkers has, gets no
	 * color and its lookup returns null.
	 */
	NyRouteColors() {
		super();
		// 123
		put("1", R.color.ny_123_bg);
		put("2", R.color.ny_123_bg);
		put("3", R.color.ny_123_bg);
		// 456
		put("4", R.color.ny_456_bg);
		put("5", R.color.ny_456_bg);
		put("6", R.color.ny_456_bg);
		// 7
		put("7", R.color.ny_7_bg);
		// ACE
		put("A", R.color.ny_ace_bg);
		put("C", R.color.ny_ace_bg);
		put("E", R.color.ny_ace_bg);
		// BDFM
		put("B", R.color.ny_bdfm_bg);
		put("D", R.color.ny_bdfm_bg);
		put("F", R.color.ny_bdfm_bg);
		put("M", R.color.ny_bdfm_bg);
		// G
		put("G", R.color.ny_g_bg);
		// JZ
		put("J", R.color.ny_jz_bg);
		put("Z", R.color.ny_jz_bg);
		// NQR
		put("N", R.color.ny_nqr_bg);
		put("Q", R.color.ny_nqr_bg);
		put("R", R.color.ny_nqr_bg);
		// L
		put("L", R.color.ny_l_bg);
		// S
		put("S", R.color.ny_s_bg);
		// SIR
		put("SIR", R.color.nor_bg);
	}
}
