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
	
	/**
	 * Copies state from other and detaches its running tasks (callback and listener set to null)
	 * until restore() attaches them to a viewer again.
	 */
	JourneyPlanState(JourneyPlanViewer viewer, JourneyPlanViewer other) {
		this.viewer = viewer;
		savedOrigin = other.origin;
		savedDestination = other.destination;
		savedFlagOne = other.originChosen;
		savedFlagTwo = other.destinationChosen;
		savedMode = other.mode;
		
		// Only references are copied, so the list and Time objects are shared with other.
		itineraries = other.itineraries;
		startTime = other.startTime;
		endTime = other.endTime;
		timeOption = other.timeOption;
		walkOption = other.walkOption;
		changeOption = other.changeOption;
		// messageRes is kept in the field named modeOption, and restore() puts it back into
		// messageRes.
		modeOption = other.messageRes;
		
		routeState = other.callbackTask;
		if(routeState != null) routeState.setCallback(null);
		
		stopsState = other.planTask;
		if(stopsState != null) stopsState.setListener(null);
		
		timestamp = other.timestamp;
		pageIndex = other.pageIndex;
	}
	
	/**
	 * Reverses the constructor field by field; the tasks report to the given viewer, not to
	 * this.viewer.
	 */
	final void restore(JourneyPlanViewer viewer) {
		viewer.origin = savedOrigin;
		viewer.destination = savedDestination;
		viewer.originChosen = savedFlagOne;
		viewer.destinationChosen = savedFlagTwo;
		viewer.mode = savedMode;
		
		viewer.itineraries = itineraries;
		viewer.startTime = startTime;
		viewer.endTime = endTime;
		viewer.timeOption = timeOption;
		viewer.walkOption = walkOption;
		viewer.changeOption = changeOption;
		viewer.messageRes = modeOption;
		
		viewer.callbackTask = routeState;
		if(viewer.callbackTask != null) routeState.setCallback(viewer);
		
		viewer.planTask = stopsState;
		if(viewer.planTask != null) viewer.planTask.setListener(viewer);
		
		viewer.timestamp = timestamp;
		viewer.pageIndex = pageIndex;
	}
}
