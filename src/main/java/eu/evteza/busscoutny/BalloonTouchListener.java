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
        View v2 = v;
        MotionEvent event2 = event;
        boolean consumed = false;
        Drawable bg = ((View)v2.getParent()).findViewById(R.id.balloon_main_layout).getBackground();
		if (event2.getAction() == MotionEvent.ACTION_DOWN) {
			if (bg.setState(new int[] {android.R.attr.state_pressed}))
				bg.invalidateSelf();
			downX = event2.getX();
			downY = event2.getY();
			consumed = true;
		} else if (event2.getAction() == MotionEvent.ACTION_UP) {
			if (bg.setState(new int[] {})) {
                bg.invalidateSelf();
            }
			consumed = true;
			// Treat the touch as a tap only if the finger barely moved
			if ((Math.abs(downX - event2.getX()) < 40) && (Math.abs(downY - event2.getY()) < 40)) {
				overlay.onBalloonTap(overlay.focusedItem);
			}
		}
		return consumed;
    }
}
