/*
 * Raw HashMap from the eight compass abbreviations to codes 0 to 7. A key not listed, such as
 * "NNE", gives null.
 */
package eu.evteza.busscoutny;

import java.util.HashMap;

/**
 * Keyed by bearing string. Each compass point gives its index clockwise from north, so 45 times
 * the code is the heading in degrees.
 */
final class BearingCodeMap extends HashMap {
	BearingCodeMap() {
		put("N", 0);
		put("NE", 1);
		put("E", 2);
		put("SE", 3);
		put("S", 4);
		put("SW", 5);
		put("W", 6);
		put("NW", 7);
	}
}
