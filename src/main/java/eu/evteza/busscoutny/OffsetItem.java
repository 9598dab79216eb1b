/*
 * Non-clickable copy of a stop item at the same point, with type "L2" or "L3". Its marker is moved
 * to sit right above the original's marker. The label fields are copied once, while snippets are
 * read from the original on every call.
 */
package eu.evteza.busscoutny;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Spanned;

final class OffsetItem extends MapStopOverlayItem {
	MapStopOverlayItem original;

	public OffsetItem(TransportLocator locator, MapStopOverlayItem origItem, boolean mine) {
		// call super constructor:
		super(
				locator, // context
				mine ? "L2" : "L3",
				origItem.stopId, // stop id
				origItem.stopName,
				origItem.getPoint().getLatitudeE6(), // latitude
				origItem.getPoint().getLongitudeE6(), // longitude
				null, // title
				null, // snippet
				false
		);
		original = origItem;

		// copy label
		this.title = origItem.title;
		this.snippet = origItem.snippet;
		this.heading = origItem.heading;
		this.detail = origItem.detail;

		Rect origBox = origItem.getMarker(0).getBounds();
		Drawable newMarker = getMarker(0);
		Rect boundbox = newMarker.getBounds();
		// Move the marker up so its bottom meets the original's top and its height is kept. With
		// bounds from -40 to 0 and an original top of -40, the new box runs from -80 to -40.
		newMarker.setBounds(
				boundbox.left,
				boundbox.top + origBox.top - boundbox.bottom,
				boundbox.right,
				origBox.top
		);

		setMarker(newMarker);
	}

	@Override
	public final boolean isClickable() {
		return false;
	}

	public final void refreshMarker() {
		// Re-resolve and reapply the marker for this item's type, then repeat the constructor's
		// upward shift against the original's current bounds.
		markerResId = StopOverlayItem.resolveMarker(type, null, null, true);
		applyMarker(locator);

		Rect origBox = original.getMarker(0).getBounds();
		Drawable newMarker = getMarker(0);
		Rect boundbox = newMarker.getBounds();
		newMarker.setBounds(
				boundbox.left,
				boundbox.top + origBox.top - boundbox.bottom,
				boundbox.right,
				origBox.top
		);

		setMarker(newMarker);
	}

	@Override
	public final String getSnippet() {
		return original.getSnippet();
	}

	@Override
	public final Spanned getSnippetSpanned() {
		return original.getSnippetSpanned();
	}
}
