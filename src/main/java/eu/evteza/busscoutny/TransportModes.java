/*
 * Holds shared ModeInfo constants for transport and access modes and the preset lists built from
 * them. Each mode's third constructor argument is a distinct power of two, so any set of modes
 * sums to a unique value, e.g. underground 2 plus bus 4 gives 6.
 */
package eu.evteza.busscoutny;

import java.util.ArrayList;

/**
 * Transport mode data.
 * 
 */
public final class TransportModes {

	// Transport modes
	static final ModeInfo underground = new ModeInfo(R.drawable.ic_use_uground, R.string.mot_name_uground, 2);
	static final ModeInfo bus = new ModeInfo(R.drawable.ic_use_bus, R.string.mot_name_bus, 4);
	static final ModeInfo rail = new ModeInfo(R.drawable.ic_use_rail, R.string.mot_name_rail, 8);
	static final ModeInfo dlr = new ModeInfo(R.drawable.ic_use_dlr, R.string.mot_name_dlr, 16);
	static final ModeInfo ferry = new ModeInfo(R.drawable.ic_use_ferry, R.string.mot_name_ferry, 32);
	static final ModeInfo tram = new ModeInfo(R.drawable.ic_use_tram, R.string.mot_name_tram, 64);
	static final ModeInfo coach = new ModeInfo(R.drawable.ic_use_coach, R.string.mot_name_coach, 128);
	static final ModeInfo cable = new ModeInfo(R.drawable.ic_use_cable, R.string.mot_name_cable, 256);
	static final ModeInfo overground = new ModeInfo(R.drawable.ic_use_overground, R.string.mot_name_oground, 512);
	/**
	 * The list classes read these static fields in their constructors, so each list must be
	 * declared after the modes it holds; moved above them, it would capture nulls during class
	 * initialisation.
	 */
	static ArrayList<ModeInfo> defaultModes = new DefaultModeList();

	// Access modes
	static final ModeInfo stairs = new ModeInfo(R.drawable.ic_use_stairs_up, R.string.mot_name_stairs, 2048);
	static final ModeInfo escalators = new ModeInfo(R.drawable.ic_use_esc_up, R.string.mot_name_escalators, 4096);
	static final ModeInfo lifts = new ModeInfo(R.drawable.ic_use_lift_up, R.string.mot_name_lifts, 8192);
	static final ModeInfo levelAccess = new ModeInfo(R.drawable.ic_use_level_access, R.string.mot_name_level, 16384);
	static final ModeInfo wheelchair = new ModeInfo(R.drawable.ic_use_wheelchair, R.string.mot_name_wheelchair, 32768);

	/**
	 * noModes is an empty list; these list fields are not final, so reassigning one changes what
	 * every later reader sees.
	 */
	static ArrayList<ModeInfo> noModes = new EmptyModeList();
	static ArrayList<ModeInfo> verticalAccessModes = new VerticalAccessModeList();
	static ArrayList<ModeInfo> levelAccessModes = new LevelAccessModeList();
}
