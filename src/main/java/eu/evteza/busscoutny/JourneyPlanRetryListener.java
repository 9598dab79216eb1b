/*
 * Lets the user continue planning with the viewer's stored lastLocation instead of waiting for a
 * new fix.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;

final class JourneyPlanRetryListener implements DialogInterface.OnClickListener
{
	final JourneyPlanViewer viewer;

    JourneyPlanRetryListener(JourneyPlanViewer viewer)
    {
    	this.viewer = viewer;
    }

    public final void onClick(DialogInterface dialog, int whichButton)
    {
    	// Uses the last, older location fix.
    	viewer.useLocation(viewer.lastLocation);
    }
}
