/*
 * Translate animation that moves a view from 150 pixels above its place down to it over 500 ms.
 */
package eu.evteza.busscoutny;

import android.view.animation.TranslateAnimation;

final class SlideInAnimation extends TranslateAnimation {
	
	final TransportLocator locator;
	
	SlideInAnimation(TransportLocator locator) {
		super(0.0f, 0.0f, -150.0f, 0.0f);
		this.locator = locator;
		setDuration(500);
	}
}
