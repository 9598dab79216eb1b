/*
 * Maps New York route names to marker drawable ids for RouteMaps.nyRouteMarkers, with one distinct
 * drawable per route, unlike the color map where routes in a group share a color.
 */
package eu.evteza.busscoutny;

import java.util.HashMap;

final class NyRouteMarkers extends HashMap<String, Integer> {

	/**
	 * The key set matches NyRouteColors apart from 7X.
	 */
	NyRouteMarkers() {
		super();
		// 123
		put("1", R.drawable.marker_ny_1);
		put("2", R.drawable.marker_ny_2);
		put("3", R.drawable.marker_ny_3);
		// 456
		put("4", R.drawable.marker_ny_4);
		put("5", R.drawable.marker_ny_5);
		put("6", R.drawable.marker_ny_6);
		// 7
		put("7", R.drawable.marker_ny_7);
		// 7X has its own marker but no entry in NyRouteColors, so callers looking up both must
		// handle a null color.
		put("7X", R.drawable.marker_ny_7x);
		// ACE
		put("A", R.drawable.marker_ny_a);
		put("C", R.drawable.marker_ny_c);
		put("E", R.drawable.marker_ny_e);
		// BDFM
		put("B", R.drawable.marker_ny_b);
		put("D", R.drawable.marker_ny_d);
		put("F", R.drawable.marker_ny_f);
		put("M", R.drawable.marker_ny_m);
		// G
		put("G", R.drawable.marker_ny_g);
		// JZ
		put("J", R.drawable.marker_ny_j);
		put("Z", R.drawable.marker_ny_z);
		// NQR
		put("N", R.drawable.marker_ny_n);
		put("Q", R.drawable.marker_ny_q);
		put("R", R.drawable.marker_ny_r);
		// L
		put("L", R.drawable.marker_ny_l);
		// S
		put("S", R.drawable.marker_ny_s);
		// SIR
		put("SIR", R.drawable.marker_ny_sir);
	}
}
