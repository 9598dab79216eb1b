package eu.evteza.busscoutny;

import java.util.HashMap;

/**
 * Static lookup tables keyed by line code. Keys are case-sensitive: "BAK" and "Bak" are separate
 * entries, and any other casing returns null.
 */
public final class TransportMaps {

	/** Full line names by single letter code */
	public static final HashMap<String, String> letterNames = new LineLetterNames();
	/** Foreground color resources by line code */
	public static final HashMap<String, Integer> foregroundColors = new LineForegroundColors();
	/** Background color resources by line code */
	public static final HashMap<String, Integer> backgroundColors = new LineBackgroundColors();
	/** Line label offsets by line code */
	public static final HashMap<String, Integer> labelOffsets = new LineLabelOffsets();
	/** Line label shifts by line code */
	public static final HashMap<String, Integer> labelShifts = new LineLabelShifts();
	/** Short line names by line code */
	public static final HashMap<String, String> shortNames = new LineShortNames();

}
