/*
 * Half-second translation that moves a view 150 pixels up from where it is.
 */
package eu.evteza.busscoutny;

import android.view.animation.TranslateAnimation;

final class SlideOutAnimation extends TranslateAnimation {
	final TransportLocator locator;

	SlideOutAnimation(TransportLocator locator) {
		super(0, 0, 0, -150);
		this.locator = locator;

		setDuration(500);
	}
}
