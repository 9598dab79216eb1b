/*
 * Handles the cancel button of the location search dialog. Unless the activity is finishing, it
 * stops any running location task and calls onComplete. It then drops the dialog reference and
 * removes the dialog, ignoring removal errors.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;

final class JourneyPlanCancelListener implements DialogInterface.OnClickListener
{
	final JourneyPlanViewer viewer;

    JourneyPlanCancelListener(JourneyPlanViewer viewer)
    {
    	this.viewer = viewer;
    }

    public final void onClick(final DialogInterface dialog, final int which) 
    {
    	if ( !viewer.isFinishing() )
		{
    		if ( viewer.locationTask != null )
    			viewer.locationTask.cancel(true);
			viewer.onComplete();
			viewer.locationDialog = null;
			try { viewer.removeDialog(R.id.DIALOG_SEARCHING_FOR_LOCATION); }
			catch ( final Exception ex ) { }
		}
    }
}
