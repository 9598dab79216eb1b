/*
 * Sorts and groups departures by service name, ignoring case, with no time tiebreak. Each group is
 * labelled with the service as it stands, and service must be non-null for both departures.
 */
package eu.evteza.busscoutny;

final class ServiceSorter implements GroupKeyComparator {

    @Override
    public final int compare(Object obj1, Object obj2) {
        return ((Departure) obj1).service.compareToIgnoreCase(
                (((Departure) obj2).service));
    }

    @Override
    public final boolean isSameGroup(Departure departure1, Departure departure2) {
        return departure1.service.equalsIgnoreCase(departure2.service);
    }

    @Override
    public final String getLabel(Departure departure) {
        return departure.service;
    }
}//ServiceSorter
