package eu.evteza.busscoutny;

import android.view.animation.TranslateAnimation;

final class SlideAnimation2 extends TranslateAnimation {
	final TransportLocator locator;

	SlideAnimation2(TransportLocator locator, float toYDelta) {
		// Vertical slide by toYDelta pixels over 500 ms; negative values move up.
		super(0, 0, 0, toYDelta);
		this.locator = locator;
		setDuration(500);
	}
}
