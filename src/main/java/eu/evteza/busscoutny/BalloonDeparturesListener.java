/*
 * Click handler for the balloon's Get Departures button that passes the overlay's currently
 * focused stop to onGetDeparturesClick.
 */
package eu.evteza.busscoutny;

import android.view.View;

final class BalloonDeparturesListener implements View.OnClickListener
{
  final MapItemOverlay overlay;
  
BalloonDeparturesListener(MapItemOverlay mapitemoverlay)
  {
    overlay = mapitemoverlay;
  }

  public final void onClick(View view)
  {
    MapItemOverlay mapitemoverlay = overlay;
    int tappedIndex = overlay.tappedIndex;
    mapitemoverlay.onGetDeparturesClick(overlay.focusedItem);
  }
}
