/*
 * Preset mode list holding the underground and bus entries, in that order.
 */
package eu.evteza.busscoutny;

import java.util.ArrayList;

final class DefaultModeList extends ArrayList<ModeInfo> {

	DefaultModeList() {
		super();
		add(TransportModes.underground);
		add(TransportModes.bus);
	}
}
