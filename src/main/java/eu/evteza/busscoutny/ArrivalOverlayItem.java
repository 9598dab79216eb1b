/*
 * A map stop marker that carries the timed calls a route makes at that stop and shows them in its
 * balloon. RouteOverlay owns each item. addCall appends an ArrivalCall, which the caller then
 * fills in. getSnippet turns the calls into HTML headings, using the owner's selected time, its
 * index and its display flags.
 */
package eu.evteza.busscoutny;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.List;

final class ArrivalOverlayItem extends MapStopOverlayItem {
	final RouteOverlay owner;
	List calls;

	public ArrivalOverlayItem(RouteOverlay p, String ptype, String pname, int pid, int plat, int plon, String praw, String rawTag) {
		super(p.locator, ptype, pid, pname, plat, plon, praw, rawTag, true);
		owner = p;
		calls = new ArrayList();
	}
	
	final ArrivalCall addCall() {
		ArrivalCall c = new ArrivalCall(this);
		calls.add(c);
		return c;
	}
	
	public final Drawable getMarker(int stateBitset) {
		Drawable d;
		// Mode 5 draws a white dot, and dot_white1 is used once the shorter visible span is 30000
		// or less in E6 units. The item whose stopId equals routeId gets the current-bus marker.
		// Both sets of bounds centre the drawable on the point.
		if (owner.locator.mode == 5) {
			int zoom = Math.min(owner.locator.mapView.getLatitudeSpan(), owner.locator.mapView.getLongitudeSpan());
			d = owner.locator.getResources().getDrawable(zoom > 30000 ? R.drawable.dot_white0 : R.drawable.dot_white1);
			int hw = d.getIntrinsicWidth(), hh = d.getIntrinsicHeight();
			d.setBounds(-hw / 2, -hh / 2, hw / 2, hh / 2);
		}
		else if (stopId == owner.routeId) {
			d = owner.locator.getResources().getDrawable(R.drawable.marker_bus_curr);
			int hw = d.getIntrinsicWidth(), hh = d.getIntrinsicHeight();
			d.setBounds(-hw / 2, -hh / 2, hw / 2, hh / 2);
		}
		else d = super.getMarker(stateBitset);
		return d;
	}
	
	public final String getSnippet() {
		StringBuilder q = new StringBuilder();
		if (!owner.showWholeRoute) {
			String single = super.getSnippet();
			if (single != null) q.append(single);
		}
		// Times are listed only when a selected time exists and there is exactly one segment;
		// otherwise only the plain snippet is returned.
		if (owner.selectedTime == null || owner.segments.size() != 1) return q.toString();
		Time out = new Time();
		String zone = out.timezone;
		int i = 0;
		for (Object it : calls) {
			i++;
			ArrivalCall a = (ArrivalCall)it;
			out.set(owner.selectedTime);
			out.switchTimezone(zone);
			// Each time is the selected time plus offset and delay, normalized so that overflowing
			// seconds roll into minutes and hours: 10:00:00 with offset 600 and delay 90 gives
			// 10:11:30, shown as 10:11.
			out.second += a.offsetSeconds + a.delaySeconds;
			out.normalize(true);
			String pre = calls.size() > 1 ? "Call " + i + ": " : "";
			// Calls whose scheduledTime is at or before selectedIndex are reported as past; the
			// delay is still added to their time.
			if (a.scheduledTime <= owner.selectedIndex) {
				if (a.hasArrived) q.append("<h2>" + pre + "Arrived at ").append(out.format("%H:%M")).append("</h2>");
				else q.append("<h2>" + pre + "Departed at ").append(out.format("%H:%M")).append("</h2>");
			}
			else if (a.isDeparting) q.append("<h2>" + pre + "Expected to depart at ").append(out.format("%H:%M")).append("</h2>");
			else q.append("<h2>" + pre + "Expected to arrive at ").append(out.format("%H:%M")).append("</h2>");
			if (owner.showWholeRoute) {
				// The delay is in whole minutes and goes after the heading: 90 s gives (1 min
				// late), 150 s gives (2 mins late), and anything under 60 s gives (on time).
				if (a.delaySeconds >= 60) q.append(new StringBuilder(" (").append(a.delaySeconds / 60).append(a.delaySeconds >= 120 ? " mins" : " min").append(" late)").toString());
				else q.append(" (on time)");
			}
		}
		return q.toString();
	}

	public final Spanned getSnippetSpanned() {
		return Html.fromHtml(getSnippet());
	}
	
	public final boolean isClickable() {
		return owner.locator.mode != 1;
	}
}
