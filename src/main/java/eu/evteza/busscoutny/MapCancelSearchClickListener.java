/*
 * Button handler of the searching-for-location dialog. It stops the pending location lookup, shows
 * the current location again and drops the dialog.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;

/**
 * Listener to cancel search
 *
 */
final class MapCancelSearchClickListener implements DialogInterface.OnClickListener {

	final TransportLocator locator;

	MapCancelSearchClickListener(TransportLocator locator) {
		this.locator = locator;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Does the same steps as SearchCancelListener, for the button path; does nothing while the
		// activity is finishing.
		if (!locator.isFinishing()) {
			if (locator.locationTask != null) {
				// cancel(true) lets the task's thread be interrupted. The null check covers a
				// search that was never started.
				locator.locationTask.cancel(true);
			}
			locator.stopLocationUpdates();
			locator.showCurrentLocation();
			locator.searchingDialog = null;
			// removeDialog, unlike dismiss, discards the dialog so it is rebuilt next time;
			// failures are ignored.
			try {
				locator.removeDialog(R.id.DIALOG_SEARCHING_FOR_LOCATION);
			}
			catch(Exception e) {
			}
		}
	}
}
