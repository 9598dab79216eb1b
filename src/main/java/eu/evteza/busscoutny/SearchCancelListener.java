package eu.evteza.busscoutny;

import android.content.DialogInterface;

/**
 * Listener to cancel search
 *
 */
final class SearchCancelListener implements DialogInterface.OnCancelListener {

	final TransportLocator locator;

	SearchCancelListener(TransportLocator locator) {
		this.locator = locator;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Handles cancellation such as the back key, with the same steps as MapCancelSearchClickListener.
		if (!locator.isFinishing()) {
			if (locator.locationTask != null) {
				// Passing true lets a running task be interrupted.
				locator.locationTask.cancel(true);
			}
			locator.stopLocationUpdates();
			locator.showCurrentLocation();
			locator.searchingDialog = null;
			try {
				locator.removeDialog(R.id.DIALOG_SEARCHING_FOR_LOCATION);
			}
			catch(Exception e) {
			}
		}
	}
}
