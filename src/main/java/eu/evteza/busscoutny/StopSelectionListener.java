/*
 * Multi-choice dialog listener that writes each checked or unchecked row into the StopListViewer's
 * selectedStops array, indexed by the row's position in the dialog.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;

final class StopSelectionListener implements DialogInterface.OnMultiChoiceClickListener {
    final StopListViewer viewer;
	
  StopSelectionListener(StopListViewer viewer) {
		this.viewer = viewer;
	}

  @Override
  public final void onClick(DialogInterface dialog, int position, boolean checked) {
    // Mirrors each checkbox into viewer.selectedStops. The array must hold one slot per listed
    // item before the dialog is shown.
    if (checked) {
      viewer.selectedStops[position] = true;
    } else {
      viewer.selectedStops[position] = false;
    }
  }
}
