/*
 * Sorts and groups departures by destination, ignoring case, and breaks ties by scheduled time;
 * each group is labelled "To " followed by the destination.
 */
package eu.evteza.busscoutny;

final class DestinationSorter implements GroupKeyComparator {

    @Override
    public final int compare(Object obj1, Object obj2) {
        // Both destinations must be non-null; for example, "airport" and "Airport" compare equal
        // and fall through to the time check.
        int result = ((Departure) obj1).destination.compareToIgnoreCase(
                (((Departure) obj2).destination));
        // Equal destinations are ordered by scheduled time, which must be non-null. Equal times
        // give 0.
        if (result == 0) {
            if (((Departure) obj1).scheduledTime.before(((Departure) obj2).scheduledTime))
                result = -1;
            else if (((Departure) obj2).scheduledTime.before(((Departure) obj1).scheduledTime))
                result = 1;
        }
        return result;
    }

    @Override
    public final boolean isSameGroup(Departure departure1, Departure departure2) {
        // Grouping ignores time, so all departures to one destination form a single group.
        return departure1.destination.equalsIgnoreCase(departure2.destination);
    }

    @Override
    public final String getLabel(Departure departure) {
        return "To " + departure.destination;
    }
}//DestinationSorter
