package eu.evteza.busscoutny;

import android.graphics.drawable.Drawable;

/**
 * All its behaviour comes from LocatorOverlay.
 */
final class BusStopOverlay extends LocatorOverlay {
	public BusStopOverlay(TransportLocator locator, Drawable defaultMarker) {
		super(locator, defaultMarker);
	}

}
