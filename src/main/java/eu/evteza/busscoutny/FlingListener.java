/*
 * Turns a fast rightward fling during a SortableListView drag into a selection: it stops the drag,
 * reports the dragged position to the list's item-selected listener, then resets the views.
 */
package eu.evteza.busscoutny;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;

final class FlingListener extends GestureDetector.SimpleOnGestureListener {

	final SortableListView listView;

	FlingListener(SortableListView listView) {
		super();
		this.listView = listView;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean handled = false;
		if (listView.dragView != null) {
			if (velocityX > 1000f) {
				Rect r = listView.tempRect;
				listView.dragView.getDrawingRect(r);
				// fast fling to the right, released near the right edge
				if (e2.getX() > r.right * 2 / 3) {
					listView.stopDragging();
					listView.itemSelectedListener.onItemSelected(listView.dragPosition);
					listView.resetViews();
				}
			}
			// Any fling while a drag view exists reports handled, whether or not it selected.
			handled = true;
		}
		return handled;
	}
}
