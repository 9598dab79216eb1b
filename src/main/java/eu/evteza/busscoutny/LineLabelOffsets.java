/*
 * Per-line label offsets for TransportMaps.labelOffsets, where only CIR is nonzero at -8, and
 * codes missing here, such as NOR, return null.
 */
package eu.evteza.busscoutny;

import java.util.HashMap;

final class LineLabelOffsets extends HashMap<String, Integer> {

	LineLabelOffsets() {
		super();
		put("BAK", 0);
		put("CEN", 0);
		put("CIR", -8);
		put("DIS", 0);
		put("DLR", 0);
		put("HAM", 0);
		put("JUB", 0);
		put("MET", 0);
		put("NTN", 0);
		put("OVE", 0);
		put("PIC", 0);
		put("VIC", 0);
		put("WAC", 0);
	}	
}
