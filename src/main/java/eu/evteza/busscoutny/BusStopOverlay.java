package eu.evteza.busscoutny;

import android.graphics.drawable.Drawable;

/**
 * Keeps its own reference to the locator; all other behaviour comes from LocatorOverlay.
 */
final class BusStopOverlay extends LocatorOverlay {
	final TransportLocator locator;

	public BusStopOverlay(TransportLocator locator, Drawable defaultMarker) {
		super(locator, defaultMarker);
		this.locator = locator;
	}

}
