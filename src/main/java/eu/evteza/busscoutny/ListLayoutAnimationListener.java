/*
 * When the journeySpec animation ends, hides its inner panel, resets its top margin and re-anchors
 * the given list layout below journeySpec instead of at the parent's top. The start and repeat
 * callbacks do nothing.
 */
package eu.evteza.busscoutny;

import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

final class ListLayoutAnimationListener implements Animation.AnimationListener
{
	final FrameLayout layout;
	final JourneyPlanViewer activity;

	ListLayoutAnimationListener(JourneyPlanViewer parent, FrameLayout layout)
	{
		this.activity = parent;
		this.layout = layout;
	}

	public final void onAnimationEnd(Animation arg0)
	{
		this.activity.journeySpec.clearAnimation();
		this.activity.journeySpecInner.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.activity.journeySpec.getLayoutParams();
		params.topMargin = 0;
		this.activity.journeySpec.setLayoutParams(params);
		params = (RelativeLayout.LayoutParams) this.layout.getLayoutParams();
		// addRule with a subject of 0 removes that rule, so the layout stops pinning to the
		// parent's top before the BELOW rule takes over.
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
		params.addRule(RelativeLayout.BELOW, R.id.journeySpec);
		this.layout.setLayoutParams(params);
	}

	public final void onAnimationRepeat(Animation animation)
	{
	}

	public final void onAnimationStart(Animation animation)
	{
	}
}
