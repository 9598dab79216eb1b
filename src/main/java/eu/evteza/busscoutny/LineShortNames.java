/*
 * Maps upper-case three-letter codes to display names for TransportMaps.shortNames; some are
 * shortened, such as HAM to Hammersmith and WAC to Waterloo.
 */
package eu.evteza.busscoutny;

import java.util.HashMap;

final class LineShortNames extends HashMap<String, String> {

	LineShortNames() {
		super();
		put("BAK", "Bakerloo");
		put("CEN", "Central");
		put("CIR", "Circle");
		put("DIS", "District");
		put("DLR", "DLR");
		put("HAM", "Hammersmith");
		put("JUB", "Jubilee");
		put("MET", "Metropolitan");
		put("NTN", "Northern");
		put("OVE", "Overground");
		put("PIC", "Piccadilly");
		put("VIC", "Victoria");
		put("WAC", "Waterloo");
	}
	
}
