/*
 * When an animation on the activity's journeySpec view ends, clears it and resets the view's top
 * margin to 0 so the laid-out position replaces the animated offset. It then invalidates the list
 * container. The start and repeat callbacks do nothing.
 */
package eu.evteza.busscoutny;

import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

final class LayoutResetAnimationListener implements Animation.AnimationListener
{
	final JourneyPlanViewer activity;
	final FrameLayout listContainer;

	LayoutResetAnimationListener(JourneyPlanViewer parent)
	{
		this.activity = parent;
		// The container is looked up once, when the listener is built, so the activity's content
		// view must already be set.
		this.listContainer = (FrameLayout) this.activity.findViewById(R.id.listViewContainer);
	}

	public final void onAnimationEnd(Animation arg0)
	{
		this.activity.journeySpec.clearAnimation();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.activity.journeySpec.getLayoutParams();
		params.topMargin = 0;
		this.activity.journeySpec.setLayoutParams(params);
		this.listContainer.invalidate();
	}

	public final void onAnimationRepeat(Animation animation)
	{
	}

	public final void onAnimationStart(Animation animation)
	{
	}
}
