/*
 * Applies a tracking interval chosen in a list dialog: the picked string is parsed into the
 * locator's trackInterval, overlay listening is stopped or started to match, then the dialog is
 * dismissed.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;

/**
 * Listener for a change in the tracking interval.
 *
 */
final class IntervalClickListener implements DialogInterface.OnClickListener {

	final TransportLocator locator;
	final String[] intervals;
	
	IntervalClickListener(TransportLocator locator, String[] intervals) {
		this.locator = locator;
		this.intervals = intervals;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// selected item is the tracking interval
		locator.trackInterval = Integer.parseInt(intervals[which]);
		// Negative means off: listening stops and the accurate-fix callback is cleared.
		if (locator.trackInterval < 0) {
			if (locator.myLocationOverlay != null) {
				locator.myLocationOverlay.stopListening();
				locator.myLocationOverlay.setOnAccurateFix(null);
			}
		}
		else {
			if (locator.myLocationOverlay != null) {
				// Zero listens without attaching the retry callback.
				if (locator.trackInterval > 0) {
					locator.myLocationOverlay.setOnAccurateFix(locator.locationRetryCallback);
				}
				locator.myLocationOverlay.startListening();
			}
		}
		try {
			locator.dismissDialog(R.id.DIALOG_SELECT_TRACK_ME_INTERVAL);
		}
		catch(Exception e) {	
		}
	}

}
