/*
 * Preset mode list of the stairs, escalators and lifts entries, in that order, shared as
 * TransportModes.verticalAccessModes.
 */
package eu.evteza.busscoutny;

import java.util.ArrayList;

/**
 * Vertical access modes.
 *
 */
final class VerticalAccessModeList extends ArrayList<ModeInfo> {

	VerticalAccessModeList() {
		super();
		add(TransportModes.stairs);
		add(TransportModes.escalators);
		add(TransportModes.lifts);
	}
}
