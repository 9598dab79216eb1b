/*
 * Map overlay of stop items that shows one shared balloon above the tapped or focused item. Its
 * optional buttons report back through the protected on...Click hooks. onTap and setFocusedItem
 * both record the item in focusedItem and tappedIndex, which the balloon listeners read, and then
 * call showBalloon. showBalloon builds the balloon on first use, dismisses balloons of other such
 * overlays on the map, and anchors this one to the item's point.
 */
package eu.evteza.busscoutny;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.List;

public abstract class MapItemOverlay extends ItemizedOverlay {
    private MapView mapView;
    private BalloonView balloon;
    private View balloonLayout;
    private int balloonYOffset;
    int tappedIndex;
    StopOverlayItem focusedItem;
    private boolean balloonDisabled = true;
    private boolean showDisclosure = false;
    private boolean centerOnTap = true;
    final MapController mapController;
    /**
     * Created in the static initializer, so it binds to the Looper of the thread that first loads
     * this class, which must have one.
     */
    private static Handler handler;
    private static Runnable tapResetTask;
    static boolean tapPending;

    // Clears the pending-tap flag
    static boolean access$200() {
        tapPending = false;
        return false;
    }

    /**
     * Returns this overlay's own focusedItem rather than the ItemizedOverlay focus, so it is null
     * after dismissBalloon.
     */
    public OverlayItem getFocus() {
        return (OverlayItem) focusedItem;
    }

    @Override
    public void setFocus(OverlayItem item) {
        // Routed through setFocusedItem so outside focus changes also sync tappedIndex and show or
        // dismiss the balloon; a non-StopOverlayItem throws ClassCastException.
        setFocusedItem((StopOverlayItem) item);
    }

    static {
        handler = new Handler();
        tapResetTask = new TapResetRunnable();
    }

    public MapItemOverlay(Drawable pin, MapView map) {
        super(pin);
        mapView = map;
        balloonYOffset = 0;
        mapController = mapView.getController();
    }

    public final void setBalloonYOffset(int y) {
        balloonYOffset = y;
    }

    /**
     * The click hooks do nothing and return false here; subclasses override them, and the Balloon
     * listeners call them with focusedItem at click time.
     */
    protected boolean onBalloonTap(StopOverlayItem stopoverlayitem)
    {
        return false;
    }

    protected boolean onDisclosureClick(int i, StopOverlayItem stopoverlayitem)
    {
        return false;
    }

    protected boolean onGetDeparturesClick(StopOverlayItem stopoverlayitem)
    {
        return false;
    }

    protected boolean onToHereClick(StopOverlayItem stopoverlayitem)
    {
        return false;
    }

    protected boolean onFromHereClick(StopOverlayItem stopoverlayitem)
    {
        return false;
    }

    protected boolean onTap(int i) {
        // Set up to Reset the "tapped flag"
        handler.removeCallbacks(tapResetTask);
        tapPending = true;
        // Because any earlier post was removed just before, repeated taps restart the 300 ms delay
        // instead of stacking tasks.
        handler.postDelayed(tapResetTask, 300L);
        // Set up the item that was tapped for later use
		tappedIndex = i;
		// createItem must return a StopOverlayItem, or this cast fails.
		focusedItem = (StopOverlayItem) createItem(i);
		// Set the last focused index in the ItemizedOverlay code
		super.setLastFocusedIndex(i);
		// Show the balloon and center the map if enabled
		showBalloon();
		if (centerOnTap) {
			mapController.animateTo(focusedItem.getPoint());
		}
		return true;
    }

    /**
     * Unlike dismissBalloon, this keeps focusedItem, and it does nothing when no item is focused.
     */
    public final void hideBalloon() {
        if (focusedItem != null) {
            if (balloon != null) {
                balloon.setVisibility(View.GONE);
            }
        }
    }

    public final void dismissBalloon() {
		if ((balloon != null) && (balloon.getVisibility() == android.view.View.VISIBLE)) {
			balloon.setVisibility(View.GONE);
		}
		focusedItem = null;
    }

    public final void setFocusedItem(StopOverlayItem item) {
        super.setFocus(item);
		// Read after super.setFocus so tappedIndex matches the index ItemizedOverlay just recorded
		// for the item.
		tappedIndex = getLastFocusedIndex();
		focusedItem = item;
		if (focusedItem == null) {
		    dismissBalloon();
		} else {
		    showBalloon();
		}
    }

    private boolean showBalloon() {
        // Ends false when this call created the balloon and added it to the map, and true when an
        // existing one was moved.
        boolean movedToExisting = true;
		// On the first invocation make sure the view is set up but invisible
		if (balloon == null) {
			Context context = mapView.getContext();
			int bottomOffset = balloonYOffset;
			balloon = new BalloonView(context);
			balloonLayout = balloon.findViewById(R.id.balloon_inner_layout);
			balloonLayout.setOnTouchListener(new BalloonTouchListener(this));
			// showDisclosure is read only at creation, so calling setShowDisclosure after the
			// first balloon changes nothing.
			if (showDisclosure) {
				// Set up the disclosure button if defined
				View disclosureButton = balloon.findViewById(R.id.balloon_disclosure);
				if (disclosureButton != null) {
					disclosureButton.setVisibility(View.VISIBLE);
					disclosureButton.setOnClickListener(new BalloonDisclosureListener(this));
				}
				// Set up the "Get Departures" button if defined
				View getDeparturesButton = balloon.findViewById(R.id.balloon_get_departures);
				if (getDeparturesButton != null) {
					getDeparturesButton.setVisibility(View.VISIBLE);
					getDeparturesButton.setOnClickListener(new BalloonDeparturesListener(this));
				}
				// Set up the "To here" button if defined
				View toHereButton = balloon.findViewById(R.id.balloon_to_here);
				if (toHereButton != null) {
					toHereButton.setVisibility(View.VISIBLE);
					toHereButton.setOnClickListener(new BalloonToHereListener(this));
				}
				// Set up the "From here" button if defined
				View fromHereButton = balloon.findViewById(R.id.balloon_from_here);
				if (fromHereButton != null) {
					fromHereButton.setVisibility(View.VISIBLE);
					fromHereButton.setOnClickListener(new BalloonFromHereListener(this));
				}
			} else {
				// Hide the disclosure button if there is one
				View disclosureButton = balloon.findViewById(R.id.balloon_disclosure);
				if (disclosureButton != null) {
					disclosureButton.setVisibility(View.INVISIBLE);
				}
			}
			movedToExisting = false;
		}
		balloon.setVisibility(View.GONE);
		// Hide balloons of other MapItemOverlays that may be currently displayed
		List listOfOverlays = mapView.getOverlays();
		if (listOfOverlays.size() > 1) {
			for (Object listItem : listOfOverlays) {
				if (listItem instanceof MapItemOverlay && listItem != this) {
					((MapItemOverlay)listItem).dismissBalloon();
				}
			}
		}
		// Set up the balloon with the data from the item that was tapped 
		// Align the balloon so that the pin will appear at the bottom of the balloon
		if (focusedItem != null) {
			balloon.setData(focusedItem);
		}
		// Both callers reach this only with a non-null focusedItem, which this dereference needs.
		GeoPoint point = focusedItem.getPoint();
		MapView.LayoutParams params = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, point,
				MapView.LayoutParams.BOTTOM_CENTER);
		// BOTTOM_CENTER with MODE_MAP pins the balloon's bottom middle to the item's point so it
		// pans with the map, and the balloonYOffset bottom padding lifts it above the marker.
		params.mode = MapView.LayoutParams.MODE_MAP;
		balloon.setVisibility(View.VISIBLE);
		balloon.setPadding(10, 0, 10, balloonYOffset);
		// A new balloon has no parent yet, so it is added; an existing one only gets the new
		// anchor.
		if (movedToExisting)
			balloon.setLayoutParams(params);
		else
			mapView.addView(balloon, params);
        return movedToExisting;
	}

	public final void disableBalloon() {
		this.balloonDisabled = true;
	}

	public final void setShowDisclosure(boolean setting) {
		this.showDisclosure = setting;
	}

	public final void disableCenterOnTap() {
		this.centerOnTap = false;
	}

}
