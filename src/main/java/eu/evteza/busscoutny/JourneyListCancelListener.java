/*
 * Closes the journey list dialog by cancelling it, which also triggers any cancel listener set on
 * that dialog.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;

final class JourneyListCancelListener implements DialogInterface.OnClickListener
{
	final JourneyListViewer viewer;

    JourneyListCancelListener(JourneyListViewer viewer)
    {
    	this.viewer = viewer;
    }

    public final void onClick(DialogInterface d, int i)
    {
        d.cancel();
    }
}
