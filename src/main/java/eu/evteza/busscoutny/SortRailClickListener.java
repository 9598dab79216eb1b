/*
 * Links a single-choice dialog to a DeparturesListViewer: the chosen row index picks a string from
 * sortValues, which is parsed as an integer, and the dialog closes after the board is redrawn.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Rail sort choice: sets the viewer's sort index from the chosen value, saves it as "rsort" and
 * redisplays the board.
 */
final class SortRailClickListener implements DialogInterface.OnClickListener {
	final DeparturesListViewer viewer;
	final String[] sortValues;

	SortRailClickListener(DeparturesListViewer viewer, String[] sortValues) {
		this.viewer = viewer;
		this.sortValues = sortValues;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// A non-numeric entry throws NumberFormatException here, before anything is saved.
		viewer.railSortIndex = Integer.parseInt(sortValues[which]);
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(viewer.getApplicationContext()).edit();
		editor.putInt("rsort", viewer.railSortIndex);
		// commit writes the preference synchronously on the calling thread.
		editor.commit();
		viewer.refreshDisplay(null);
		dialog.dismiss();
	}
}
