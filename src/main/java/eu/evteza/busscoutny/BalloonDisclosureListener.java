/*
 * Click handler for the balloon's disclosure button, forwarding the overlay's tapped index and
 * focused stop to onDisclosureClick.
 */
package eu.evteza.busscoutny;

import android.view.View;

final class BalloonDisclosureListener implements View.OnClickListener {
    final MapItemOverlay overlay;

    BalloonDisclosureListener(MapItemOverlay mapitemoverlay) {
        overlay = mapitemoverlay;
    }

    public final void onClick(View v) {
        overlay.onDisclosureClick(overlay.tappedIndex, overlay.focusedItem);
    }
}
