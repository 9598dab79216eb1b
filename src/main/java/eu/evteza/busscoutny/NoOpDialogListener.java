/*
 * Dialog button listener that takes no action on any click, whichever button was pressed.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {
	final TransportLocator locator;

	NoOpDialogListener(TransportLocator locator) {
		this.locator = locator;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// do nothing
	}

}
