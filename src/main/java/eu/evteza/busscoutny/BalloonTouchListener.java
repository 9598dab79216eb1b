/*
 * Touch handler on the balloon's inner layout that shows a pressed background while the finger is
 * down and reports a tap to the overlay's onBalloonTap on release.
 */
package eu.evteza.busscoutny;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

final class BalloonTouchListener implements View.OnTouchListener {
    final MapItemOverlay overlay;
    float downX;
    float downY;

    BalloonTouchListener(MapItemOverlay mapitemoverlay) {
        overlay = mapitemoverlay;
    }

    public final boolean onTouch(View v, MotionEvent event) {
        boolean consumed = false;
        Drawable bg = ((View)v.getParent()).findViewById(R.id.balloon_main_layout).getBackground();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (bg.setState(new int[] {android.R.attr.state_pressed}))
				bg.invalidateSelf();
			downX = event.getX();
			downY = event.getY();
			// Returning true for the down event is what makes Android deliver the matching up
			// event here.
			consumed = true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (bg.setState(new int[] {})) {
                bg.invalidateSelf();
            }
			consumed = true;
			// Treat the touch as a tap only if the finger barely moved
			if ((Math.abs(downX - event.getX()) < 40) && (Math.abs(downY - event.getY()) < 40)) {
				// A press at (100, 100) released at (130, 90) moves 30 and 10 pixels, both under
				// 40, so it counts as a tap.
				overlay.onBalloonTap(overlay.focusedItem);
			}
		}
		return consumed;
    }
}
