/*
 * Selects a list position when run. The adapter posts it so selection happens after the current
 * layout, and its parent must be a ListView.
 */
package eu.evteza.busscoutny;

import android.view.ViewGroup;
import android.widget.ListView;

final class ScrollToPositionRunnable implements Runnable
{
	final JourneyPlanAdapter adapter;
	final ViewGroup parent;
	final int position;

	ScrollToPositionRunnable(JourneyPlanAdapter adapter, ViewGroup parent, int position)
	{
		this.adapter = adapter;
		this.parent = parent;
		this.position = position;
	}

	public final void run()
	{
		((ListView) this.parent).setSelection(this.position);
	}
}
