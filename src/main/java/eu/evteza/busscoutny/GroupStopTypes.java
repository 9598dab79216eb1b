/*
 * Stop type codes that StopOverlayItem.isGroupType counts as groups.
 */
package eu.evteza.busscoutny;

import java.util.HashSet;

final class GroupStopTypes extends HashSet {
	GroupStopTypes() {
		add("GBCS");
		add("GCLS");
		add("GCCH");
		add("GTMU");
		add("GRLS");
		add("GAIR");
		add("GLCB");
	}
}
