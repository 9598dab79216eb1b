/*
 * A route stop drawn as a small green dot centred on its point. It has stopId -1 and expanded set
 * to false, so LocatorOverlay.onTap hides the disclosure button. Like ArrivalOverlayItem, it
 * reports itself unclickable in mode 1.
 */
package eu.evteza.busscoutny;

import android.graphics.drawable.Drawable;

final class StopDotItem extends MapStopOverlayItem {
	final RouteOverlay route;
	
	public StopDotItem(RouteOverlay p, String ptype, String praw, int plat, int plon, String pcode) {
		super(p.locator, ptype, -1, praw, plat, plon, pcode, null, true);
		route = p;
		expanded = false;
	}
	
	public final Drawable getMarker(int stateBitset) {
		Drawable d = route.locator.getResources().getDrawable(R.drawable.marker_stop_dot_green);
		int hw = d.getIntrinsicWidth(), hh = d.getIntrinsicHeight();
		d.setBounds(-hw / 2, -hh / 2, hw / 2, hh / 2);
		return d;
	}
	
	public final boolean isClickable() {
		return route.locator.mode != 1;
	}
}
