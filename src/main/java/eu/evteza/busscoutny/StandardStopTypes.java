/*
 * Stop type codes that StopOverlayItem.isStandardType counts as standard; a code missing here,
 * such as "RLY", is not standard.
 */
package eu.evteza.busscoutny;

import java.util.HashSet;

final class StandardStopTypes extends HashSet {
	StandardStopTypes() {
		add("GBCS");
		add("GCLS");
		add("GCCH");
		add("BCE");
		add("BCS");
		add("BCQ");
		add("BCT");
		add("BCP");
		add("GUGD");
		add("UGD");
		add("MUG");
		add("MOG");
		add("MEL");
		add("MDL");
		add("MSW");
		add("GTMU");
		add("PLT");
		add("MET");
		add("GRLS");
		add("RPL");
		add("FER");
		add("FBT");
	}
}
