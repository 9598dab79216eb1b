/*
 * Click handler for the balloon's To here button, passing the overlay's focused stop, read at
 * click time, to onToHereClick.
 */
package eu.evteza.busscoutny;

import android.view.View;

final class BalloonToHereListener implements View.OnClickListener
{
  final MapItemOverlay overlay;
  
BalloonToHereListener(MapItemOverlay mapitemoverlay)
  {
    overlay = mapitemoverlay;
  }

  public final void onClick(View view)
  {
    MapItemOverlay mapitemoverlay = overlay;
    int tappedIndex = overlay.tappedIndex;
    mapitemoverlay.onToHereClick(overlay.focusedItem);
  }
}
