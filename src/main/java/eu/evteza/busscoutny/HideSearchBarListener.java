/*
 * When the hide animation ends, this listener removes the animation, hides the journey panel and
 * zeroes the spec layout's top margin. It then anchors the map container below the spec layout
 * instead of at the parent's top.
 */
package eu.evteza.busscoutny;

import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

final class HideSearchBarListener implements Animation.AnimationListener {
	final TransportLocator locator;

	HideSearchBarListener(TransportLocator locator) {
		this.locator = locator;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		locator.journeySpecLayout.clearAnimation();

		locator.journeyPanel.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) locator.journeySpecLayout.getLayoutParams();
		params.topMargin = 0;
		locator.journeySpecLayout.setLayoutParams(params);

		RelativeLayout.LayoutParams mapParams = (RelativeLayout.LayoutParams) locator.mapviewContainer.getLayoutParams();
		// The margin is in pixels; -26 pulls the map up 26 pixels, over the lower edge of the spec
		// layout.
		mapParams.topMargin = -26;
		// A rule value of 0 removes ALIGN_PARENT_TOP so it does not clash with the BELOW rule
		// added next.
		mapParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
		mapParams.addRule(RelativeLayout.BELOW, R.id.journeySpec);
		locator.mapviewContainer.setLayoutParams(mapParams);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
