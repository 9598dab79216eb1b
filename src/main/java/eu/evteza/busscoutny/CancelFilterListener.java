/*
 * Dismisses the line filter dialog through cancel, so any cancel listener on that dialog also
 * runs. No filter state is changed.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;

/**
 * Closes the line filter dialog and leaves the filter as it was.
 */
final class CancelFilterListener implements DialogInterface.OnClickListener {
	final DeparturesListViewer viewer;

	CancelFilterListener(DeparturesListViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public final void onClick(DialogInterface dialog, int item) {
		dialog.cancel();
	}
}
