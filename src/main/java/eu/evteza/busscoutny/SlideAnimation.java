/*
 * A 200 ms vertical translation from the view's place by the given pixel amount; negative values
 * move it up.
 */
package eu.evteza.busscoutny;

import android.view.animation.TranslateAnimation;

final class SlideAnimation extends TranslateAnimation
{
	final JourneyPlanViewer activity;

	SlideAnimation(JourneyPlanViewer parent, float by)
	{
		super(0.0f, 0.0f, 0.0f, by);
		this.activity = parent;
		setDuration(200);
	}
}
