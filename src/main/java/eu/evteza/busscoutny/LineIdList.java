/*
 * List preloaded with the identifiers L1, L2 and L3, in that order, which also holds a reference
 * to its locator.
 */
package eu.evteza.busscoutny;

import java.util.ArrayList;

/**
 * List of line identifiers
 *
 */
final class LineIdList extends ArrayList<String> {

	final TransportLocator locator;

	LineIdList(TransportLocator locator) {
		super();
		this.locator = locator;
		add("L1");
		add("L2");
		add("L3");
	}
		
}
