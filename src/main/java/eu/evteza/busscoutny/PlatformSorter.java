/*
 * Sorts and groups departures by platform string, ignoring case, and breaks ties by scheduled
 * time. The label drops the platform's first character; for example, "C4" gives "Platform 4",
 * while null or a one-character platform gives "Platform ".
 */
package eu.evteza.busscoutny;

final class PlatformSorter implements GroupKeyComparator {

    @Override
    public final int compare(Object obj1, Object obj2) {
        // Unlike getLabel, sorting and grouping need a non-null platform on both departures.
        int result = (((Departure) obj1).platform.compareToIgnoreCase(
                (((Departure) obj2).platform)));
        // Equal platforms fall back to scheduled time. Equal times give 0.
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
        return departure1.platform.equalsIgnoreCase(departure2.platform);
    }

    @Override
    public final String getLabel(Departure departure) {
        return "Platform " + (((departure.platform != null) && (departure.platform.length() > 1)) ? departure.platform.substring(1) : "");
    }
}//PlatformSorter
