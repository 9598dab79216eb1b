package eu.evteza.busscoutny;

import android.content.DialogInterface;

final class JourneyListChoiceListener implements DialogInterface.OnMultiChoiceClickListener
{
	final JourneyListViewer viewer;

    JourneyListChoiceListener(JourneyListViewer viewer)
    {
    	this.viewer = viewer;
    }

    public final void onClick(DialogInterface d, int i, boolean isChecked)
    {
        if(isChecked)
        {
            // Records the checked state by choice index, so checkedItems must have an entry for every
            // listed choice.
            viewer.checkedItems[i] = true;
            return;
        } else
        {
            viewer.checkedItems[i] = false;
            return;
        }
    }
}
