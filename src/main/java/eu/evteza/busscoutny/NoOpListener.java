/*
 * Dialog button handler that does nothing, for buttons whose only effect is the dialog's own
 * default dismissal.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;

final class NoOpListener implements DialogInterface.OnClickListener {

	final TransportLocator locator;

	NoOpListener(TransportLocator locator) {
		this.locator = locator;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Do nothing
	}
}
