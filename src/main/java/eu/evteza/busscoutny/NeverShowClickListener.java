/*
 * Dialog button handler for never showing an info message again: clears the stored repeat state
 * for the message's resourceValue through StopDatabase, then cancels the dialog.
 */
package eu.evteza.busscoutny;

import android.content.Context;
import android.content.DialogInterface;

final class NeverShowClickListener implements DialogInterface.OnClickListener {

	final InfoMessage message;
	final Context context;

	NeverShowClickListener(InfoMessage message, Context context) {
		this.message = message;
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// getInstance runs before the static call, the same order InfoMessage.shouldShow uses.
		StopDatabase.getInstance(context.getApplicationContext());
		StopDatabase.clearMessageRepeat(message.resourceValue);
		dialog.cancel();
	}
}
