/*
 * Handles the result of an address lookup for a pin shown by a LocatorOverlay. On success it saves
 * the descriptions to StopDatabase for items with a non-negative id, updates the item's text and
 * may focus the item on the route overlay. On failure it shows the connection problem dialog.
 */
package eu.evteza.busscoutny;

/**
 * Receives the reverse-geocode result for a pin. It closes the searching dialog and stores the
 * address as the pin's title and snippet.
 */
final class PinAddressCallback implements AddressCallback {
	final LocatorOverlay overlay;
	final MapStopOverlayItem item;
	final boolean addToStops;
	
	PinAddressCallback(LocatorOverlay p, MapStopOverlayItem pitem, boolean padd) {
		overlay = p;
		item = pitem;
		addToStops = padd;
	}
	
	public final void onAddressResolved(boolean problem, String pstop, String proute) {
		try {
			// Any exception from removing the dialog is swallowed, so the lookup result is still
			// handled.
			overlay.locator.removeDialog(R.id.DIALOG_SEARHCING_FOR_ADDRESS);
		}
		catch (Exception e) { }
		// No further UI work is done once the activity is finishing.
		if (overlay.locator.isFinishing()) return;
		if (!problem) {
			// Only items with an id of 0 or more have their descriptions saved to the database.
			if (item.stopId >= 0) {
				try {
					// The instance is fetched before the static update call; a database failure is
					// swallowed and the item's text is still set below.
					StopDatabase.getInstance(overlay.locator);
					StopDatabase.updateStopDescriptions(item.stopId, pstop, proute);
				}
				catch (Exception e) { }
			}
			item.title = pstop;
			item.snippet = proute;
			// The item is focused only when highlighting was asked for.
			if (addToStops) overlay.locator.routeOverlay.focusItem(item);
			else return;
		}
		else overlay.locator.showDialog(R.id.DIALOG_CONNECTION_PROBLEM);
	}
}
