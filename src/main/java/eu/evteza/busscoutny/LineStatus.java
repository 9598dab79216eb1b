package eu.evteza.busscoutny;

import java.util.HashMap;

/**
 * Status of a transport line.
 *
 */
final class LineStatus implements Comparable<Object> {

	/** Status line identifier */
	String line;
	/** Status */
	String status;
	/** Status detail description */
	String details;
	
	/** Status ranks used for sorting. */  
	public static final HashMap<String, Integer> statusRanks = new StatusRanks();

	/**
	 * A lower rank sorts first, so worse statuses lead: Suspended (0) against Good Service (8)
	 * gives -8. An unranked status gives -1 against a ranked other and 0 against an unranked one;
	 * a ranked status against an unranked other gives 1.
	 */
	@Override
	public int compareTo(Object item) {
		LineStatus otherLine = (LineStatus)item;
		Integer result = statusRanks.get(status);
		if (result != null) {
			Integer otherResult = statusRanks.get(otherLine.status);
			int retval = otherResult != null ? result.intValue() - otherResult.intValue() : 1;
			return retval;
		}
		else {
			return statusRanks.get(otherLine.status) != null ? -1 : 0;
		}
	}

	LineStatus(String line, String status, String details) {
		this.line = line;
		this.status = status;
		this.details = details;
	}

}
