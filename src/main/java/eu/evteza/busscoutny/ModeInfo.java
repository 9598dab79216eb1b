/*
 * Immutable triple that groups one planner mode's icon, label and option flag, all set once at
 * construction.
 */
package eu.evteza.busscoutny;

/**
 * A transport or access mode of the journey planner: its icon, its name and its option flag.
 */
final class ModeInfo {
	final int icon;
	final int label;
	final int flag;

	ModeInfo(int icon, int label, int flag) {
		this.icon = icon;
		this.label = label;
		this.flag = flag;
	}
}
