/*
 * Ranks status strings from Suspended at 0 to Good Service at 8; LineStatus.compareTo subtracts
 * ranks so worse statuses sort first.
 */
package eu.evteza.busscoutny;

import java.util.HashMap;

final class StatusRanks extends HashMap<String, Integer> {

	StatusRanks() {
		super();
		put("Suspended", 0);
		put("Part Suspended", 1);
		put("Planned Closure", 2);
		put("Part Closure", 3);
		put("Severe Delays", 4);
		put("Reduced Service", 5);
		put("Bus Service", 6);
		put("Minor Delays", 7);
		put("Good Service", 8);
	}
}
