/*
 * Confirms deletion of the journeys flagged in the viewer's checkedItems. It requeries the cursor
 * so the list refreshes. The dialog is always closed and the selection state cleared, even if
 * deletion fails.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;
import android.util.Log;

final class JourneyListConfirmListener implements DialogInterface.OnClickListener
{
	final JourneyListViewer viewer;

    JourneyListConfirmListener(JourneyListViewer viewer)
    {
    	this.viewer = viewer;
    }

    public final void onClick(DialogInterface d, int i)
    {
        try
        {
            viewer.deleteCheckedJourneys(viewer.cursor, viewer.checkedItems);
            viewer.cursor.requery();
        }
        catch ( final Exception ex )
        {
            // getMessage may be null, so String.valueOf turns it into "null".
            Log.d("JourneyListViewer", String.valueOf(ex.getMessage()));
        }
        d.cancel();
        viewer.checkedItems = null;
        viewer.journeyLabels = null;
    }
}
