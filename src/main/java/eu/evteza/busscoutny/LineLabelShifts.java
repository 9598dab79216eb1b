/*
 * Per-line label shifts for TransportMaps.labelShifts, keyed by the same thirteen codes as the
 * offsets map, with values from -8 to 8.
 */
package eu.evteza.busscoutny;

import java.util.HashMap;

final class LineLabelShifts extends HashMap<String, Integer> {

	LineLabelShifts() {
		super();
		put("BAK", 0);
		put("CEN", 0);
		put("CIR", 0);
		put("DIS", 8);
		put("DLR", 0);
		put("HAM", 8);
		put("JUB", 0);
		put("MET", -8);
		put("NTN", -5);
		put("OVE", 0);
		put("PIC", -8);
		put("VIC", 6);
		put("WAC", 0);
	}	
}
