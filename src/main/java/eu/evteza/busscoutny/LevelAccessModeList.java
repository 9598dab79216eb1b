/*
 * Preset mode list of the level access and wheelchair entries, shared as
 * TransportModes.levelAccessModes.
 */
package eu.evteza.busscoutny;

import java.util.ArrayList;

/**
 * Level access modes.
 *
 */
final class LevelAccessModeList extends ArrayList<ModeInfo> {

	LevelAccessModeList() {
		super();
		add(TransportModes.levelAccess);
		add(TransportModes.wheelchair);
	}
}
