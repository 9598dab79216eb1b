/*
 * Click handler for the balloon's From here button, forwarding the overlay's focused stop to
 * onFromHereClick.
 */
package eu.evteza.busscoutny;

import android.view.View;

final class BalloonFromHereListener implements View.OnClickListener
{
    final MapItemOverlay overlay;
  
    BalloonFromHereListener(MapItemOverlay mapitemoverlay)
    {
        overlay = mapitemoverlay;
    }
    
    public final void onClick(View view)
    {
        overlay.onFromHereClick(overlay.focusedItem);
    }
}
