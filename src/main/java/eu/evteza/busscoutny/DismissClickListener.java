/*
 * Dialog button handler that closes its dialog by cancelling it, which also fires any cancel
 * listener set on that dialog.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

	final InfoMessage message;

	DismissClickListener(InfoMessage message) {
		this.message = message;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
