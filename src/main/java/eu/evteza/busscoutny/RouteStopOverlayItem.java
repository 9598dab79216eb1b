/*
 * Map item for one stop on a route drawn by a RouteOverlay. It carries the arrival and departure
 * times, line, platform, notice and a link to the next stop, and builds its balloon text as HTML
 * from them. The constructor picks the title and snippet from heading and subheading, getSnippet
 * rebuilds the HTML on every call and getSnippetSpanned renders it. Balloon taps are refused, and
 * onReset opens departures through the locator when the stop type allows it.
 */
package eu.evteza.busscoutny;

import android.text.Html;
import android.text.Spanned;
import android.text.format.Time;
import android.view.View;
import android.widget.Toast;

/**
 * An object that describes data of an overlay item for the map to describe a bus stop
 * on a public transport route.
 */
final class RouteStopOverlayItem extends MapStopOverlayItem {
	/** Time it will arrive and depart as an RFC 3339 string */
	String arrivalTime, departureTime;
	/** Line name, platform and destination notice */
	String lineName, platform, notice;
	/** Sequence number and pointer to next stop */
	int stopSequence;
	/**
	 * A null nextStop makes getSnippet show "At destination" and onReset pass no destination.
	 */
	RouteStopOverlayItem nextStop;
	/** Service number index to computed service information strings */
	int serviceIndex;
	/** Reference back to parent RouteOverlay object */
	final RouteOverlay route;
	
	/**
	 * Main constructor for a stop overlay item in a route overlay.
	 */
	public RouteStopOverlayItem(RouteOverlay r, String name, int _id, String type, int latE6, int lonE6, String smsCode, String zoneString, String arr, String dep, String line, String p, int seq, String destNotice, RouteStopOverlayItem next, int index, String heading, String subheading) {
		super(r.locator, name, _id, type, latE6, lonE6, smsCode, zoneString, false);
		route = r;
		this.arrivalTime = arr;
		this.departureTime = dep;
		lineName = line;
		platform = p;
		stopSequence = seq;
		notice = destNotice;
		nextStop = next;
		serviceIndex = index;
		this.title = heading;
		// With no usable heading, or the generic "All Services", the two are swapped so the
		// subheading is shown as the title.
		if (this.title != null && this.title.length() != 0 && this.title.equals("All Services") == false)
			this.snippet = subheading;
		else {
			// Example: heading "All Services" with subheading "Stop X" gives title "Stop X" and
			// snippet "All Services".
			this.title = subheading;
			this.snippet = heading;
		}
	}
	
	/**
	 * Computes the snippet text for this stop position.
	 */
	@Override
	public final String getSnippet() {
		StringBuilder sb = new StringBuilder();
		Time t = new Time();
		// A fresh Time holds the device time zone, so arrival and departure show in local time.
		// Unparsable times are left out.
		String dtz = t.timezone;
		if (arrivalTime != null)
			try {
				t.parse3339(arrivalTime);
				t.switchTimezone(dtz);
				// Example: an arrival that falls at 14:05 local time appends "<h2>Arr:14:05</h2>".
				sb.append("<h2>Arr:").append(t.format("%H:%M")).append("</h2>");
			} catch (Exception e) {
				// ignore
			}
		if (departureTime != null)
			try {
				t.parse3339(departureTime);
				t.switchTimezone(dtz);
				sb.append("<h2>Dep:").append(t.format("%H:%M")).append("</h2>");
			} catch (Exception e) {
				// ignore
			}
		// Format arguments are line, sequence, next stop title and platform, in that order.
		// serviceIndex must have an entry in serviceFormatIndex. A null nextStop shows "At
		// destination".
		if (nextStop != null)
			sb.append(String.format(route.locator.getResources().getString(JourneyPlanViewer.modeLabelRes[JourneyPlanViewer.modeIconMap.get(serviceIndex)]), lineName, stopSequence, nextStop.getTitle(), platform));
		else
			sb.append("At destination");
		// A null or empty notice adds nothing; otherwise it goes on a new line in red.
		if (notice != null && notice.length() > 0)
			sb.append("<br><font color=\"red\">").append(notice).append("</font>");
		return sb.toString();
	}

	/**
	 * Computes the spanned snippet text for this stop position.
	 */
	@Override
	public final Spanned getSnippetSpanned() {
		// getSnippet is run afresh here, so the rendered text tracks the current times and next
		// stop.
		return Html.fromHtml(getSnippet());
	}

	/**
	 * Balloon taps are not handled and the item is not clickable.
	 */
	@Override
	public final boolean onBalloonTap(View v) {
		return false;
	}

	@Override
	public final boolean isClickable() {
		return false;
	}

	/**
	 * Opens the departures for this stop where they are available.
	 */
	@Override
	protected final void onReset() {
		// Departures open only for standard types. GRLS also needs rdisEnabled, otherwise the
		// disclaimer dialog shows, and it passes the next stop as destination only when that name
		// starts with 910. Non-standard types starting with L do nothing.
		if (isStandardType()) {
			if (type.equals("GRLS")) {
				if (route.locator.rdisEnabled == false)
					route.locator.showDialog(R.id.DIALOG_DISCLAIMER);
				else {
					String dest = null;
					if (nextStop != null && nextStop.stopName.startsWith("910"))
						dest = nextStop.stopName;
					route.locator.openDepartures(stopId, type, getTitle(), getSnippet(), dest);
				}
			} else
				route.locator.openDepartures(stopId, type, getTitle(), getSnippet(), null);
		} else if (type.startsWith("L") == false)
			Toast.makeText(route.locator, R.string.text_departures_not_available, Toast.LENGTH_SHORT).show();
	}

	@Override
	public final boolean isStandardType() {
		// A service index of 97 or above makes the item non-standard, including the 100 given to
		// gap stops in RouteOverlay.
		return serviceIndex < 97 && super.isStandardType();
	}
}
