/*
 * Vertical-only TranslateAnimation for the map screen with a fixed duration. x stays 0 at both
 * ends.
 */
package eu.evteza.busscoutny;

import android.view.animation.TranslateAnimation;

final class MapSlideAnimation extends TranslateAnimation {
	final TransportLocator locator;

	MapSlideAnimation(TransportLocator locator, float toYDelta) {
		// Vertical slide by toYDelta pixels over 500 ms; negative values move up.
		super(0, 0, 0, toYDelta);
		this.locator = locator;
		setDuration(500);
	}
}
