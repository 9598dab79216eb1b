/*
 * Receives item toggles from a multi-choice dialog and takes no action on them, so checked state
 * stays with the dialog's own list view.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;

final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final DeparturesListViewer viewer;

    MultiChoiceListener(DeparturesListViewer listViewer) {
        viewer = listViewer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
        //To be honest,nothing happens here
    }//onClick
}//MultiChoiceListener
