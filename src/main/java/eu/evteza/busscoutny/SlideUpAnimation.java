/*
 * A 200 ms translation that moves a view from its place to 150 pixels above.
 */
package eu.evteza.busscoutny;

import android.view.animation.TranslateAnimation;

final class SlideUpAnimation extends TranslateAnimation
{
	final JourneyPlanViewer activity;

	SlideUpAnimation(JourneyPlanViewer parent)
	{
		super(0.0f, 0.0f, 0.0f, -150.0f);
		this.activity = parent;
		setDuration(200);
	}
}
