/*
 * Carries a JourneyPlanViewer's state across to a new viewer instance. The constructor copies
 * fields from the old viewer and detaches its two running tasks; restore writes the same values
 * into the new viewer and attaches the tasks to it. Fields are paired by the code, not by name:
 * timeOption holds maxWalkTime, walkOption walkSpeed, changeOption maxChanges, modeOption
 * emptyTextRes, startTime resultTime, endTime departureTime, timestamp journeyId and pageIndex
 * alarmChoice.
 */
package eu.evteza.busscoutny;

import android.text.format.Time;

import java.util.List;

/**
 * A little object to help with persisting the state of a JourneyPlanViewer.
 */
final class JourneyPlanState {
	private StopOverlayItem savedOrigin, savedDestination;
	
	private boolean savedFlagOne, savedFlagTwo;
	private int savedMode;
	
	List itineraries;
	Time startTime, endTime;
	int timeOption, walkOption, changeOption, modeOption;
	JourneyPlanTask stopsState;
	DelayedCallbackTask routeState;
	
	long timestamp;
	int pageIndex;
	
	final JourneyPlanViewer viewer;
	
	JourneyPlanState(JourneyPlanViewer viewer, JourneyPlanViewer other) {
		this.viewer = viewer;
		savedOrigin = other.fromPoint;
		savedDestination = other.toPoint;
		savedFlagOne = other.fromSelected;
		savedFlagTwo = other.toSelected;
		savedMode = other.options;
		
		itineraries = other.itineraries;
		startTime = other.resultTime;
		endTime = other.departureTime;
		timeOption = other.maxWalkTime;
		walkOption = other.walkSpeed;
		changeOption = other.maxChanges;
		modeOption = other.emptyTextRes;
		
		// The callback is cleared so the running location task has no viewer until restore sets
		// the new one.
		routeState = other.locationTask;
		if(routeState != null) routeState.setCallback(null);
		
		// The fetch task's listener is cleared in the same way and set again in restore.
		stopsState = other.fetchTask;
		if(stopsState != null) stopsState.setListener(null);
		
		timestamp = other.journeyId;
		pageIndex = other.alarmChoice;
	}
	
	/**
	 * Each field is written back to the field it was copied from, so any field added to the
	 * constructor must be added here too.
	 */
	final void restore(JourneyPlanViewer viewer) {
		viewer.fromPoint = savedOrigin;
		viewer.toPoint = savedDestination;
		viewer.fromSelected = savedFlagOne;
		viewer.toSelected = savedFlagTwo;
		viewer.options = savedMode;
		
		viewer.itineraries = itineraries;
		viewer.resultTime = startTime;
		viewer.departureTime = endTime;
		viewer.maxWalkTime = timeOption;
		viewer.walkSpeed = walkOption;
		viewer.maxChanges = changeOption;
		viewer.emptyTextRes = modeOption;
		
		viewer.locationTask = routeState;
		if(viewer.locationTask != null) routeState.setCallback(viewer);
		
		viewer.fetchTask = stopsState;
		if(viewer.fetchTask != null) viewer.fetchTask.setListener(viewer);
		
		viewer.journeyId = timestamp;
		viewer.alarmChoice = pageIndex;
	}
}
