/*
 * Maps line codes to background color resource ids for TransportMaps.backgroundColors, keyed in
 * both upper-case and mixed-case spellings, since HashMap lookups are case-sensitive and a key
 * must match exactly.
 */
package eu.evteza.busscoutny;

import java.util.HashMap;

final class LineBackgroundColors extends HashMap<String, Integer> {

	LineBackgroundColors() {
		super();
		put("BAK", R.color.bak_bg);
		put("CEN", R.color.cen_bg);
		put("CIR", R.color.cir_bg);
		put("DIS", R.color.dis_bg);
		put("DLR", R.color.dlr_bg);
		put("HAM", R.color.ham_bg);
		put("JUB", R.color.jub_bg);
		put("MET", R.color.met_bg);
		put("NOR", R.color.nor_bg);
		// Aliases reuse another line's color: NTN shares NOR's, and WAC shares WAT's.
		put("NTN", R.color.nor_bg);
		put("OVE", R.color.ove_bg);
		put("PIC", R.color.pic_bg);
		put("VIC", R.color.vic_bg);
		put("WAT", R.color.wat_bg);
		put("WAC", R.color.wat_bg);
		// Mixed-case keys repeat the upper-case ones, and H's is an extra alias for the HAM color.
		put("Bak", R.color.bak_bg);
		put("Cen", R.color.cen_bg);
		put("Cir", R.color.cir_bg);
		put("Dis", R.color.dis_bg);
		put("Dlr", R.color.dlr_bg);
		put("Ham", R.color.ham_bg);
		put("H's", R.color.ham_bg);
		put("Jub", R.color.jub_bg);
		put("Met", R.color.met_bg);
		put("Nor", R.color.nor_bg);
		put("Ove", R.color.ove_bg);
		put("Pic", R.color.pic_bg);
		put("Vic", R.color.vic_bg);
		put("Wat", R.color.wat_bg);
		put("Wac", R.color.wat_bg);
		// Keys from SU1 onward use New York route colors grouped as in NyRouteColors: SU1 to SU3
		// share one color, SU4 to SU6 another.
		put("SU1", R.color.ny_123_bg);
		put("SU2", R.color.ny_123_bg);
		put("SU3", R.color.ny_123_bg);
		put("SU4", R.color.ny_456_bg);
		put("SU5", R.color.ny_456_bg);
		put("SU6", R.color.ny_456_bg);
		put("SU7", R.color.ny_7_bg);
		put("ACE", R.color.ny_ace_bg);
		put("BDF", R.color.ny_bdfm_bg);
		put("SUG", R.color.ny_g_bg);
		put("SUJ", R.color.ny_jz_bg);
		put("SUL", R.color.ny_l_bg);
		put("NQR", R.color.ny_nqr_bg);
		put("SUS", R.color.ny_s_bg);
		// SIR reuses the Victoria color here, whereas NyRouteColors gives SIR the Northern color.
		put("SIR", R.color.vic_bg);
	}	
}
