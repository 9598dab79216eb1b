package eu.evteza.busscoutny;

import android.view.View;

final class BalloonDisclosureListener implements View.OnClickListener {
    final MapItemOverlay overlay;

    BalloonDisclosureListener(MapItemOverlay mapitemoverlay) {
        overlay = mapitemoverlay;
    }

    public final void onClick(View v) {
        View view = v;
        MapItemOverlay mapitemoverlay = overlay;
        int tappedIndex = overlay.tappedIndex;
        StopOverlayItem focusedItem = overlay.focusedItem;
        mapitemoverlay.onDisclosureClick(tappedIndex, focusedItem);
    }
}
