/*
 * Listener for a journey-spec layout animation: when the animation ends, it removes the animation,
 * sets the layout's top margin back to zero and redraws the map container. Start and repeat events
 * are ignored.
 */
package eu.evteza.busscoutny;

import android.view.animation.Animation;
import android.widget.RelativeLayout;

final class AnimationEndResetListener implements Animation.AnimationListener {
	final TransportLocator locator;

	AnimationEndResetListener(TransportLocator locator) {
		this.locator = locator;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// Clear the animation first so the view's final place comes only from its layout params.
		locator.journeySpecLayout.clearAnimation();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) locator.journeySpecLayout.getLayoutParams();
		params.topMargin = 0;
		locator.journeySpecLayout.setLayoutParams(params);

		locator.mapviewContainer.invalidate();
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
