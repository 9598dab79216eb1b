/*
 * Dialog button handler that stops location listening on the locator's overlay, which must already
 * exist since it is not null-checked.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;

final class StopTrackingListener implements DialogInterface.OnClickListener {

	final TransportLocator locator;

	StopTrackingListener(TransportLocator locator) {
		this.locator = locator;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		locator.myLocationOverlay.stopListening();
	}
}
