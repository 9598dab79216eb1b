package eu.evteza.busscoutny;

import android.text.format.Time;

import java.util.HashMap;
import java.util.List;

/**
 * Snapshot of a DeparturesListViewer's fields, written back by restore. Lists, maps and the Time
 * are shared references, not copies, so later changes through either side show in both.
 */
final class DepartureViewState {

    private int stopId;

    private String stopName;

    private String stopCode;

    private String searchTime;

    private String searchDate;

    private String searchFilter;

    private int platformFilter;

    private int statusFilter;

    private boolean showAll;

    private String destination;

    private String origin;

    private int refreshInterval;

    private boolean sortByTime;

    private boolean useLocation;

    private String lastQuery;

    private List departures;

    private List pendingDepartures;

    private List favouriteList;

    private HashMap stopCache;

    private Time lastUpdate;

    private String dateFormat;

    private List stopList;
    
    private boolean loading;

    /**
     * Every field here must also appear in restore. A field added to only one side is lost across
     * the round trip.
     */
    DepartureViewState(DeparturesListViewer departuresListViewer) {

        stopId = departuresListViewer.stopId;
        stopName = departuresListViewer.stopName;
        stopCode = departuresListViewer.stopCode;
        searchTime = departuresListViewer.searchTime;
        searchDate = departuresListViewer.searchDate;
        searchFilter = departuresListViewer.searchFilter;
        platformFilter = departuresListViewer.platformFilter;
        statusFilter = departuresListViewer.statusFilter;
        showAll = departuresListViewer.showAll;
        destination = departuresListViewer.destination;
        origin = departuresListViewer.origin;
        refreshInterval = departuresListViewer.refreshInterval;
        sortByTime = departuresListViewer.sortByTime;
        useLocation = departuresListViewer.useLocation;
        lastQuery = departuresListViewer.lastQuery;
        departures = departuresListViewer.departures;
        pendingDepartures = departuresListViewer.pendingDepartures;
        favouriteList = departuresListViewer.favouriteList;
        stopCache = departuresListViewer.stopCache;
        lastUpdate = departuresListViewer.lastUpdate;
        dateFormat = departuresListViewer.dateFormat;
        stopList = departuresListViewer.stopList;
        loading=departuresListViewer.loading;
    }

    /**
     * Writes back every captured field, including loading, and always sets stateRestored to true.
     */
    final void restore(DeparturesListViewer departuresListViewer) {
        departuresListViewer.stopId = stopId;
        departuresListViewer.stopName = stopName;
        departuresListViewer.stopCode = stopCode;
        departuresListViewer.searchTime = searchTime;
        departuresListViewer.searchDate = searchDate;
        departuresListViewer.searchFilter = searchFilter;
        departuresListViewer.platformFilter = platformFilter;
        departuresListViewer.statusFilter = statusFilter;
        departuresListViewer.showAll = showAll;
        departuresListViewer.destination = destination;
        departuresListViewer.origin = origin;
        departuresListViewer.refreshInterval = refreshInterval;
        departuresListViewer.sortByTime = sortByTime;
        departuresListViewer.useLocation = useLocation;
        departuresListViewer.lastQuery = lastQuery;
        departuresListViewer.departures = departures;
        departuresListViewer.pendingDepartures = pendingDepartures;
        departuresListViewer.favouriteList = favouriteList;
        departuresListViewer.stopCache = stopCache;
        departuresListViewer.lastUpdate = lastUpdate;
        departuresListViewer.dateFormat = dateFormat;
        departuresListViewer.stopList = stopList;
        departuresListViewer.loading = loading;
        departuresListViewer.stateRestored = true;
    }
}
