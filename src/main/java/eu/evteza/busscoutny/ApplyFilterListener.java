/*
 * Copies the dialog's checked positions into the viewer's lineFilter and then redraws the board.
 */
package eu.evteza.busscoutny;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;

/**
 * Applies the checked lines to this board only; unlike RouteFilterSaveListener nothing is stored.
 */
final class ApplyFilterListener implements DialogInterface.OnClickListener {
	final DeparturesListViewer viewer;
	final CharSequence[] items;

	ApplyFilterListener(DeparturesListViewer viewer, CharSequence[] lineItems) {
		this.viewer = viewer;
		items = lineItems;
	}

	@Override
	public final void onClick(DialogInterface dialog, int item) {
		SparseBooleanArray checkedArray = ((AlertDialog) dialog).getListView().getCheckedItemPositions();
		// Position i of the dialog list must match items[i]. A position that was never checked
		// reads false, so every line gets an explicit entry.
		for (int i = 0; i < items.length; i++)
			viewer.lineFilter.put(items[i], checkedArray.get(i));
		viewer.refreshDisplay(null);
	}
}
