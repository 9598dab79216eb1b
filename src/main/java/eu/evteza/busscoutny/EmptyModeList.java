package eu.evteza.busscoutny;

import java.util.ArrayList;

/**
 * Empty list of modes
 *
 */
final class EmptyModeList extends ArrayList<ModeInfo> {
}
