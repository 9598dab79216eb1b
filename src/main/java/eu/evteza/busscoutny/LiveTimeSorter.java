/*
 * Sorts departures by expected time when both have one, otherwise by MODE_SORT_IMPL when both have
 * scheduled times, and otherwise treats them as equal. Two departures share a group only when they
 * compare equal, and the label is empty.
 */
package eu.evteza.busscoutny;

final class LiveTimeSorter implements GroupKeyComparator {

    @Override
    public final int compare(Object arg0, Object arg1) {
        int result = 0;
        // The last else binds to this outer null check, because the inner if chain already ends
        // with its own else.
        if ((((Departure) arg0).expectedTime != null)
                && (((Departure) arg1).expectedTime != null))
            if (((Departure) arg0).expectedTime.before(((Departure) arg1).expectedTime))
                result = -1;
            else if (((Departure) arg1).expectedTime.before(((Departure) arg0).expectedTime))
                result = 1;
            else
                result = 0;
        else if ((((Departure) arg0).scheduledTime != null)
                && (((Departure) arg1).scheduledTime != null))
            result = DeparturesListViewer.MODE_SORT_IMPL.compare(arg0, arg1);
        // Mixed cases give 0; for example, one departure with no expected time paired with another
        // with no scheduled time.
        return result;
    }

    @Override
    public final boolean isSameGroup(Departure departure1, Departure departure2) {
        return compare(departure1, departure2) == 0;
    }

    @Override
    public final String getLabel(Departure departure) {
        return "";
    }
}//LiveTimeSorter
