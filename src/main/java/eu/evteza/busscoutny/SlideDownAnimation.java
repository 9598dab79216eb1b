/*
 * A 200 ms translation that brings a view from 150 pixels above back to its place.
 */
package eu.evteza.busscoutny;

import android.view.animation.TranslateAnimation;

final class SlideDownAnimation extends TranslateAnimation
{
	final JourneyPlanViewer activity;

	SlideDownAnimation(JourneyPlanViewer parent)
	{
		super(0.0f, 0.0f, -150.0f, 0.0f);
		this.activity = parent;
		setDuration(200);
	}
}
