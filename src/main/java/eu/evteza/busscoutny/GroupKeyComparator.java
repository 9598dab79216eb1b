package eu.evteza.busscoutny;

import java.util.Comparator;

/**
 * Groups departures by a key; getLabel gives the group's label.
 */
interface GroupKeyComparator extends Comparator<Object> {
    /**
     * True when both departures belong in the same displayed group.
     */
    boolean isSameGroup(Departure departure1, Departure departure2);

    String getLabel(Departure departure);
}//GroupKeyComparator
