/*
 * Drags run through touch handling. onInterceptTouchEvent claims a DOWN on a row's icon and calls
 * startDragging, which draws the row into a translucent ImageView on the view overlay and hides
 * the real row. onTouchEvent then moves that image with the finger and tracks the row underneath
 * it. UP or CANCEL removes the image and shows every row again, and only UP reports the move. A
 * non-null dragView is the shared sign that a drag is active; stopDragging and resetViews are not
 * private, so a drag can also be ended from outside this class.
 */
package eu.evteza.busscoutny;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * A list whose rows can be dragged by their icon (R.id.stopImage) to a new position, reported to
 * the item-moved listener, or flung to the right while dragged, reported to the item-selected
 * listener (see FlingListener). Without an item-moved listener it behaves as a plain ListView.
 * Positions are adapter positions.
 */
public class SortableListView extends ListView {

	/** Floating copy of the dragged row, null when no drag is in progress. */
	ImageView dragView;
	/** Row under the finger. */
	int dragPosition;
	/** Row the drag started from. */
	int srcPosition;
	final Rect tempRect = new Rect();
	OnItemMovedListener itemMovedListener;
	eu.evteza.busscoutny.OnItemSelectedListener itemSelectedListener;
	private GestureDetector gestureDetector;
	/** Distance from the top of the dragged row to the finger. */
	private int dragOffset;

	public SortableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setItemMovedListener(OnItemMovedListener listener) {
		itemMovedListener = listener;
	}

	public void setItemSelectedListener(eu.evteza.busscoutny.OnItemSelectedListener listener) {
		itemSelectedListener = listener;
		// The fling detector exists only while an item-selected listener is set; clearing the
		// listener drops it.
		gestureDetector = listener != null ? new GestureDetector(getContext(), new FlingListener(this)) : null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (itemMovedListener != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);
			if (position != INVALID_POSITION) {
				// Child views are indexed from the first visible row, so the adapter position is
				// offset by getFirstVisiblePosition.
				View row = getChildAt(position - getFirstVisiblePosition());
				View handle = row.findViewById(R.id.stopImage);
				// Only a touch on the row's icon starts a drag; other touches fall through.
				if (handle != null && x < row.getLeft() + handle.getRight()) {
					startDragging(row, position, y);
					return true;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragView == null) {
			return super.onTouchEvent(ev);
		}
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(ev);
		}
		// A fling may have ended the drag inside the detector.
		if (dragView != null) {
			int y = (int) ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// offsetTopAndBottom takes a delta. Example: finger at 300, offset 20, image top
				// 250 gives a shift of 30, so the top lands at 280.
				dragView.offsetTopAndBottom(y - dragOffset - dragView.getTop());
				int position = pointToPosition((int) ev.getX(), y);
				// A finger between rows or past the list keeps the last valid target.
				if (position != INVALID_POSITION) {
					dragPosition = position;
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				stopDragging();
				// CANCEL ends the drag without reporting a move.
				if (ev.getAction() == MotionEvent.ACTION_UP && itemMovedListener != null) {
					itemMovedListener.onItemMoved(srcPosition, dragPosition);
				}
				resetViews();
				break;
			}
		}
		// Every event is consumed while a drag is active.
		return true;
	}

	private void startDragging(View row, int position, int y) {
		// Math.max keeps the bitmap at least 1x1, since createBitmap rejects a zero width or
		// height.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(row.getWidth(), 1), Math.max(row.getHeight(), 1), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(bitmap));
		dragView = new ImageView(getContext());
		dragView.setImageBitmap(bitmap);
		dragView.setAlpha(0.7f);
		// The overlay does not lay out its views, so the image is measured and placed on the row's
		// exact bounds here.
		dragView.measure(MeasureSpec.makeMeasureSpec(row.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(row.getHeight(), MeasureSpec.EXACTLY));
		dragView.layout(row.getLeft(), row.getTop(), row.getRight(), row.getBottom());
		getOverlay().add(dragView);
		// The finger's offset inside the row keeps the image from jumping to the touch point on
		// the first move.
		dragOffset = y - row.getTop();
		srcPosition = position;
		dragPosition = position;
		// The hidden row leaves a gap until resetViews shows it again.
		row.setVisibility(View.INVISIBLE);
	}

	/** Removes the floating row. */
	void stopDragging() {
		if (dragView != null) {
			getOverlay().remove(dragView);
			dragView = null;
		}
	}

	/** Shows every row again after a drag. */
	void resetViews() {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(View.VISIBLE);
		}
		requestLayout();
	}
}
