package eu.evteza.busscoutny;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Handler for download progress messages
 *
 */
final class ProgressHandler extends Handler {

	final TransportLocator locator;

	ProgressHandler(TransportLocator locator) {
		super();
		this.locator = locator;
	}

	// Show the downloading dialog at start and dismiss it at end
	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == R.id.HANDLER_MSG_START_DOWNLOADING) {
			// Showing a dialog on a finishing activity can fail, so the start is skipped then.
			if (!locator.isFinishing()) {
				locator.showDialog(R.id.DIALOG_DOWNLOADING);
			}
		}
		else if (msg.what == R.id.HANDLER_MSG_END_DOWNLOADING) {
			try {
				// Dismiss throws if the dialog was never shown; that is ignored.
				locator.dismissDialog(R.id.DIALOG_DOWNLOADING);
			}
			catch(Exception e) {
			}
		}
		else {
			Log.d("TransportLocator", "Unknown message to handler");
		}
	}
}
