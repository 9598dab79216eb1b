package eu.evteza.busscoutny;

final class ScheduledTimeSorter implements GroupKeyComparator {

    @Override
    public final int compare(Object obj1, Object obj2) {
        int result = 0;
        // With both scheduled times present, the earlier one sorts first and equal times give 0.
        // Otherwise MODE_TRACK_SORT_IMPL (LiveTimeSorter) decides. It only calls back here when
        // both scheduled times exist, so the recursion stops.
        if ((((Departure) obj1).scheduledTime != null)
                && (((Departure) obj2).scheduledTime != null)
                )
            if (((Departure) obj1).scheduledTime.before(((Departure) obj2).scheduledTime))
                result = -1;
            else if (((Departure) obj2).scheduledTime.before(((Departure) obj1).scheduledTime))
                result = 1;
            else
                result = 0;
        else
            result = DeparturesListViewer.MODE_TRACK_SORT_IMPL.compare(obj1, obj2);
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
}//ScheduledTimeSorter
