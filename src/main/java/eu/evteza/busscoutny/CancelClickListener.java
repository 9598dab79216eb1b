/*
 * Cancels the dialog it is attached to, whatever button was pressed.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final StopListViewer viewer;

  CancelClickListener(StopListViewer viewer) {
		this.viewer = viewer;
	}

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
  }
}
