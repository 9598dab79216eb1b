/*
 * Copies 23 fields of a DeparturesListViewer in the constructor and writes them back onto a viewer
 * in restore. The names here do not follow the viewer's: searchTime holds authTag and
 * refreshInterval holds latE6. The pairing is set only by the assignments. A new field must
 * therefore be added to both methods in the same pairing.
 */
package eu.evteza.busscoutny;

import android.text.format.Time;

import java.util.HashMap;
import java.util.List;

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
     * The list, map and Time fields are copied by reference. The state and the viewer share those
     * objects, and changes made through either side show in the other.
     */
    DepartureViewState(DeparturesListViewer departuresListViewer) {

        stopId = departuresListViewer.stopId;
        stopName = departuresListViewer.stopName;
        stopCode = departuresListViewer.atcoCode;
        searchTime = departuresListViewer.authTag;
        searchDate = departuresListViewer.searchDate;
        searchFilter = departuresListViewer.filterLine;
        platformFilter = departuresListViewer.railSortIndex;
        statusFilter = departuresListViewer.timeMode;
        showAll = departuresListViewer.subwayMode;
        destination = departuresListViewer.stopStreet;
        origin = departuresListViewer.stopType;
        refreshInterval = departuresListViewer.latE6;
        sortByTime = departuresListViewer.sortByTime;
        useLocation = departuresListViewer.railMode;
        lastQuery = departuresListViewer.filterArg;
        departures = departuresListViewer.departures;
        pendingDepartures = departuresListViewer.fetchedDepartures;
        favouriteList = departuresListViewer.incidents;
        stopCache = departuresListViewer.lineFilter;
        lastUpdate = departuresListViewer.now;
        dateFormat = departuresListViewer.timezone;
        stopList = departuresListViewer.activityHooks;
        loading=departuresListViewer.truncated;
    }

    /**
     * Writes back every captured field, including loading, and always sets dialogsPending to true.
     */
    final void restore(DeparturesListViewer departuresListViewer) {
        departuresListViewer.stopId = stopId;
        departuresListViewer.stopName = stopName;
        departuresListViewer.atcoCode = stopCode;
        departuresListViewer.authTag = searchTime;
        departuresListViewer.searchDate = searchDate;
        departuresListViewer.filterLine = searchFilter;
        departuresListViewer.railSortIndex = platformFilter;
        departuresListViewer.timeMode = statusFilter;
        departuresListViewer.subwayMode = showAll;
        departuresListViewer.stopStreet = destination;
        departuresListViewer.stopType = origin;
        departuresListViewer.latE6 = refreshInterval;
        departuresListViewer.sortByTime = sortByTime;
        departuresListViewer.railMode = useLocation;
        departuresListViewer.filterArg = lastQuery;
        // The restored viewer gets the same list objects that were captured, not copies.
        departuresListViewer.departures = departures;
        departuresListViewer.fetchedDepartures = pendingDepartures;
        departuresListViewer.incidents = favouriteList;
        departuresListViewer.lineFilter = stopCache;
        departuresListViewer.now = lastUpdate;
        departuresListViewer.timezone = dateFormat;
        departuresListViewer.activityHooks = stopList;
        departuresListViewer.truncated = loading;
        departuresListViewer.dialogsPending = true;
    }
}
