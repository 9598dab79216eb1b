/*
 * Maps single-letter codes to full line names for TransportMaps.letterNames; letters aren't always
 * initials (R is Circle, L is DLR), so look them up.
 */
package eu.evteza.busscoutny;

import java.util.HashMap;

final class LineLetterNames extends HashMap<String, String> {

	LineLetterNames() {
		super();
		put("B", "Bakerloo");
		put("C", "Central");
		put("R", "Circle");
		put("D", "District");
		put("L", "DLR");
		put("H", "Hammersmith & City");
		put("J", "Jubilee");
		put("M", "Metropolitan");
		put("N", "Northern");
		put("O", "Overground");
		put("P", "Piccadilly");
		put("V", "Victoria");
		put("W", "Waterloo & City");
	}	
}
