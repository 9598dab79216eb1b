/*
 * Builds the balloon's view tree once from balloon_overlay and keeps its text and routes views.
 * setData then refills them for each tapped item, and the item decides what is visible.
 */
package eu.evteza.busscoutny;

import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The balloon shown above a tapped map item: its title, its snippet (or the route icons the item
 * draws itself) and the departures, from-here, to-here and disclosure buttons.
 */
final class BalloonView extends FrameLayout {
	private final TextView title;
	private final TextView snippet;
	private final View routes;

	BalloonView(Context context) {
		super(context);
		// attachToRoot is true, so the layout's views become children of this FrameLayout and the
		// findViewById calls below can reach them.
		LayoutInflater.from(context).inflate(R.layout.balloon_overlay, this, true);
		title = (TextView) findViewById(R.id.balloon_item_title);
		snippet = (TextView) findViewById(R.id.balloon_item_snippet);
		routes = findViewById(R.id.balloon_item_routes);
	}

	final void setData(StopOverlayItem item) {
		title.setText(item.getTitle());
		Spanned text = item.getSnippetSpanned();
		if (text != null) {
			snippet.setText(text);
			snippet.setVisibility(VISIBLE);
		} else {
			snippet.setVisibility(GONE);
		}
		// onBalloonTap is asked to fill the routes view, and the container is shown only when it
		// reports the tap as handled.
		routes.setVisibility(item.onBalloonTap(routes) ? VISIBLE : GONE);
		// Items that cannot be a journey end offer no from-here or to-here buttons.
		for (int id : new int[] {R.id.balloon_from_here, R.id.balloon_to_here}) {
			View button = findViewById(id);
			// A button is shown only when a click listener is already set on it, so listeners must
			// be attached before setData runs.
			button.setVisibility(item.isClickable() && button.hasOnClickListeners() ? VISIBLE : GONE);
		}
	}
}
