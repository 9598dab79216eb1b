/*
 * Sorts departures by MODE_DEST_SORT_IMPL first and uses MODE_SORT_IMPL only to break ties. Two
 * departures share a group only when both delegates agree, and every group is labelled with its
 * service.
 */
package eu.evteza.busscoutny;

final class CompositeSorter implements GroupKeyComparator {

    @Override
    public final int compare(Object obj1, Object obj2) {
        int result = DeparturesListViewer.MODE_DEST_SORT_IMPL.compare(obj1, obj2);
        // The second comparator runs only when the first returns 0, so it can only reorder
        // departures inside an equal-destination run.
        if (result == 0) result = DeparturesListViewer.MODE_SORT_IMPL.compare(obj1, obj2);
        return result;
    }

    @Override
    public final boolean isSameGroup(Departure departure1, Departure departure2) {
        return DeparturesListViewer.MODE_DEST_SORT_IMPL.isSameGroup(departure1, departure2)
                && DeparturesListViewer.MODE_SORT_IMPL.isSameGroup(departure1, departure2);
    }

    @Override
    public final String getLabel(Departure departure) {
        return departure.service;
    }
}//CompositeSorter
