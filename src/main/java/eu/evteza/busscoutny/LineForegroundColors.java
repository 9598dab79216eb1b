/*
 * Maps line codes to foreground color resource ids for TransportMaps.foregroundColors, using the
 * same upper-case and mixed-case keys as the background map but no New York keys, so looking up
 * SU1 or ACE here returns null.
 */
package eu.evteza.busscoutny;

import java.util.HashMap;

final class LineForegroundColors extends HashMap<String, Integer> {

	LineForegroundColors() {
		super();
		put("BAK", R.color.bak_fg);
		put("CEN", R.color.cen_fg);
		put("CIR", R.color.cir_fg);
		put("DIS", R.color.dis_fg);
		put("DLR", R.color.dlr_fg);
		put("HAM", R.color.ham_fg);
		put("JUB", R.color.jub_fg);
		put("MET", R.color.met_fg);
		put("NOR", R.color.nor_fg);
		// Aliases reuse a line's color: NTN takes NOR's, WAC takes WAT's.
		put("NTN", R.color.nor_fg);
		put("OVE", R.color.ove_fg);
		put("PIC", R.color.pic_fg);
		put("VIC", R.color.vic_fg);
		put("WAT", R.color.wat_fg);
		put("WAC", R.color.wat_fg);
		put("Bak", R.color.bak_fg);
		put("Cen", R.color.cen_fg);
		put("Cir", R.color.cir_fg);
		put("Dis", R.color.dis_fg);
		put("Dlr", R.color.dlr_fg);
		put("Ham", R.color.ham_fg);
		put("H's", R.color.ham_fg);
		put("Jub", R.color.jub_fg);
		put("Met", R.color.met_fg);
		put("Nor", R.color.nor_fg);
		put("Ove", R.color.ove_fg);
		put("Pic", R.color.pic_fg);
		put("Vic", R.color.vic_fg);
		put("Wat", R.color.wat_fg);
		put("Wac", R.color.wat_fg);
	}	
}
