/*
 * Snapshots a TransportLocator's map stacks, mode, journey endpoints and running tasks so that
 * another TransportLocator instance can take them over through restore. Arrays and objects are
 * shared by reference, not copied, and the static stackPointer is saved and put back as well.
 */
package eu.evteza.busscoutny;

import android.text.format.Time;

import java.util.ArrayList;

final class LocatorState {
	final TransportLocator locator;
	private LocationOverlay myLocationOverlay;
	private ArrayList[] overlayStack;
	private int[] latStack, lngStack, zoomStack, modeStack;
	private String[] titleStack;
	int trackInterval, savedInterval;
	int mode;
	boolean savedFlag;
	OffsetItem savedFrom, savedTo;
	Time savedTime;
	DelayedCallbackTask savedPanel;
	JourneyPlanTask savedMarker;
	
	/**
	 * p is only stored; every saved value comes from v.
	 */
	LocatorState(TransportLocator p, TransportLocator v) {
		locator = p;
		myLocationOverlay = v.myLocationOverlay;
		overlayStack = v.overlayStack;
		latStack = v.latStack;
		lngStack = v.lngStack;
		zoomStack = v.zoomStack;
		modeStack = v.modeStack;
		titleStack = v.titleStack;
		trackInterval = v.trackInterval;
		savedInterval = TransportLocator.stackPointer;
		mode = v.mode;
		savedFlag = v.journeyPanelOpen;
		savedFrom = v.fromPoint;
		savedTo = v.toPoint;
		savedTime = v.departingTime;
		savedPanel = v.locationTask;
		savedMarker = v.journeyTask;
	}
	
	/**
	 * Writes into the argument, which may differ from the stored locator field. The running tasks
	 * get the argument as their callback and listener, so their results reach it, and the location
	 * overlay is added to its overlays again.
	 */
	final void restore(TransportLocator locator) {
		if (myLocationOverlay != null) {
			locator.myLocationOverlay = myLocationOverlay;
			locator.overlays.add(myLocationOverlay);
		}
		locator.overlayStack = overlayStack;
		locator.latStack = latStack;
		locator.lngStack = lngStack;
		locator.zoomStack = zoomStack;
		locator.modeStack = modeStack;
		locator.titleStack = titleStack;
		locator.trackInterval = trackInterval;
		TransportLocator.stackPointer = savedInterval;
		locator.mode = mode;
		locator.journeyPanelOpen = savedFlag;
		locator.fromPoint = savedFrom;
		locator.toPoint = savedTo;
		locator.departingTime = savedTime;
		locator.locationTask = savedPanel;
		if (locator.locationTask != null) locator.locationTask.setCallback(locator);
		locator.journeyTask = savedMarker;
		if (locator.journeyTask != null) locator.journeyTask.setListener(locator);
	}
}
