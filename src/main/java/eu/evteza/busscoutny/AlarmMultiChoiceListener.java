/*
 * Records each tick or untick from the alarm multi-choice dialog into a boolean array held by
 * reference, so any holder of the same array sees the selections.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;

final class AlarmMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener
{
	final boolean[] checked;
	final JourneyPlanViewer activity;

	AlarmMultiChoiceListener(JourneyPlanViewer parent, boolean[] checked)
	{
		this.activity = parent;
		this.checked = checked;
	}

	public final void onClick(DialogInterface unusedDialog, int itemIndex, boolean isChecked)
	{
		this.checked[itemIndex] = isChecked;
	}
}
