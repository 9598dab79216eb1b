/*
 * Handles an address lookup for a stop. It closes the searching dialog and saves any address found
 * under the query. It then sets the stop's title and label, and shows a connection-problem dialog
 * if the lookup failed.
 */
package eu.evteza.busscoutny;

final class GeocodeResultHandler implements AddressCallback {
	final TransportLocator locator;
	final String query;
	final MapStopOverlayItem item;

	GeocodeResultHandler(TransportLocator locator, String query, MapStopOverlayItem item) {
		this.locator = locator;
		this.query = query;
		this.item = item;
	}

	@Override
	public final void onAddressResolved(boolean failed, String addressLine, String postalCodeCity) {
		try {
			locator.removeDialog(R.id.DIALOG_SEARHCING_FOR_ADDRESS);
		} catch (Exception ex) {
		}

		if (!locator.isFinishing()) {
			if (addressLine != null) {
				try {
					StopDatabase.getInstance(locator.getApplicationContext());
					StopDatabase.updateStopDescriptionsByAtco(query, addressLine, postalCodeCity);
				} catch (Exception ex) {
				}
			} else {
				// With no address, the title falls back to the unknown-address text, which is not
				// saved to the database.
				addressLine = locator.getResources().getString(R.string.text_unknown_address);
			}

			item.title = addressLine;
			locator.updateStopLabel(item);

			if (failed) {
				locator.showDialog(R.id.DIALOG_CONNECTION_PROBLEM);
			}
		}
	}
}
