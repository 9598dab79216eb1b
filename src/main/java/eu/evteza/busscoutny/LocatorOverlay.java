/*
 * Shows stop and pin markers on the map and turns touches on them into actions. Touch events pass
 * through onTouchEvent, which handles dragging a new pin and detecting scrolls, then hands the
 * rest to a GestureDetector and the base overlay. Taps reach onTap(int), which either opens a
 * balloon or acts on the item at once. The markers shown come from items, which createItem and
 * size expose to the base class, so populate() must follow every change to it. Balloon buttons
 * lead to onBalloonTap, the stop menu, or choosing journey start and end points on the
 * TransportLocator.
 */
package eu.evteza.busscoutny;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.util.ArrayList;

class LocatorOverlay extends MapItemOverlay {
	final TransportLocator locator;
	/**
	 * True from startPinPlacement until the finger lifts. While it is set, moves drag the pin
	 * view, and the lift inserts or moves a stored pin.
	 */
	boolean placingPin = false;
	private MapStopOverlayItem newPin = null;
	AnimationSet dropAnimation = new AnimationSet(true);
	/**
	 * Markers actually on the map; allItems holds every item addStops loaded, which can be more
	 * once the limit there is passed.
	 */
	protected ArrayList items = new ArrayList();
	protected ArrayList allItems = new ArrayList();
	MapGestureListener gestureListener = new MapGestureListener(this);
	GestureDetector gestureDetector;
	/**
	 * One-shot flag: onTap(GeoPoint) swallows one tap while it is set, and onTap(int) reads it to
	 * swap the tap behaviour. ACTION_DOWN clears it.
	 */
	protected boolean skipNextTap = false;
	/**
	 * lookupTask is the running search. A search requested meanwhile waits in pendingLookupTask,
	 * where a newer request replaces an older one.
	 */
	protected AsyncTask lookupTask;
	protected AsyncTask pendingLookupTask;
	protected long lastFocusedId = -1;
	protected float downX, downY;
	protected boolean isScrolling = false;
		
	public LocatorOverlay(TransportLocator p, Drawable defaultMarker) {
		super(boundCenter(defaultMarker), p.mapView);
		locator = p;
		gestureDetector = new GestureDetector(locator.getApplicationContext(), gestureListener);
		disableCenterOnTap();
		disableBalloon();
		setShowDisclosure(true);
		dropAnimation.addAnimation(AnimationUtils.loadAnimation(locator, R.anim.drag_pin_lift));
		// The drop combines the lift animation with a slide from the pin offset back to zero, run
		// for the same length so that both end together.
		TranslateAnimation b = new TranslateAnimation(locator.pinOffsetX, 0, locator.pinOffsetY, 0);
		b.setDuration(dropAnimation.getDuration());
		dropAnimation.addAnimation(b);
		// Runs with items still empty, so the base overlay starts with a valid, empty list.
		populate();
	}
	
	/**
	 * Read by the base overlay during populate(); index runs over items, not allItems.
	 */
	protected OverlayItem createItem(int index) {
		return (StopOverlayItem)items.get(index);
	}
	
	public int size() {
		return items.size();
	}
	
	public final void addStops(ArrayList s) {
		// first marks where this call's items start in allItems. Example: with 200 items held,
		// batches adding 40 give 240, so those 40 are shown. A later batch of 20 gives 260, so
		// nothing is shown, and while allItems stays above 255 every later call returns early too.
		int first = allItems.size();
		for (Object b : s) allItems.addAll(((StopBatch)b).itemsByKey.values());
		// too many markers: leave the map without them
		if (allItems.size() > 255) return;
		// Only this call's batches are added: the earlier ones are in items already.
		items.addAll(allItems.subList(first, allItems.size()));
		// Clears the remembered focus before populate() rebuilds the item list.
		setLastFocusedIndex(-1);
		populate();
	}
	
	public void startSearch(int b, int t1, int t0, int n) {
		// Only one LoadStopsTask runs at a time. Exceptions from execute are dropped, which leaves
		// lookupTask set.
		if (lookupTask == null) {
			lookupTask = new LoadStopsTask(this, locator.getApplicationContext(), b, t1, t0, n);
			try {
				lookupTask.execute(new Void[0]);
			} catch (Exception e) {
			}
		}
		else pendingLookupTask = new LoadStopsTask(this, locator.getApplicationContext(), b, t1, t0, n);
	}
	
	public final void addItem(MapStopOverlayItem i, boolean doGeocode, boolean highlight) {
		items.add(i);
		GeoPoint g = i.getPoint();
		int s = g.getLatitudeE6(), l = g.getLongitudeE6();
		// With geocoding on, a progress dialog opens and the highlight flag goes to
		// PinAddressCallback; focusItem is not called here.
		if (doGeocode) {
			locator.showDialog(R.id.DIALOG_SEARHCING_FOR_ADDRESS);
			ReverseGeocodeTask task = new ReverseGeocodeTask();
			task.setCallback(new PinAddressCallback(this, i, highlight));
			task.execute(locator.getApplicationContext(), s, l);
			populate();
		}
		else {
			// populate() runs first so that the new item has an index for onTap(int).
			populate();
			if (highlight) focusItem(i);
		}
	}
	
	public final void startPinPlacement(int x, int y) {
		placingPin = true;
		moveDragPin(x, y);
		locator.pinDragView.startAnimation(dropAnimation);
		locator.pinDragView.setVisibility(View.VISIBLE);
		// stopId -1 marks the pin as not yet stored, so the lift in onTouchEvent inserts a new
		// stop.
		newPin = new MapStopOverlayItem(locator, "L1", -1, null, 51000000, 0, "S", null, false);
	}
	
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		int action = event.getActionMasked();
		// A touchSlop of -1 means it has not been read yet; it is fetched once from the system
		// configuration and kept on the locator.
		if (locator.touchSlop == -1) {
			ViewConfiguration vc = ViewConfiguration.get(locator);
			locator.touchSlop = vc.getScaledTouchSlop();
		}
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Each gesture starts clean: no tap skipping, no scroll, and the down point saved
				// for the slop test.
				skipNextTap = false;
				isScrolling = false;
				downX = event.getX();
				downY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!placingPin && !isScrolling) {
				    final int x = (int)event.getX();
			        final int y = (int)event.getY();
			        // Movement past the slop on either axis marks a scroll; with a slop of 16, a
			        // 20-pixel move in x counts. The break sends the event on to the gesture
			        // detector and the map.
			        if ((Math.abs(x - downX) > locator.touchSlop) || (Math.abs(y - downY) > locator.touchSlop)) {
			        	isScrolling = true;
			        	break;
				    }
				}
				if (placingPin) {
					// Event coordinates are relative to the map, while the drag view is laid out
					// in the map's parent, so the parent's left and top are added. The event is
					// consumed so the map does not pan.
					int left = (((FrameLayout)mapView.getParent()).getLeft()), top = (((FrameLayout)mapView.getParent()).getTop());
					moveDragPin(left + (int)event.getX(), top + (int)event.getY());
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (placingPin) {
					locator.pinDragView.setVisibility(View.GONE);
					placingPin = false;
					skipNextTap = false;
					Projection v = mapView.getProjection();
					// Converts back the point where moveDragPin put the view, taken in map pixels:
					// its left edge and the bottom of its drawable.
					GeoPoint g = v.fromPixels(Math.round(event.getX()) - locator.pinOffsetX, Math.round(event.getY()) - locator.pinOffsetY + locator.pinDragView.getDrawable().getIntrinsicHeight());
					int s = g.getLatitudeE6(), l = g.getLongitudeE6();
					// The key joins L1 with both E6 values; lat 40712000 and lon -74006000 give
					// L140712000-74006000.
					String loc = "L1" + s + l;
					// Called only for its effect, ahead of the static StopDatabase calls.
					StopDatabase.getInstance(locator.getApplicationContext());
					// A negative stopId inserts a new stop with the default name and street and
					// passes it to addFavStop; otherwise the stored stop is moved. Database errors
					// are dropped, so a failed insert leaves stopId at -1 and the marker is still
					// added.
					if (newPin.stopId < 0) {
						try {
							newPin.stopId = StopDatabase.insertStop(loc, locator.getResources().getString(R.string.text_new_pin_name), locator.getResources().getString(R.string.text_new_pin_street), s, l, "S", newPin.type, "", null, null, true);
							StopDatabase.addFavStop(newPin.stopId);
						}
						catch (Exception e) { }
						// Geocoding follows the autoAddresses setting, and the new marker is
						// focused.
						addItem(new MapStopOverlayItem(locator, newPin.type, newPin.stopId, loc, s, l, "S", null, false), locator.autoAddresses, true);
					}
					else {
						try {
							StopDatabase.updateStopLocation(newPin.stopId, s, l, loc);
							StopDatabase.addFavStop(newPin.stopId);
						}
						catch (Exception e) { }
						// A fresh item is built for the new point but keeps the old title and
						// snippet; it is neither geocoded nor focused.
						MapStopOverlayItem o = new MapStopOverlayItem(locator, newPin.type, newPin.stopId, loc, s, l, "S", null, false);
						o.snippet = newPin.snippet;
						o.title = newPin.title;
						addItem(o, false, false);
					}
					return true;
				}
				break;
		}
		// Short-circuits: when the detector consumes the event, as it does for
		// MapGestureListener.onDoubleTap, the base overlay never sees it.
		return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event, mapView);
	}
	
	private void moveDragPin(int x, int y) {
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)locator.pinDragView.getLayoutParams();
		// The view's top-left is set so that the pin offset point lies under (x, y).
		p.setMargins(x - locator.pinOffsetX, y - locator.pinOffsetY, 0, 0);
		locator.pinDragView.setLayoutParams(p);
	}
	
	public boolean onTap(GeoPoint p, MapView mapView) {
		if (skipNextTap) {
			skipNextTap = false;
			return true;
		}
		// An open balloon closes on any map tap; the base class then finds the hit item, if there
		// is one.
		dismissBalloon();
		return super.onTap(p, mapView);
	}
	
	protected final boolean focusItem(MapStopOverlayItem d) {
		int index = items.indexOf(d);
		// Falls back to the first item with the same stopId, so a different object for the same
		// stop can still be focused. If nothing is found, it returns true without acting.
		if (index < 0) for (int i = 0, n = items.size(); i < n; i++) if (((MapStopOverlayItem)items.get(i)).stopId == d.stopId) {
			index = i;
			break;
		}
		if (index >= 0) {
			return onTap(index);
		}
		return true;
	}
	
	protected boolean onTap(int index) {
		if (index < items.size()) {
			MapStopOverlayItem item = (MapStopOverlayItem)items.get(index);
			// The flag inverts the setting: with mapTapChoice 0, a normal tap opens the balloon
			// and a flagged tap acts at once; any other value swaps the two.
			if (locator.mapTapChoice == 0 && skipNextTap || locator.mapTapChoice != 0 && !skipNextTap) {
				onBalloonTap((StopOverlayItem)item);
				return true;
			}
			// The balloon is lifted by the marker's height above its point; a marker with bounds
			// top -15 gives an offset of 15. The disclosure button shows only for expanded items.
			setBalloonYOffset(-item.getMarker(0).getBounds().top);
			setShowDisclosure(item.expanded);
			return super.onTap(index);
		}
		return false;
	}
	
	protected final boolean onBalloonTap(StopOverlayItem item) {
		// In mode 4, a tap fills whichever journey end is being chosen, checking from before to,
		// then clears that flag and refreshes its label. With neither end being chosen, it shows
		// details.
		if (locator.mode == 4) {
			dismissBalloon();
			if (locator.fromSelecting) {
				locator.fromPoint = new OffsetItem(locator, (MapStopOverlayItem)item, true);
				locator.fromSelecting = false;
				locator.updateFromLabel();
				locator.onScrollStopped();
			}
			else if (locator.toSelecting) {
				locator.toPoint = new OffsetItem(locator, (MapStopOverlayItem)item, false);
				locator.toSelecting = false;
				locator.updateToLabel();
				locator.onScrollStopped();
			}
			else showItemDetails(item);
		}
		else if (locator.mode == 3) {
			// In mode 3, the stop id goes back in the return intent and the activity is left
			// through onBackPressed on the UI thread.
			locator.mapReturnIntent.putExtra("eu.evteza.STOP_ID", item.stopId);
			locator.runOnUiThread(new BackPressRunnable(this));
		}
		else showItemDetails(item);
		return true;
	}
	
	protected final void showItemDetails(StopOverlayItem item) {
		// Single stops and group names with that prefix skip the child lookup.
		if (!item.isGroupType() || item.stopName.startsWith("940GZZLU")) item.onReset();
		else {
			try {
				StopDatabase.getInstance(locator.getApplicationContext());
				Cursor c = StopDatabase.getStopsByParent(item.stopId);
				// A group with no children resets like a single stop, one child opens its
				// departures directly, and more children open a list dialog.
				switch (c.getCount()) {
					case 0:
						c.close();
						item.onReset();
						break;
					case 1:
						c.moveToPosition(0);
						locator.openDepartures(c.getInt(0), c.getString(5), c.getString(1), c.getString(2), null);
						c.close();
						break;
					default:
						// The cursor stays open for the adapter and the click listener;
						// CursorCloseListener closes it when the dialog is dismissed.
						Dialog dialog = new AlertDialog.Builder(locator)
							.setAdapter(new StopCursorAdapter(locator, c), new CursorItemClickListener(this, c))
							.create();
						dialog.setOnDismissListener(new CursorCloseListener(this, c));
						dialog.show();
						break;
				}
			}
			catch (Exception e) {
				// Failures are only logged; String.valueOf turns a null message into text.
				Log.d("TransportLocator", String.valueOf(e.getMessage()));
			}
		}
	}
	
	protected final boolean onDisclosureClick(final int index, final StopOverlayItem item) {
		// Pins, whose type starts with L, get the pin choices and all other items the stop
		// choices; a null item shows nothing.
		if (item != null) new AlertDialog.Builder(locator)
			.setTitle(item.getTitle())
			.setItems(locator.getResources().getStringArray(item.type.charAt(0) == 'L' ? R.array.pinDetailChoices : R.array.stopDetailChoices), new StopMenuListener(this, item, index))
			.show();
		return true;
	}

	protected final boolean onFromHereClick(StopOverlayItem item) {
		locator.showPinBox();
		dismissBalloon();
		locator.fromSelecting = true;
		locator.selectStop((MapStopOverlayItem)item, true);
		// The panel opens only if it is hidden. Before its first layout its height is 0, so 250 is
		// used instead; a height of 180 gives a margin of -180 and a 180-pixel slide.
		if (locator.journeyPanel.getVisibility() != View.VISIBLE) {
			JourneyPlanViewer.showModeIcons(locator, locator.findViewById(R.id.journeySpecInner), locator.journeyOptions);
			locator.journeyPanel.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams r = (RelativeLayout.LayoutParams)locator.journeySpecLayout.getLayoutParams();
			int h = locator.journeyPanel.getHeight();
			r.topMargin = h == 0 ? -250 : -h;
			locator.journeySpecLayout.setLayoutParams(r);
			locator.slideOpenPanel(-r.topMargin);
		}
		return true;
	}
	
	protected final boolean onToHereClick(StopOverlayItem item) {
		locator.showPinBox();
		dismissBalloon();
		// Same steps as onFromHereClick, but for the journey end.
		locator.toSelecting = true;
		locator.selectStop((MapStopOverlayItem)item, true);
		if (locator.journeyPanel.getVisibility() != View.VISIBLE) {
			JourneyPlanViewer.showModeIcons(locator, locator.findViewById(R.id.journeySpecInner), locator.journeyOptions);
			locator.journeyPanel.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams r = (RelativeLayout.LayoutParams)locator.journeySpecLayout.getLayoutParams();
			int h = locator.journeyPanel.getHeight();
			r.topMargin = h == 0 ? -250 : -h;
			locator.journeySpecLayout.setLayoutParams(r);
			locator.slideOpenPanel(-r.topMargin);
		}
		return true;
	}
	
	protected final boolean onGetDeparturesClick(StopOverlayItem item) {
		// Acts like a balloon tap, so the mode rules of onBalloonTap apply.
		onBalloonTap(item);
		return true;
	}
		
	final void resetSelection() {
		// -1 means no item is focused.
		setLastFocusedIndex(-1);
	}

	final void onScrollStopped() {
		// The overlays are about to be cleared, so the balloon view is taken off the map first.
		dismissBalloon();
	}

	final void onMenuDismissed(StopOverlayItem item) {
		// The balloon of an edited item is shown again with its reloaded text.
		if (focusedItem == item) setFocusedItem(item);
		// Redraws the map so that marker changes appear.
		locator.mapView.invalidate();
	}

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow pass draws nothing, so markers appear without shadows.
		if (!shadow) super.draw(canvas, mapView, false);
	}
}
