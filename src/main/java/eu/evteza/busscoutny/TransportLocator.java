/*
 * Shows transport stops, service routes and planned itineraries on a map, with a journey planner
 * panel that slides down over it and whose from and to ends come from searches, stop picks,
 * dragged pins or the device location. onNewIntent reads the intent action, picks a numeric mode
 * and rebuilds the map's overlay list. onResume then finds the first LocatorOverlay, sets the
 * panel and pin box visibility for that mode, and asks every LocatorOverlay to search the visible
 * area through onScrollStopped. Before another screen starts, pushState saves the overlays,
 * centre, zoom, mode, panel flag and title into ten-slot arrays indexed by the static
 * stackPointer, and an ACTION_POP intent restores the top slot. Location fixes, address lookups
 * and journey plans run as tasks or overlay callbacks that report back through the listener
 * interfaces implemented here, and onCreateDialog builds each dialog from its id.
 */
package eu.evteza.busscoutny;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TransportLocator extends ActionBarMapActivity implements DatePickerDialog.OnDateSetListener,
		TimePickerDialog.OnTimeSetListener, View.OnTouchListener, JourneyPlanCallback, ScrollStopListener,
		TimeChangeListener, CompletionCallback {

	static final String[] positionColumns = {"rowid", "LatE6", "LngE6", "Bearing", "Type", "Ind", "Atco"};

	public static final String[] descColumns = {"Desc1", "Desc2"};

	/**
	 * Columns loadStop asks StopDatabase.getStopById for; loadStop finds each column by name with
	 * getColumnIndex, so their order is free, but every name it reads has to be listed here.
	 */
	public static final String[] stopColumns = {"rowid", "Atco", "Desc1", "Desc2", "LatE6", "LngE6", "Type", "Bearing", "Ind"};

	/**
	 * The map view's own overlay list, taken in onCreate, so clearing it or adding to it changes
	 * what the map draws; onNewIntent, pushState and restoreOverlays all rebuild it in place.
	 */
	List overlays;

	MapController mapController;

	String title;

	LocationOverlay myLocationOverlay;

	/**
	 * Timer started by startLocationSearch; when it ends, onComplete stops the search, reports the
	 * result and sets this back to null.
	 */
	DelayedCallbackTask locationTask;

	/**
	 * Read from the groupStops preference in onStart; when it is false groupedTypes is set to
	 * null.
	 */
	boolean groupStops;

	List groupedTypes;

	/**
	 * Stop type codes allowed on the map, rebuilt in onStart from the access preferences; the
	 * codes L1, L2 and L3 are added whatever the preferences say.
	 */
	List stopTypes;

	List stopListener;

	ViewGroup journeyPanel;

	ViewGroup journeySpecLayout;

	View modeButton;

	View fromButton;

	View toButton;

	ImageView pinDragView;

	ImageView pinBoxView;

	/**
	 * Start of the planned journey; null means no start chosen yet, and the getPlansButton click
	 * refuses to plan unless both ends are set.
	 */
	OffsetItem fromPoint;

	OffsetItem toPoint;

	ProgressDialog searchingDialog;

	AdManager adManager = AdManager.getInstance();

	String adType = "NONE";

	/**
	 * Parsed from the mapTapChoice preference in onStart; if the string does not parse, the
	 * earlier value is kept.
	 */
	int mapTapChoice = 0;

	boolean showStopFilter = true;

	Handler handler = new ProgressHandler(this);

	/**
	 * Set in onCreate to half the pin drawable's width plus 0.375 of the screen density in dpi;
	 * for example a 48 pixel wide drawable at 240 dpi gives 24 + 90 = 114.
	 */
	int pinOffsetX = 0;

	int pinOffsetY = 0;

	protected int touchSlop = -1;

	protected int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();

	protected int longPressTimeout = ViewConfiguration.getLongPressTimeout();

	/**
	 * Says the next chosen stop or address fills the from end; set by tapping the from button,
	 * read by selectStop, handleUri and the ACTION_POP branch of onNewIntent.
	 */
	boolean fromSelecting = false;

	boolean toSelecting = false;

	/**
	 * Bit flags of planner options, replaced in onStart by the jpOptions preference; bit 0 follows
	 * the toDepart toggle, and the whole value goes to showModeIcons and to JourneyPlanTask except
	 * in mode 5, which sends 3 instead.
	 */
	int journeyOptions = 1023;

	/**
	 * Departure time sent with each plan request; the plan button moves it to now when it lies in
	 * the past, and resetJourney sets it to now.
	 */
	Time departingTime = new Time();

	Time nowTime = new Time();

	/**
	 * Index into the itMaxChangesChoices resource array used when a plan is requested, so it has
	 * to stay below that array's length; replaced from the maxChanges preference in onStart.
	 */
	int maxChangesIndex = 2;

	/**
	 * Index into itMaxWalkTimeChoices, replaced from the maxWalkTime preference in onStart.
	 */
	int maxWalkIndex = 1;

	/**
	 * Index into itWalkSpeedChoiceValues, replaced from the walkSpeed preference in onStart.
	 */
	int walkSpeedIndex = 1;

	long pendingLocationId = -1;

	TranslateAnimation openAnimation = new SlideInAnimation(this);

	TranslateAnimation closeAnimation = new SlideOutAnimation(this);

	FrameLayout mapviewContainer = null;

	ScrollCatcherMapView mapView = null;

	JourneyPlanTask journeyTask;

	boolean autoDownload = false;

	Runnable locationFoundCallback = new CancelSearchRunnable(this);

	Runnable locationRetryCallback = new LocationUpdateRunnable(this);

	boolean autoAddresses = true;

	boolean pointCentered = false;

	boolean preferArrows = false;

	boolean zoomStreet = true;

	int launchChoice = 0;

	/**
	 * Tracking choice saved as TRACK_INT; stopLocationUpdates acts on -1, 0 and 1, and onResume
	 * starts listening again for any value of 0 or more.
	 */
	int trackInterval = -1;

	/**
	 * Date in RFC 3339 form set by onTimeChanged for bundle 1; openDepartures passes it on once
	 * and then sets it back to null.
	 */
	String dateString = null;

	/**
	 * 0 makes both picker dialogs the platform date and time pickers; any other value uses
	 * JourneyTimePickerDialog for both.
	 */
	int useCustomPicker = 0;

	boolean rdisEnabled = false;

	/**
	 * Ten slots of saved map screens, all indexed by stackPointer: pushState writes a slot and the
	 * ACTION_POP intent reads it back and clears it.
	 */
	ArrayList overlayStack[] = new ArrayList[10];

	int latStack[] = new int[10];

	int lngStack[] = new int[10];

	int zoomStack[] = new int[10];

	int modeStack[] = new int[10];

	private boolean journeyOpenStack[] = new boolean[10];

	String titleStack[] = new String[10];

	/**
	 * Static, so every instance of this activity in the process shares one stack depth; it is also
	 * saved as STACK_PTR and clamped to zero or more in onCreate, since onBackPressed can
	 * decrement it below zero.
	 */
	protected static int stackPointer = 0;

	/**
	 * Screen mode chosen by onNewIntent: 0 or 4 for ACTION_STOPS, 1 for ACTION_ROUTE, 2 for
	 * ACTION_JRNY, 3 for ACTION_CHOOSE and 5 for ACTION_TUBE; onResume and the menu code branch on
	 * it.
	 */
	int mode = 0;

	boolean journeyPanelOpen = false;

	Intent mapReturnIntent = null;

	/**
	 * onTimeChanged calls set on this for bundle 1, so it has to hold a Time before such a
	 * callback arrives.
	 */
	Time chosenTime = null;

	/**
	 * Stop whose details wait to be shown; handleUri and the ACTION_POP branch set it, and
	 * onTimeChanged for bundle 1 hands it to the first LocatorOverlay and clears it.
	 */
	MapStopOverlayItem pendingStop = null;

	private final int defaultSpan = 2000;

	/**
	 * Set in onCreate to the larger of the screen's pixel width and height.
	 */
	int screenSpan = defaultSpan;

	/**
	 * True from the mode button's ACTION_DOWN until ACTION_UP; while true onTouch sends events
	 * from any view to the drag branch.
	 */
	boolean dragging = false;

	/**
	 * Raw screen Y the drag is measured from; onTouch shifts it by the panel's visible height when
	 * the panel was already showing, so the drag continues from the panel's current edge.
	 */
	private int dragStartY;

	/**
	 * Message, direct link and mobile link taken from a three-message tdlnk reply in
	 * onPlanFetched; mobileRoute being set adds the neutral button to the no-itineraries dialog.
	 */
	private String noRouteMessage = null;

	String mobileRoute = null;

	String directRoute = null;

	/**
	 * First LocatorOverlay in the overlay list, found again on each onResume; while it is null,
	 * pin box touches and createStopAtPoint add nothing to the map.
	 */
	LocatorOverlay routeOverlay = null;

	String authTagFrom;

	/**
	 * Tag passed to JourneyPlanTask, chosen in onResume from the road free status the way
	 * authTagFrom is chosen from the ad free status.
	 */
	private String authTag;

	/**
	 * Center on the last known location, or start a search if it is missing or
	 * stale.
	 */
	private void goToMyLocation() {
		Location location = myLocationOverlay.getLastLocation();
		if (location == null) {
			startLocationSearch();
		} else if (location.getTime() < System.currentTimeMillis() - 60000L) {
			startLocationSearch();
		} else {
			GeoPoint retrievedLocation = myLocationOverlay.getLastPoint();
			if (retrievedLocation != null) {
				// With the planner open, or in mode 4, the fix becomes a journey end through
				// onLocationReceived instead of only moving the map.
				if (journeyPanelOpen || mode == 4) {
					onLocationReceived(myLocationOverlay.getLastLocation());
				} else {
					mapController.animateTo(retrievedLocation);
				}
			}
		}
	}

	/**
	 * Shows the searching dialog, starts locationTask as a time limit, and registers both fix
	 * callbacks before the overlay starts listening, so whichever comes first, a fix or the
	 * timer's onComplete, can end the search.
	 */
	private void startLocationSearch() {
		// Cleared so a later centerOnPoint can mark that the map has moved to a found point.
		pointCentered = false;
		showDialog(R.id.DIALOG_SEARCHING_FOR_LOCATION);
		locationTask = new DelayedCallbackTask();
		locationTask.setCallback(this);
		locationTask.execute(0, 30000);
		myLocationOverlay.setOnFirstFix(locationFoundCallback);
		myLocationOverlay.setOnAccurateFix(locationRetryCallback);
		myLocationOverlay.startListening();
	}

	/**
	 * Runs when locationTask finishes; a finishing activity skips the updates and dialogs, but the
	 * task reference is dropped in every case.
	 */
	@Override
	public final void onComplete() {
		if (!isFinishing()) {
			stopLocationUpdates();
			showCurrentLocation();
		}
		locationTask = null;
	}

	/**
	 * Same freshness rules as goToMyLocation, but a missing or stale fix is reported with a dialog
	 * instead of starting another search.
	 */
	final void showCurrentLocation() {
		Location location = myLocationOverlay.getLastLocation();
		if (location == null) {
			showDialog(R.id.DIALOG_NO_LOCATION);
		} else if (location.getTime() < System.currentTimeMillis() - 60000L) {
			showDialog(R.id.DIALOG_OLD_LOCATION);
		} else {
			if (journeyPanelOpen || mode == 4) {
				onLocationReceived(location);
			} else {
				centerOnPoint(myLocationOverlay.getLastPoint());
			}
		}
	}

	/**
	 * Stop first fix and subsequent accurate fixes, unregister the call back and
	 * stop the dialog.
	 */
	final void stopLocationUpdates() {
		myLocationOverlay.setOnFirstFix(null);
		myLocationOverlay.stopListening();
		// -1 stops all updates; 0 keeps listening with the retry callback for accurate fixes; 1
		// keeps listening with no accurate-fix callback; any other value leaves listening stopped
		// and the accurate-fix callback as it was.
		switch (trackInterval) {
		case -1:
			myLocationOverlay.setOnAccurateFix(null);
			break;
		case 0:
			myLocationOverlay.setOnAccurateFix(locationRetryCallback);
			myLocationOverlay.startListening();
			break;
		case 1:
			myLocationOverlay.setOnAccurateFix(null);
			myLocationOverlay.startListening();
			break;
		}
		// Any exception from removeDialog is ignored, so this can run when the searching dialog
		// was never shown.
		try {
			removeDialog(R.id.DIALOG_SEARCHING_FOR_LOCATION);
		} catch (Exception e1) {
		}
	}

	/**
	 * Jumps straight to a point that is more than two screen spans away and animates to a nearer
	 * one, then zooms to a 4000 by 4000 microdegree span; for example with a latitude span of
	 * 10000, a latitude gap of 25000 exceeds 20000 and uses setCenter. With no map centre yet it
	 * only sets the centre, without zooming.
	 */
	final void centerOnPoint(GeoPoint retrievedLocation) {
		pointCentered = true;
		GeoPoint myLocation = mapView.getMapCenter();
		if (retrievedLocation != null && myLocation != null) {
			int latDiff = retrievedLocation.getLatitudeE6() - myLocation.getLatitudeE6();
			if (latDiff < 0)
				latDiff = -latDiff;
			int lonDiff = retrievedLocation.getLongitudeE6() - myLocation.getLongitudeE6();
			if (lonDiff < 0)
				lonDiff = -lonDiff;
			int mapLatSpan = mapView.getLatitudeSpan();
			int mapLonSpan = mapView.getLongitudeSpan();
			if (latDiff > 2 * mapLatSpan || lonDiff > 2 * mapLonSpan) {
				mapController.setCenter(retrievedLocation);
			} else {
				// Scroll to the new location.
				mapController.animateTo(retrievedLocation);
			}
			mapController.zoomToSpan(4000, 4000);
		} else if (retrievedLocation != null) {
			mapController.setCenter(retrievedLocation);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.map_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Read from preferences on every menu preparation, default true, so the refresh label
		// follows the setting without waiting for onResume.
		boolean autoDownload = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getBoolean("autoDownload", true);
		if (autoDownload) {
			menu.findItem(R.id.menu_refresh).setTitle(
					getResources().getString(R.string.menu_refresh));
		} else {
			menu.findItem(R.id.menu_refresh).setTitle(
					getResources().getString(R.string.menu_get_stops));
		}
		// The planner options item replaces the launch item only while the panel is open and the
		// mode is not 5.
		if (journeyPanelOpen && mode != 5) {
			menu.findItem(R.id.menu_pt_options).setVisible(true);
			menu.findItem(R.id.menu_launch_planner).setVisible(false);
		} else {
			menu.findItem(R.id.menu_pt_options).setVisible(false);
			menu.findItem(R.id.menu_launch_planner).setVisible(true);
		}
		if (mode == 5) {
			menu.findItem(R.id.menu_tube_map).setVisible(false);
			menu.findItem(R.id.menu_refresh).setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	final void updateFromLabel() {
		Button from = (Button) findViewById(R.id.fromText);
		if (fromPoint != null) {
			from.setText(fromPoint.getTitle());
		} else {
			from.setText(R.string.text_jrny_from);
		}
	}

	/**
	 * Matches the from and to points by identity with the item they were made from, so a copy of
	 * the same stop does not count.
	 */
	final void updateStopLabel(MapStopOverlayItem item) {
		// The from and to points copy the title of the stop they stand over.
		if (fromPoint != null && fromPoint.original == item) {
			fromPoint.title = item.title;
		}
		if (toPoint != null && toPoint.original == item) {
			toPoint.title = item.title;
		}
		updateFromLabel();
		updateToLabel();
		mapView.invalidate();
	}

	final void updateToLabel() {
		Button to = (Button) findViewById(R.id.toText);
		if (toPoint != null) {
			to.setText(toPoint.getTitle());
		} else {
			to.setText(R.string.text_jrny_to);
		}
	}

	/**
	 * The date button shows the today text when both times give the same date-only RFC 3339
	 * string, otherwise a day and short month such as 05 Mar; both buttons turn red when departure
	 * is one minute away or less.
	 */
	private void updateTimeButtons() {
		nowTime.setToNow();
		Button date = (Button) findViewById(R.id.date);
		if (nowTime.format3339(true).equals(departingTime.format3339(true))) {
			date.setText(R.string.text_today);
		} else {
			date.setText(departingTime.format("%d %b"));
		}
		Button time = (Button) findViewById(R.id.time);
		time.setText(departingTime.format("%H:%M"));
		// Millisecond difference divided by 60000 drops the remainder, so a departure 90 seconds
		// ahead gives 1 and still shows red, and any past time gives 0 or less.
		int diffMins = Long
				.valueOf((departingTime.toMillis(false) - nowTime.toMillis(false)) / 60000)
				.intValue();
		if (diffMins <= 1) {
			date.setTextColor(getResources().getColor(R.color.red));
			time.setTextColor(getResources().getColor(R.color.red));

		} else {
			date.setTextColor(getResources().getColor(R.color.black));
			time.setTextColor(getResources().getColor(R.color.black));
		}
	}

	/**
	 * Called when a time has been picked. Bundle 0 sets the departure time;
	 * bundle 1 sets the date passed on to the departures list and shows the
	 * details of any pending stop.
	 *
	 * @param aTime    The picked time.
	 * @param bundleId Which time is being set.
	 */
	@Override
	public final void onTimeChanged(Time aTime, int bundleId) {
		switch (bundleId) {
		case 0:
			departingTime.set(aTime);
			updateTimeButtons();
			break;
		case 1:
			chosenTime.set(aTime);
			dateString = chosenTime.format3339(false);
			if (pendingStop != null) {
				Overlay overlay;
				// Only the first LocatorOverlay in the list shows the stop; if there is none,
				// pendingStop is kept for a later try.
				for (Iterator iter2 = overlays.iterator(); iter2.hasNext(); ) {
					overlay = (Overlay) iter2.next();
					if ((Object) overlay instanceof LocatorOverlay) {
						((LocatorOverlay) (Object) overlay).showItemDetails(pendingStop);
						pendingStop = null;
						break;
					}
				}
			}
			break;
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Only the date fields change, so the chosen hour and minute are kept.
		departingTime.year = year;
		departingTime.month = monthOfYear;
		departingTime.monthDay = dayOfMonth;
		updateTimeButtons();
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		departingTime.hour = hourOfDay;
		departingTime.minute = minute;
		updateTimeButtons();
	}

	/**
	 * Takes the from and to pins off the route overlay and hands it an empty stop list, then
	 * clears both ends, updates the labels and sets the departure back to now.
	 */
	private void resetJourney() {
		if (routeOverlay != null && routeOverlay.items != null) {
			if (fromPoint != null) {
				routeOverlay.items.remove(fromPoint);
			}
			if (toPoint != null) {
				routeOverlay.items.remove(toPoint);
			}
			routeOverlay.addStops(new ArrayList());
		}
		mapView.invalidate();
		fromPoint = null;
		toPoint = null;
		updateFromLabel();
		updateToLabel();
		departingTime.setToNow();
		updateTimeButtons();
	}

	@Override
	public boolean onSearchRequested() {
		((SearchManager) getSystemService(SEARCH_SERVICE)).startSearch(
				" ", true, getComponentName(), null, false);
		return true;
	}

	/**
	 * Click handler for the planner panel's buttons, dispatched by view id.
	 */
	public void onViewClick(View view) {
		if (view.getId() == R.id.reset) {

			resetJourney();

		} else if (view.getId() == R.id.swapFromToButton) {

			// Swapping also swaps marker types, so the new start takes the L2 marker and the new
			// end the L3 marker before each is redrawn.
			OffsetItem tmp = fromPoint;
			fromPoint = toPoint;
			if (fromPoint != null) {
				fromPoint.type = "L2";
				fromPoint.refreshMarker();
			}
			toPoint = tmp;
			if (toPoint != null) {
				toPoint.type = "L3";
				toPoint.refreshMarker();
			}
			updateFromLabel();
			updateToLabel();
			mapView.invalidate();

		} else if (view.getId() == R.id.fromText) {

			// The flags tell selectStop, handleUri and onNewIntent which end the search result
			// fills.
			fromSelecting = true;
			toSelecting = false;
			onSearchRequested();

		} else if (view.getId() == R.id.toText) {

			fromSelecting = false;
			toSelecting = true;
			onSearchRequested();

		} else if (view.getId() == R.id.getPlansButton) {

			if (fromPoint == null || toPoint == null) {
				showDialog(R.id.DIALOG_MISSING_SPEC);
			} else {
				nowTime.setToNow();
				// A departure time already in the past is moved to now before sending, and the
				// buttons are updated to match.
				if (departingTime.before(nowTime)) {
					// Reset to current date/time before sending off.
					departingTime.setToNow();
					updateTimeButtons();
				}
				// Plan journey from pinned points.
				showDialog(R.id.DIALOG_FETCHING_ITINERARIES);
				journeyTask = new JourneyPlanTask();
				journeyTask.setListener(this);
				// Mode 5 sends 3 in place of journeyOptions; the three index fields become strings
				// from their resource arrays, and the result comes back through onPlanFetched.
				journeyTask.execute(getApplicationContext(), authTag, fromPoint, toPoint, mode != 5 ?
								journeyOptions : 3, departingTime,
						getResources().getStringArray(R.array.itMaxWalkTimeChoices)[maxWalkIndex],
						getResources().getStringArray(R.array.itMaxChangesChoices)[maxChangesIndex],
						getResources().getStringArray(R.array.itWalkSpeedChoiceValues)[walkSpeedIndex]);
			}

		} else if (view.getId() == R.id.toDepart) {

			if (((ToggleButton) view).isChecked()) {
				// Bit 0 of journeyOptions follows this toggle's checked state; the other bits are
				// left alone.
				journeyOptions |= 1;
			} else {
				journeyOptions &= ~1;
			}

		} else if (view.getId() == R.id.time) {

			showDialog(R.id.DIALOG_TIME_PICKER);

		} else if (view.getId() == R.id.date) {

			showDialog(R.id.DIALOG_DATE_PICKER);

		} else if (view.getId() == R.id.options || view.getId() == R.id.mobOptions) {

			// Saved first so an ACTION_POP intent can bring this map screen back after the options
			// screen.
			pushState();
			startActivity(new Intent(this, TransportOptionsManager.class));
		}
	}

	/**
	 * Animates the panel down by barHeight from its current place and marks it open at once,
	 * before the animation ends.
	 */
	final void slideOpenPanel(final int barHeight) {
		int duration = 500;
		openAnimation = new TranslateAnimation(0, 0, 0, barHeight);
		openAnimation.setDuration(duration);
		openAnimation.setAnimationListener(new AnimationEndResetListener(this));
		journeySpecLayout.startAnimation(openAnimation);
		journeyPanelOpen = true;
	}

	/**
	 * Puts the map container against the parent's top with a top margin of minus the mode button's
	 * height, then animates the panel up by barHeight and marks it closed.
	 */
	private void slideClosePanel(final int barHeight) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mapviewContainer.getLayoutParams();
		params.topMargin = -modeButton.getHeight();
		params.addRule(RelativeLayout.BELOW, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mapviewContainer.setLayoutParams(params);
		mapviewContainer.invalidate();
		closeAnimation = new MapSlideAnimation(this, -barHeight);
		closeAnimation.setAnimationListener(new HideSearchBarListener(this));
		journeySpecLayout.startAnimation(closeAnimation);
		journeyPanelOpen = false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true only for item ids handled below, so other items are reported as not
		// handled.
		boolean rc = false;
		switch (item.getItemId()) {

		case R.id.menu_pt_options:
			pushState();
			startActivity(new Intent(this, TransportOptionsManager.class));
			rc = true;
			break;
		case R.id.menu_locationSearch:
			onSearchRequested();
			rc = true;
			break;
		case R.id.menu_refresh:
			// If the visible area is small enough, remove its stops so they are fetched again.
			int latSpan = mapView.getLatitudeSpan();
			int lonSpan = mapView.getLongitudeSpan();
			// A span of 0 means the map has no size yet, and spans above 300000 microdegrees are
			// skipped. For example a centre latitude of 51500000 with a span of 200000 deletes
			// stops from 51400000 to 51600000; onScrollStopped then asks the overlays to search
			// again.
			if (latSpan <= 300000 && lonSpan <= 300000
					&& latSpan != 0 && lonSpan != 0) {
				GeoPoint mapCentre = mapView.getMapCenter();
				int minLat = mapCentre.getLatitudeE6() - latSpan / 2;
				int minLon = mapCentre.getLongitudeE6() - lonSpan / 2;
				try {
					StopDatabase.getInstance(getApplicationContext()).deleteStopsInArea(minLat, minLon, minLat + latSpan, minLon + lonSpan);
				} catch (Exception e) {
				}
				onScrollStopped();
			}
			rc = true;
			break;
		case R.id.menu_gotoMyLocation:
			goToMyLocation();
			rc = true;
			break;
		case R.id.menu_trackMyLocation:
			showDialog(R.id.DIALOG_SELECT_TRACK_ME_INTERVAL);
			rc = true;
			break;
		case R.id.menu_launch_my_journeys:
			pushState();
			startActivity(new Intent(getApplicationContext(), JourneyListViewer.class));
			rc = true;
			break;
		case R.id.menu_launch_planner:
			// An unmeasured panel height of 0 falls back to a 250 pixel margin, so the panel
			// starts above the screen and slides down by that amount.
			if (journeyPanel.getVisibility() != View.VISIBLE) {
				JourneyPlanViewer.showModeIcons(this,
						findViewById(R.id.journeySpecInner),
						journeyOptions);
				journeyPanel.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) journeySpecLayout
						.getLayoutParams();
				int JourneyPanelHeight = journeyPanel.getHeight();
				params.topMargin = JourneyPanelHeight == 0 ? -250
						: -JourneyPanelHeight;
				journeySpecLayout.setLayoutParams(params);
				slideOpenPanel(-params.topMargin);
				showPinBox();
			} else {
				// Closing also resets the journey through hidePinBox.
				hidePinBox();
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) journeyPanel
						.getLayoutParams();
				slideClosePanel(params.topMargin + journeyPanel.getHeight());
			}
			rc = true;
			break;
		case R.id.menu_tube_status:
			pushState();
			startActivity(new Intent(getApplicationContext(), TubeStatusViewer.class));
			rc = true;
			break;
		case R.id.menu_launch_preferences:
			pushState();
			startActivity(new Intent(getApplicationContext(), Preferences.class));
			rc = true;
			break;
		case R.id.menu_launch_my_places:
			pushState();
			startActivity(new Intent(getApplicationContext(), FavouritesListViewer.class));
			rc = true;
			break;
		case R.id.menu_launch_history:
			pushState();
			startActivity(new Intent(getApplicationContext(), RecentStopsViewer.class));
			rc = true;
			break;
		case R.id.menu_tube_map:
			pushState();
			// Opens the tube map screen with a fixed set of extras and stop id -1, the same extras
			// a route screen reads.
			Intent i = new Intent();
			i.putExtra("eu.evteza.STOP_ID", -1);
			i.putExtra("eu.evteza.SERVICE", "Tube");
			i.putExtra("eu.evteza.OPERATOR", "LUG");
			i.putExtra("eu.evteza.DEST", "");
			i.putExtra("eu.evteza.SCHD", "01-01-2013");
			i.putExtra("eu.evteza.LIVE", "01-01-2013");
			i.putExtra("eu.evteza.USELIVE", false);
			i.putExtra("eu.evteza.VERIFIED", false);
			i.putExtra("eu.evteza.JRNY", "");
			i.setClass(this, TubeMapActivity.class);
			i.setAction("ACTION_TUBE");
			startActivity(i);
			rc = true;
			break;

		}
		return rc;
	}

	final void showPinBox() {
		pinBoxView.setVisibility(View.VISIBLE);
		pinBoxView.setOnTouchListener(this);
	}

	/**
	 * Resets the journey first; the pin box stays visible when the always_show_pin_box resource is
	 * true.
	 */
	private void hidePinBox() {
		resetJourney();
		if (!getResources().getBoolean(R.bool.always_show_pin_box)) {
			pinBoxView.setVisibility(View.GONE);
			pinBoxView.setOnTouchListener(null);
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// LocatorState carries this instance's state across a configuration change; onCreate takes
		// it back with getLastNonConfigurationInstance.
		return new LocatorState(this, this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putStringArray("TITLE_STK", titleStack);
		outState.putString("TITLE", title);
		outState.putIntArray("ZOOM_STK", zoomStack);
		outState.putIntArray("MODE_STK", modeStack);
		outState.putIntArray("LAT_STK", latStack);
		outState.putIntArray("LNG_STK", lngStack);
		outState.putInt("STACK_PTR", stackPointer);
		outState.putInt("TRACK_INT", trackInterval);
		outState.putInt("MODE", mode);
		outState.putBoolean("JPV", journeyPanelOpen);
		// Journey ends are saved only as stop ids; onCreate reloads them with loadStop, so an end
		// whose stop is gone from the database is lost.
		if (fromPoint != null) {
			outState.putInt("FROM", fromPoint.stopId);
		}
		if (toPoint != null) {
			outState.putInt("TO", toPoint.stopId);
		}
		outState.putLong("DEPARTING", departingTime.toMillis(true));
		// Only the slots below stackPointer are saved, one key each, OVERLAYS_STK0 upwards.
		for (int s = 0; s < stackPointer; s++) {
			outState.putParcelableArrayList("OVERLAYS_STK" + s, overlayStack[s]);
		}
		// collectOverlayState also makes every LocatorOverlay search its area again as it walks
		// the list.
		outState.putParcelableArrayList("OVERLAYS", collectOverlayState());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_layout);
		mapReturnIntent = new Intent(this, MapManager.class);
		mapReturnIntent.setAction("ACTION_MAP_RETURN");
		// onBackPressed can leave the shared stack depth at -1, so it is raised back to 0 here.
		stackPointer = Math.max(stackPointer, 0);
		journeySpecLayout = (ViewGroup) findViewById(R.id.journeySpec);
		journeyPanel = (ViewGroup) findViewById(R.id.journeySpecInner);
		modeButton = findViewById(R.id.jpModeButton);
		modeButton.setOnTouchListener(this);
		fromButton = (Button) findViewById(R.id.fromText);
		toButton = (Button) findViewById(R.id.toText);
		pinBoxView = (ImageView) findViewById(R.id.pinBoxView);
		pinBoxView.setOnTouchListener(this);
		pinDragView = (ImageView) findViewById(R.id.pinDragView);
		Drawable pinDrawable = pinDragView.getDrawable();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Pin offsets in pixels, used to place the dragged pin away from the finger.
		pinOffsetX = (int) (pinDrawable.getIntrinsicWidth() / 2 + dm.densityDpi * 0.375);
		pinOffsetY = (int) (pinDrawable.getIntrinsicHeight() / 2 + dm.densityDpi * 0.375);
		touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
		screenSpan = Math.max(dm.widthPixels, dm.heightPixels);
		mapviewContainer = (FrameLayout) findViewById(R.id.mapview_container);
		RelativeLayout.LayoutParams mapParams = (RelativeLayout.LayoutParams) mapviewContainer.getLayoutParams();
		// The map container sits 26 pixels under the bottom of the journey panel until
		// slideClosePanel moves it to the top.
		mapParams.topMargin = -26;
		mapParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
		mapParams.addRule(RelativeLayout.BELOW, R.id.journeySpec);
		mapviewContainer.setLayoutParams(mapParams);
		mapView = (ScrollCatcherMapView) (Object) findViewById(R.id.tranport_locator_view);
		mapView.preLoad();
		mapController = mapView.getController();
		rdisEnabled = sPrefs.getBoolean("rdisacc", false);
		// Route overlays made below, before the first onResume, sign their requests with this tag.
		this.authTagFrom = Preferences.getAdFreeStatus(getApplicationContext(), false) >= 4 ? getString(R.string.authtag_b)
				: getString(R.string.authtag_a);
		overlays = mapView.getOverlays();
		LocatorState state = (LocatorState) getLastNonConfigurationInstance();
		// A retained state from a configuration change is restored and its location overlay
		// pointed at the new map view; otherwise a new location overlay is made.
		if (state != null) {
			state.restore(this);
			if (myLocationOverlay != null) {
				myLocationOverlay.mapView = mapView;
			}
		} else {
			myLocationOverlay = new LocationOverlay(getResources().getDrawable(R.drawable.ic_maps_indicator_current_position_anim), getResources().
					getDrawable(R.drawable.ic_maps_indicator_out_of_date_position_anim), mapView, getApplicationContext());
		}
		if (savedInstanceState != null) {
			StopDatabase.getInstance(getApplicationContext());
			int id = savedInstanceState.getInt("FROM", -1);
			if (id >= 0) {
				MapStopOverlayItem stop = loadStop(id, preferArrows);
				if (stop != null) {
					fromPoint = new OffsetItem(this, stop, true);
				}
			}
			id = savedInstanceState.getInt("TO", -1);
			if (id >= 0) {
				MapStopOverlayItem stop = loadStop(id, preferArrows);
				if (stop != null) {
					toPoint = new OffsetItem(this, stop, false);
				}
			}
			// A missing DEPARTING key gives time 0, which onResume in mode 4 treats as no time
			// set.
			long departing = savedInstanceState.getLong("DEPARTING", 0);
			departingTime.set(departing);
			mode = savedInstanceState.getInt("MODE", mode);
			journeyPanelOpen = savedInstanceState.getBoolean("JPV",
					false);
			trackInterval = savedInstanceState.getInt("TRACK_INT", trackInterval);
			stackPointer = savedInstanceState.getInt("STACK_PTR",
					stackPointer);
			// The saved arrays replace the ten-slot arrays as a whole.
			titleStack = savedInstanceState.getStringArray("TITLE_STK");
			title = savedInstanceState.getString("TITLE");
			setTitle(title);
			modeStack = savedInstanceState.getIntArray("MODE_STK");
			zoomStack = savedInstanceState.getIntArray("ZOOM_STK");
			latStack = savedInstanceState.getIntArray("LAT_STK");
			lngStack = savedInstanceState.getIntArray("LNG_STK");
			for (int s = 0; s < stackPointer; s++) {
				overlayStack[s] = savedInstanceState.getParcelableArrayList("OVERLAYS_STK" + s);
			}
			// Rebuilds the current overlays from the saved list; a bundle restore skips
			// onNewIntent, so the launch intent is not handled again.
			restoreOverlays(savedInstanceState.getParcelableArrayList("OVERLAYS"));
		} else {
			title = getResources().getString(R.string.app_name);
			setTitle(title);
			// A launchChoice of 1 starts a location search at once; an unparsable preference
			// counts as 0.
			int launchChoice;
			try {
				launchChoice = Integer.parseInt(sPrefs.getString("launchChoice",
						String.valueOf(0)));
			} catch (Exception e) {
				Log.d("TransportLocator", "Invalid launch choice string in xml?");
				launchChoice = 0;
			}
			switch (launchChoice) {
			case 1:
				startLocationSearch();
				break;
			}
			mapView.setSatellite(false);
			mapView.setTraffic(false);
			mapView.setBuiltInZoomControls(true);
			int zoomLevel = mapView.getZoomLevel();
			// A zoom below 11 is raised to 11, or to the map's maximum if that is lower; for
			// example a maximum of 21 gives 11.
			if (zoomLevel < 11) {
				zoomLevel = mapView.getMaxZoomLevel();
				mapController.setZoom(zoomLevel >= 11 ? 11 : zoomLevel);
			}
			// On the very first run the map starts at the centre set in resources, and the
			// FirstRun key then marks later runs.
			boolean firstRun = !sPrefs.contains("FirstRun");
			if (firstRun) {
				GeoPoint start = new GeoPoint(getResources().getInteger(R.integer.start_lat), getResources().getInteger(R.integer.start_lng));
				mapController.setCenter(start);
				SharedPreferences.Editor sPrefsEd = sPrefs.edit();
				sPrefsEd.putBoolean("FirstRun", true);
				sPrefsEd.commit();
			}
			// A fresh start handles the launch intent the same way as a later one.
			onNewIntent(getIntent());
		}
	}

	/**
	 * Handles three sources: a touch on the pin box starts pin placement, the mode button starts a
	 * panel drag, and while dragging every event moves or drops the panel. It returns true only
	 * for the drag cases.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean consumed = false;
		if (routeOverlay != null && !routeOverlay.placingPin && view == pinBoxView) {
			// The touch point is moved from the pin box's own coordinates into its parent's by
			// adding the view's left and top.
			routeOverlay.startPinPlacement(
					view.getLeft() + (int) event.getX(),
					view.getTop() + (int) event.getY());
		} else if (view == modeButton && !dragging) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) journeySpecLayout
						.getLayoutParams();
				if (journeyPanel.getVisibility() != View.VISIBLE) {
					JourneyPlanViewer.showModeIcons(this,
							findViewById(R.id.journeySpecInner),
							journeyOptions);
					journeyPanel.setVisibility(View.VISIBLE);
					// A hidden panel is shown far above the screen, at a margin of -500, so the
					// drag pulls it into view.
					params.topMargin = -500;
					journeySpecLayout.setLayoutParams(params);
					journeySpecLayout.invalidate();
					dragStartY = (int) event.getRawY();
				} else {
					params = (RelativeLayout.LayoutParams) journeySpecLayout
							.getLayoutParams();
					// fixedPoint is how much of the panel is showing; taking it off the raw Y
					// makes yDifference start at that height.
					int fixedPoint = params.topMargin + journeyPanel.getHeight();
					dragStartY = (int) event.getRawY() - fixedPoint;
				}
				dragging = true;
				break;
			}
			consumed = true;
		} else if (dragging) {
			int dragCurrentY = (int) event.getRawY();
			int yDifference = dragCurrentY - dragStartY;
			RelativeLayout.LayoutParams params;
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_MOVE:
				params = (RelativeLayout.LayoutParams) journeySpecLayout
						.getLayoutParams();
				int barHeight = journeyPanel.getHeight();
				if (barHeight > 0) {
					// The margin follows the finger but never passes 0; for example barHeight 300
					// and yDifference 120 give -180, and yDifference 500 gives 0.
					params.topMargin = Math.min(yDifference, barHeight) - barHeight;
					journeySpecLayout.setLayoutParams(params);
					journeySpecLayout.invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				dragging = false;
				JourneyPlanViewer.showModeIcons(this,
						findViewById(R.id.journeySpecInner),
						journeyOptions);
				journeyPanel.setVisibility(View.VISIBLE);
				barHeight = journeyPanel.getHeight();
				// Released at half the panel height or less closes it; for example with barHeight
				// 300, yDifference 140 closes and 200 opens.
				if (yDifference <= barHeight / 2) {
					hidePinBox();
					params = (RelativeLayout.LayoutParams) journeySpecLayout
							.getLayoutParams();
					slideClosePanel(params.topMargin + barHeight);
				} else {
					showPinBox();
					params = (RelativeLayout.LayoutParams) journeySpecLayout
							.getLayoutParams();
					slideOpenPanel(-params.topMargin);
				}
				break;
			}
			consumed = true;
		}
		return consumed;
	}

	@Override
	public void onNewIntent(Intent intent) {
		// A VIEW intent carries a location URI; handleUri decides what it points at.
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri uri = intent.getData();
			handleUri(uri);
		} else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			// Asks the search suggestion provider for up to 50 matches for the typed query, and
			// the task shows the result.
			Uri suggestionsUri = Uri.parse("content://"
					+ getString(R.string.search_authority)
					+ "/fv/search_suggest_query?limit=50");
			showDialog(R.id.DIALOG_SEARHCING_FOR_ADDRESS);
			new MapAddressSearchTask(this, suggestionsUri, query).execute();
		} else if ("ACTION_STOPS".equals(intent.getAction())) {
			SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// Mode 4 when the pin box is always shown, else 0; both plain stop screens use the
			// same stop overlay.
			mode = getResources().getBoolean(R.bool.always_show_pin_box) ? 4 : 0;
			journeyPanelOpen = false;
			// With an empty stack, leftover saved slots are cleared from slot 0 up to the first
			// empty one.
			if (stackPointer <= 0) {
				for (int s = 0; s < overlayStack.length; s++) {
					if (overlayStack[s] != null) {
						overlayStack[s] = null;
					} else {
						break;
					}
				}
			}
			title = getResources().getString(R.string.text_tap_a_stop);
			setTitle(title);
			overlays.clear();
			if (myLocationOverlay != null) {
				overlays.add(myLocationOverlay);
			}
			overlays.add(new BusStopOverlay(this,
					getResources().getDrawable(R.drawable.marker_stop_yellow)));
			preferArrows = sPrefs.getBoolean("preferArrows",
					true);
			int launchChoice;
			try {
				launchChoice = Integer.parseInt(sPrefs.getString("launchChoice",
						String.valueOf(0)));
			} catch (Exception e) {
				Log.d("TransportLocator", "Invalid launch choice string in xml?");
				launchChoice = 0;
			}
			switch (launchChoice) {
			case 1:
				startLocationSearch();
				break;
			}
			int zoomLevel = mapView.getMaxZoomLevel();
			// Zooms to 17, or to the map's maximum if that is lower.
			mapController.setZoom(zoomLevel >= 17 ? 17 : zoomLevel);
		} else if ("ACTION_CHOOSE".equals(intent.getAction())) {
			mode = 3;
			journeyPanelOpen = false;
			title = getResources().getString(R.string.title_select_a_pin);
			setTitle(title);
			overlays.clear();
			if (myLocationOverlay != null) {
				overlays.add(myLocationOverlay);
			}
			overlays.add(new BusStopOverlay(this,
					getResources().getDrawable(R.drawable.marker_stop_yellow)));
		} else if ("ACTION_ROUTE".equals(intent.getAction()) || "ACTION_TUBE".equals(intent.getAction())) {
			// ACTION_ROUTE gives mode 1 and ACTION_TUBE mode 5; both draw a route overlay with a
			// clustered stop overlay built from its segments.
			mode = "ACTION_ROUTE".equals(intent.getAction()) ? 1
					: 5;
			journeyPanelOpen = false;
			overlays.clear();
			if (myLocationOverlay != null) {
				overlays.add(myLocationOverlay);
			}
			String service = intent.getStringExtra("eu.evteza.SERVICE");
			String schd = intent.getStringExtra("eu.evteza.SCHD");
			boolean isRail = intent.getBooleanExtra("eu.evteza.ISRAIL", false);
			String dest = intent.getStringExtra("eu.evteza.DEST");
			int eStatus = intent.getIntExtra("eu.evteza.JSTAT", 0);
			// A missing schedule time falls back to the live time extra.
			if (schd == null) {
				schd = intent.getStringExtra("eu.evteza.LIVE");
			}
			if (isRail) {
				Time aTime = new Time();
				String ukNow = aTime.timezone;
				// A schedule string that does not parse is ignored and the title is built from the
				// Time as it stands.
				try {
					aTime.parse3339(schd);
				} catch (Exception e) {
				}
				aTime.switchTimezone(ukNow);
				setTitle(aTime.format("%H:%M") + " to " + dest);
			} else {
				title = String.format(getResources().
						getString(R.string.title_route_map), service);
				setTitle(title);
			}
			RouteOverlay item = new RouteOverlay(this,
					intent.getIntExtra("eu.evteza.STOP_ID", 0),
					service,
					intent.getStringExtra("eu.evteza.OPERATOR"),
					dest,
					schd,
					intent.getStringExtra("eu.evteza.JRNY"),
					intent.getBooleanExtra("eu.evteza.VERIFIED", false),
					isRail,
					eStatus,
					-1);
			overlays.add(item);
			ClusteredOverlay bgOverlay = new ClusteredOverlay(this,
					getResources().getDrawable(R.drawable.marker_stop_yellow));
			bgOverlay.addStops(item.segments);
			overlays.add(bgOverlay);
			if (mode == 5) {
				Resources res = getResources();
				// Move the map display to cover the default displayable area.
				int span = res.getInteger(R.integer.tube_span);
				int latE6 = res.getInteger(R.integer.tube_start_lat);
				int lngE6 = res.getInteger(R.integer.tube_start_lng);
				mapController.animateTo(new GeoPoint(latE6, lngE6));
				// Integer division comes first, so a route latitude range of 80001 gives 20000 * 3
				// = 60000; the second zoomToSpan then sets the span from resources.
				mapController.zoomToSpan((item.maxLatE6 - item.minLatE6) / 4 * 3,
						(item.maxLonE6 - item.minLonE6) / 4 * 3);
				mapController.zoomToSpan(span, span);
			} else {
				mapController.animateTo(item.centerPoint);
				mapController.zoomToSpan(item.maxLatE6 - item.minLatE6,
						item.maxLonE6 - item.minLonE6);
			}
		} else if ("ACTION_JRNY".equals(intent.getAction())) {
			// Mode 2 shows one saved itinerary; its long id is narrowed to an int for
			// RouteOverlay.
			mode = 2;
			journeyPanelOpen = false;
			overlays.clear();
			if (myLocationOverlay != null) {
				overlays.add(myLocationOverlay);
			}
			title = getResources().getString(
					R.string.title_itinerary_viewer);
			setTitle(title);
			RouteOverlay route = new RouteOverlay(this, Long.valueOf(intent.getLongExtra(
					"eu.evteza.ITINERARY", 0)).intValue());
			overlays.add(route);
			ClusteredOverlay bgOverlay = new ClusteredOverlay(this,
					getResources().getDrawable(R.drawable.marker_stop_yellow));
			bgOverlay.addStops(route.segments);
			overlays.add(bgOverlay);
			mapController.animateTo(route.centerPoint);
			mapController.zoomToSpan(route.maxLatE6 - route.minLatE6,
					route.maxLonE6 - route.minLonE6);

		} else if ("ACTION_POP".equals(intent.getAction())) {
			// Restores the top saved screen and clears its title and overlay slot, so the slot can
			// be written again.
			if (stackPointer > 0) {
				stackPointer--;
				overlays.clear();
				if (myLocationOverlay != null) {
					overlays.add(myLocationOverlay);
				}
				GeoPoint centre = new GeoPoint(latStack[stackPointer],
						lngStack[stackPointer]);
				mapController.setCenter(centre);
				mapController.setZoom(zoomStack[stackPointer]);
				mode = modeStack[stackPointer];
				journeyPanelOpen = journeyOpenStack[stackPointer];
				title = titleStack[stackPointer];
				titleStack[stackPointer] = null;
				setTitle(title);
				restoreOverlays(overlayStack[stackPointer]);
				overlayStack[stackPointer] = null;
			}
			SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// A selStop value of -1 means no stop is waiting; it is written back to -1 so the stop
			// is used only once.
			int id = Long.valueOf(sPrefs.getLong("selStop", -1)).intValue();
			if (id >= 0) {
				SharedPreferences.Editor sPrefsEd = sPrefs.edit();
				sPrefsEd.putLong("selStop", -1);
				sPrefsEd.commit();
				StopDatabase.getInstance(getApplicationContext());
				MapStopOverlayItem stop = loadStop(id, preferArrows);
				// A stop no longer in the database is not shown.
				if (stop == null) {
					return;
				}
				// Unless the planner is active and an end is being chosen, the stop is only
				// centred and kept as pending; otherwise it becomes the chosen end.
				if ((!journeyPanelOpen && mode != 4) || (!fromSelecting && !toSelecting)) {
					pendingStop = stop;
					centerOnPoint(stop.getPoint());
				} else {
					selectStop(stop, true);
				}
			}
		}
	}

	/**
	 * Fills whichever end is being chosen with a new item made from the stop. With scroll true the
	 * choice ends; with scroll false the flag stays set, so the next stop replaces this one. The
	 * overlays then search again.
	 */
	final void selectStop(MapStopOverlayItem stop, boolean scroll) {
		if (fromSelecting) {
			fromPoint = new OffsetItem(this, stop, true);
			fromSelecting = !scroll;
			updateFromLabel();
		}
		if (toSelecting) {
			toPoint = new OffsetItem(this, stop, false);
			updateToLabel();
			toSelecting = scroll ? false : true;
		}
		onScrollStopped();
	}

	protected final void onLocationReceived(Location retrievedLocation) {
		// Degrees times a million, cut to int; for example 51.5074 becomes 51507400.
		int latE6 = (int) (retrievedLocation.getLatitude() * 1E06);
		int lngE6 = (int) (retrievedLocation.getLongitude() * 1E06);
		Time aTime = new Time();
		String ukNow = aTime.timezone;
		aTime.set(retrievedLocation.getTime());
		aTime.switchTimezone(ukNow);
		// The key joins L1 with the latitude and longitude digits, so the same point gives the
		// same key.
		String aiv = "L1" + latE6 + lngE6;
		String l1 = getResources().getString(R.string.text_unknown_address);
		String l2 = aTime.format(getResources().getString(R.string.text_your_location));
		MapStopOverlayItem stop = new MapStopOverlayItem(this, "L1", -1,
				aiv, latE6, lngE6, "M", null, false);
		stop.title = l1;
		stop.snippet = l2;
		// The point is saved as a favourite stop; a database error is ignored and the item keeps
		// id -1.
		try {
			StopDatabase.getInstance(getApplicationContext());
			stop.stopId = StopDatabase.insertStop(aiv,
					getResources().getString(R.string.text_unknown_address),
					l2, latE6, lngE6, "F", "L1", "", null, null, true);
			StopDatabase.addFavStop(stop.stopId);
		} catch (Exception e1) {
		}
		centerOnPoint(stop.getPoint());
		// scroll is false here, so the selecting flag stays set until a later pick.
		selectStop(stop, false);
		// The geocode result is handed to GeocodeResultHandler with the same key and item, so it
		// can update that stop's label.
		if (autoAddresses) {
			showDialog(R.id.DIALOG_SEARHCING_FOR_ADDRESS);
			ReverseGeocodeTask geocodeTask = new ReverseGeocodeTask();
			geocodeTask.setCallback(new GeocodeResultHandler(this, aiv, stop));
			geocodeTask.execute(getApplicationContext(), Integer.valueOf(latE6), Integer.valueOf(lngE6));
		}
	}

	/**
	 * Closes the journey panel if it is open, otherwise returns to the map
	 * manager.
	 */
	@Override
	public void onBackPressed() {
		if (journeyPanelOpen) {
			hidePinBox();
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) journeyPanel
					.getLayoutParams();
			slideClosePanel(params.topMargin + journeyPanel.getHeight());
		} else {
			startActivity(mapReturnIntent);
			// The stack depth drops and the activity finishes only when MapManager counts one
			// active map screen or none; otherwise this screen stays after starting the map
			// manager.
			if (MapManager.activeCount <= 1) {
				stackPointer--;
				finish();
			}
		}
	}

	/**
	 * Makes a parcelable list for saving: a BusStopOverlay becomes an empty
	 * ParcelableStopsOverlay, a RouteOverlay its own parcelable, and any other overlay is left
	 * out. Each LocatorOverlay is also asked to search again while the list is walked.
	 */
	private ArrayList collectOverlayState() {
		ArrayList saveList = new ArrayList();
		for (Iterator iter = overlays.iterator(); iter.hasNext(); ) {

			Object overlay = iter.next();

			if (overlay instanceof LocatorOverlay) {
				LocatorOverlay locator = (LocatorOverlay) overlay;
				locator.onScrollStopped();
			}

			if (overlay instanceof BusStopOverlay) {
				ParcelableStopsOverlay pso = new ParcelableStopsOverlay();
				saveList.add(pso);
			}
			if (overlay instanceof RouteOverlay) {
				RouteOverlay ro = (RouteOverlay) overlay;
				saveList.add(ro.toParcelable());
			}
		}

		return saveList;
	}

	private void restoreOverlays(ArrayList restoreList) {

		// A null list, or no overlay list yet, restores nothing.
		if (restoreList != null && overlays != null) {
			for (Iterator iter = restoreList.iterator(); iter.hasNext(); ) {

				Parcelable cachedOverlay = (Parcelable) iter.next();

				if (cachedOverlay != null) {
					if (cachedOverlay instanceof ParcelableStopsOverlay) {
						BusStopOverlay cso = new BusStopOverlay(this, getResources().getDrawable(R.drawable.marker_stop_yellow));
						overlays.add(cso);
					}
					if (cachedOverlay instanceof ParcelableRouteOverlay) {
						ParcelableRouteOverlay pro = (ParcelableRouteOverlay) cachedOverlay;
						RouteOverlay route;
						// A saved operator means a service route and uses the full constructor;
						// without one the id alone makes an itinerary route.
						if (pro.operator != null) {
							route = new RouteOverlay(this,
									pro.id,
									pro.service,
									pro.operator,
									pro.destination,
									pro.schedule,
									pro.journey,
									pro.verified,
									pro.rail,
									pro.status,
									pro.itineraryId);
						} else {
							route = new RouteOverlay(this, pro.id);
						}
						overlays.add(route);
						// The clustered stop overlay is not saved, so it is rebuilt from the
						// restored route's segments.
						ClusteredOverlay bgOverlay = new ClusteredOverlay(this,
								getResources().getDrawable(R.drawable.marker_stop_yellow));
						bgOverlay.addStops(route.segments);
						overlays.add(bgOverlay);
					}
				}
			}
		}
	}

	/**
	 * Saves the current screen into the slot at stackPointer and empties the overlay list. With
	 * all ten slots full nothing is saved and the overlays stay as they are.
	 */
	private void pushState() {
		if (stackPointer < 0) {
			stackPointer = 0;
		}
		if (stackPointer < 10) {
			overlayStack[stackPointer] = collectOverlayState();
			overlays.clear();
			latStack[stackPointer] = mapView.getMapCenter().getLatitudeE6();
			lngStack[stackPointer] = mapView.getMapCenter().getLongitudeE6();
			zoomStack[stackPointer] = mapView.getZoomLevel();
			modeStack[stackPointer] = mode;
			journeyOpenStack[stackPointer] = journeyPanelOpen;
			titleStack[stackPointer] = title;
			stackPointer++;
		}
	}

	public boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		journeyOptions = sPrefs.getInt("jpOptions", journeyOptions);
		maxWalkIndex = sPrefs.getInt("maxWalkTime", maxWalkIndex);
		maxChangesIndex = sPrefs.getInt("maxChanges", maxChangesIndex);
		walkSpeedIndex = sPrefs.getInt("walkSpeed", walkSpeedIndex);
		autoAddresses = sPrefs.getBoolean("autoAddresses",
				true);
		preferArrows = sPrefs.getBoolean("preferArrows",
				false);
		zoomStreet = sPrefs.getBoolean("zoomStreet", true);
		// Picker dialogs are removed below, so the next showDialog builds them again as the type
		// this setting now asks for.
		useCustomPicker = sPrefs.getBoolean("useCustomDatePicker", true) ? 1 : 0;
		try {
			removeDialog(R.id.DIALOG_DATE_PICKER);
		} catch (Exception e) {
		}
		try {
			removeDialog(R.id.DIALOG_TIME_PICKER);
		} catch (Exception e) {
		}
		// An unparsable launchChoice keeps the earlier value.
		try {
			launchChoice =
					Integer.parseInt(sPrefs.getString("launchChoice", String.valueOf(launchChoice)));
		} catch (Exception e) {
			Log.d("TransportLocator", "Invalid pinSavePref string in xml?");
		}
		stopListener = new LineIdList(this);
		this.stopTypes = new ArrayList();
		// Each access preference adds its stop type codes; bus, metro, train and ferry default to
		// on, plane and telecabine to off.
		if (sPrefs.getBoolean("busAccess", true)) {
			stopTypes.add("BCT");
			stopTypes.add("BCT");
			stopTypes.add("BCP");
			stopTypes.add("BCS");
			stopTypes.add("BCQ");
			stopTypes.add("BCE");
			stopTypes.add("GBCS");
		}
		if (sPrefs.getBoolean("metroAccess", true)) {
			stopTypes.add("GTMU");
			stopTypes.add("GUGD");
			stopTypes.add("MET");
			stopTypes.add("MSW");
		}
		if (sPrefs.getBoolean("trainAccess", true)) {
			stopTypes.add("GRLS");
			stopTypes.add("MOG");
			stopTypes.add("MDL");
			stopTypes.add("MEL");
		}
		if (sPrefs.getBoolean("ferryAccess", true)) {
			stopTypes.add("FER");
			stopTypes.add("FBT");
		}
		if (sPrefs.getBoolean("planeAccess", false)) {
			stopTypes.add("GAT");
		}
		if (sPrefs.getBoolean("telecabineAccess", false)) {
			stopTypes.add("LPL");
		}
		stopTypes.add("L1");
		stopTypes.add("L2");
		stopTypes.add("L3");

		this.groupStops = sPrefs.getBoolean("groupStops", true);
		// The grouped list follows the same preferences with its own codes, and ends with L1, L2
		// and L3 as stopTypes does.
		if (this.groupStops) {
			this.groupedTypes = new ArrayList();
			if (sPrefs.getBoolean("busAccess", true)) {
				groupedTypes.add("GBCS");
				groupedTypes.add("GCLS");
				groupedTypes.add("GCCH");
				groupedTypes.add("BCT");
				groupedTypes.add("BCP");
			}
			if (sPrefs.getBoolean("metroAccess", true)) {
				groupedTypes.add("GTMU");
				groupedTypes.add("GUGD");
				groupedTypes.add("MET");
				groupedTypes.add("MSW");
			}
			if (sPrefs.getBoolean("trainAccess", true)) {
				groupedTypes.add("GRLS");
				groupedTypes.add("MOG");
				groupedTypes.add("MDL");
				groupedTypes.add("MEL");
			}
			if (sPrefs.getBoolean("ferryAccess", true)) {
				groupedTypes.add("FER");
				groupedTypes.add("FBT");
			}
			if (sPrefs.getBoolean("planeAccess", false)) {
				groupedTypes.add("GAIR");
			}
			if (sPrefs.getBoolean("telecabineAccess", false)) {
				groupedTypes.add("GLCB");
			}
			groupedTypes.add("L1");
			groupedTypes.add("L2");
			groupedTypes.add("L3");
		} else {
			this.groupedTypes = null;
		}
		try {
			mapTapChoice =
					Integer.parseInt(sPrefs.getString("mapTapChoice", String.valueOf(mapTapChoice)));
		} catch (Exception e) {
			Log.d("TransportLocator", "Invalid onTapChoice?");
		}
		// The ad is attached with the last known location when a location overlay exists, else
		// with none.
		adManager.setAdType(adType);
		if (myLocationOverlay != null) {
			adManager.attachAd(this, (ViewGroup) findViewById(R.id.bannerAdArea), myLocationOverlay.getLastLocation());
		} else {
			adManager.attachAd(this, (ViewGroup) findViewById(R.id.bannerAdArea), null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			removeDialog(R.id.DIALOG_DOWNLOADING);
		} catch (Exception e) {
		}
		// Both tags use authtag_b when their status is 4 or more, else authtag_a.
		this.authTagFrom = Preferences.getAdFreeStatus(getApplicationContext(), false) >= 4 ? getString(R.string.authtag_b)
				: getString(R.string.authtag_a);

		this.authTag = Preferences.getRoadFreeStatus(getApplicationContext(), false) >= 4 ?
				getString(R.string.authtag_b) :
				getString(R.string.authtag_a);

		autoDownload = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
				.getBoolean("autoDownload", true);
		// The listener is set before the first search, so later scrolls also call onScrollStopped.
		mapView.setScrollStopListener(this);
		onScrollStopped();
		if (myLocationOverlay != null) {
			if (trackInterval >= 0) {
				myLocationOverlay.startListening();
			}
		}
		// Cleared first, so a list with no LocatorOverlay leaves it null.
		routeOverlay = null;
		Overlay overlay;
		for (Iterator iter2 = overlays.iterator(); iter2.hasNext(); ) {
			overlay = (Overlay) iter2.next();
			if ((Object) overlay instanceof LocatorOverlay) {
				routeOverlay = (LocatorOverlay) (Object) overlay;
				break;
			}
		}
		if (journeyPanelOpen) {
			journeyPanel.setVisibility(View.VISIBLE);
			// A recreated panel shows the restored ends.
			updateFromLabel();
			updateToLabel();
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) journeySpecLayout
					.getLayoutParams();
			params.topMargin = 0;
			journeySpecLayout.setLayoutParams(params);
		} else {
			journeyPanel.setVisibility(View.GONE);
		}
		// Modes 1 and 2 hide the mode button and then reach the pin box hiding at the end; modes
		// that return early keep the pin box visible and touchable.
		switch (mode) {
		case 1:
		case 2:
			modeButton.setVisibility(View.GONE);
			break;
		case 3:
			modeButton.setVisibility(View.GONE);
			pinBoxView.setVisibility(View.VISIBLE);
			pinBoxView.setOnTouchListener(this);
			return;
		case 4:
			JourneyPlanViewer.showModeIcons(this,
					findViewById(R.id.journeySpecInner),
					journeyOptions);
			updateFromLabel();
			updateToLabel();
			// A time under 1000 ms counts as never set, as happens when the saved DEPARTING key
			// was missing.
			if (departingTime.toMillis(true) < 1000) {
				// No departure time has been set yet.
				departingTime.setToNow();
				updateTimeButtons();
			}
			updateTimeButtons();
			modeButton.setVisibility(View.VISIBLE);
			pinBoxView.setVisibility(View.VISIBLE);
			pinBoxView.setOnTouchListener(this);
			return;
		case 5:
			modeButton.setVisibility(View.VISIBLE);
			if (journeyPanelOpen) {
				pinBoxView.setVisibility(View.VISIBLE);
				pinBoxView.setOnTouchListener(this);
				return;
			}
			break;
		default:
			modeButton.setVisibility(View.VISIBLE);
			if (getResources().getBoolean(R.bool.always_show_pin_box)) {
				pinBoxView.setVisibility(View.VISIBLE);
				pinBoxView.setOnTouchListener(this);
				return;
			} else if (journeyPanelOpen) {
				pinBoxView.setVisibility(View.VISIBLE);
				pinBoxView.setOnTouchListener(this);
				return;
			}
		}
		pinBoxView.setVisibility(View.GONE);
		pinBoxView.setOnTouchListener(null);
	}

	/**
	 * Asks each locator overlay to search the visible map area.
	 */
	@Override
	public final synchronized void onScrollStopped() {
		if (overlays != null) {
			for (Iterator i = overlays.iterator(); i.hasNext(); ) {
				Object overlay = i.next();
				if (overlay instanceof LocatorOverlay) {
					LocatorOverlay locator = (LocatorOverlay) overlay;
					int latSpan = mapView.getLatitudeSpan();
					int lngSpan = mapView.getLongitudeSpan();
					GeoPoint mapCentre = mapView.getMapCenter();
					int minLat = mapCentre.getLatitudeE6() - latSpan / 2;
					int minLon = mapCentre.getLongitudeE6() - lngSpan / 2;
					locator.startSearch(minLat, minLon,
							minLat + latSpan, minLon + lngSpan);
				}
			}
		}
	}

	/**
	 * Location updates stop while paused; onResume restarts them when trackInterval is 0 or more.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (myLocationOverlay != null) {
			myLocationOverlay.stopListening();
		}
	}

	@Override
	protected void onDestroy() {
		mapView.clearScrollStopListener();
		if (pinBoxView != null) {
			pinBoxView.setOnTouchListener(null);
		}
		super.onDestroy();
	}

	/**
	 * Update the old location message or the custom picker's time as needed.
	 */
	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		// Refreshes the age text each time the dialog shows, since the dialog is built once. The
		// cast applies before dividing by 1000: 300000 ms gives 300 s, shown as 5 mins, while 119
		// s shows as 119 secs.
		if (id == R.id.DIALOG_OLD_LOCATION) {
			if (myLocationOverlay != null) {
				Location location = myLocationOverlay.getLastLocation();
				if (location != null) {
					int delta = (int) (System.currentTimeMillis() - location.getTime()) / 1000;
					String deltaString = delta > 119 ? delta / 60 + " mins" : delta + " secs";
					AlertDialog alert = (AlertDialog) dialog;
					alert.setMessage(location.hasAccuracy() ?
							String.format(getResources().
									getString(R.string.message_old_location_acc), deltaString, (int) location.getAccuracy()) :
							String.format(getResources().
									getString(R.string.message_old_location), deltaString));
				}
			}
		} else if (id == R.id.DIALOG_DATE_PICKER || id == R.id.DIALOG_TIME_PICKER) {
			// The custom picker is configured with bundle 0, so its result arrives in
			// onTimeChanged case 0 and sets departingTime.
			switch (useCustomPicker) {
			case 0:
				break;
			default:
				((JourneyTimePickerDialog) dialog).configure(this,
						departingTime, this, 0);
				break;
			}
		}
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Progress dialogs for downloads and address searches sit at the bottom left so the map
		// stays visible.
		if (id == R.id.DIALOG_DOWNLOADING) {
			ProgressDialog pDialog = ProgressDialog.show(this, "",
					getResources().getString(R.string.message_fetching), true, true);
			Window progressWindow = pDialog.getWindow();
			progressWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
			dialog = pDialog;
		} else if (id == R.id.DIALOG_FETCHING_ITINERARIES) {
			ProgressDialog pDialog = ProgressDialog.show(this, "",
					getResources().getString(R.string.text_fetching_itinaries), true, true);
			dialog = pDialog;
		} else if (id == R.id.DIALOG_MISSING_SPEC) {
			// The message names the from end when fromPoint is null, otherwise the to end.
			dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.title_warning)
					.setPositiveButton(R.string.option_ok, null)
					.setMessage(fromPoint == null ? R.string.text_from_needed
							: R.string.text_to_needed)
					.create();
		} else if (id == R.id.DIALOG_SELECT_TRACK_ME_INTERVAL) {
			// Finds the entry whose value equals trackInterval; with no match the last entry is
			// selected, for example index 2 of three values.
			String[] choices = getResources().getStringArray(R.array.trackChoices);
			String[] choiceValues = getResources().getStringArray(R.array.trackChoiceValues);
			int curChoice = 0;
			while (curChoice < choiceValues.length) {
				int choice = Integer.parseInt(choiceValues[curChoice]);
				if (trackInterval == choice) {
					break;
				}
				curChoice++;
			}
			if (curChoice == choiceValues.length) {
				curChoice--;
			}
			dialog = new AlertDialog.Builder(this).setTitle(R.string.message_choose_tracking_interval).setSingleChoiceItems(choices, curChoice, new IntervalClickListener(this, choiceValues)).create();
		} else if (id == R.id.DIALOG_CONNECTION_PROBLEM) {
			dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.title_warning)
					.setMessage(R.string.message_no_internet)
					.setPositiveButton(R.string.option_check_settings, new MapWirelessSettingsListener(this))
					.setNegativeButton(R.string.option_cancel, null)
					.create();
		} else if (id == R.id.DIALOG_DATE_PICKER) {
			// The platform pickers start at departingTime and report back to onDateSet and
			// onTimeSet.
			switch (useCustomPicker) {
			case 0:
				int dateYear = departingTime.year;
				int dateMonth = departingTime.month;
				int dateDay = departingTime.monthDay;
				dialog = new DatePickerDialog(this, this, dateYear, dateMonth, dateDay);
				break;
			default:
				dialog = new JourneyTimePickerDialog(this);
				break;
			}
		} else if (id == R.id.DIALOG_TIME_PICKER) {
			switch (useCustomPicker) {
			case 0:
				int timeHour = departingTime.hour;
				int timeMin = departingTime.minute;
				dialog = new TimePickerDialog(this, this, timeHour, timeMin, true);
				break;
			default:
				dialog = new JourneyTimePickerDialog(this);
				break;
			}
		} else if (id == R.id.DIALOG_SEARHCING_FOR_ADDRESS) {
			ProgressDialog pDialog = ProgressDialog.show(this, "",
					getResources().getString(R.string.message_searching_for_address), true, false);
			Window progressWindow = pDialog.getWindow();
			progressWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
			dialog = pDialog;
		} else if (id == R.id.DIALOG_NO_LOCATION) {
			dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.title_warning)
					.setMessage(R.string.message_no_location)
					.setPositiveButton(R.string.option_check_settings, new MapLocationSettingsListener(this))
					.setNegativeButton(R.string.option_cancel, null)
					.create();
		} else if (id == R.id.DIALOG_OLD_LOCATION) {
			Location location = null;
			String deltaString = "";
			if (myLocationOverlay != null && myLocationOverlay.getLastLocation() != null) {
				location = myLocationOverlay.getLastLocation();
				int delta = (int) (System.currentTimeMillis() - myLocationOverlay.getLastLocation().getTime()) / 1000;
				deltaString = delta > 119 ? delta / 60 + " mins" : delta + " secs";
			}
			dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.title_warning)
					.setMessage(location != null && location.hasAccuracy() ?
							String.format(getResources().
									getString(R.string.message_old_location_acc), deltaString, (int) location.getAccuracy()) :
							String.format(getResources().
									getString(R.string.message_old_location), deltaString))
					.setPositiveButton(R.string.option_yes, new StartTrackingListener(this))
					.setNeutralButton(R.string.option_check_settings, new OpenLocationAndStopListener(this))
					.setNegativeButton(R.string.option_cancel, new StopTrackingListener(this))
					.create();
		} else if (id == R.id.DIALOG_SEARCHING_FOR_LOCATION) {
			searchingDialog = new ProgressDialog(this);
			searchingDialog.setIndeterminate(true);
			searchingDialog.setMessage(getResources().getString(R.string.message_searching_for_location));
			searchingDialog.setButton(getResources().getString(R.string.option_cancel), new MapCancelSearchClickListener(this));
			searchingDialog.setCancelable(true);
			searchingDialog.setOnCancelListener(new SearchCancelListener(this));
			dialog = searchingDialog;
		} else if (id == R.id.DIALOG_NO_ITINERARIES) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.title_warning)
					.setPositiveButton(R.string.option_main, new OpenPlannerListener(this))
					.setNegativeButton(R.string.option_cancel, new NoOpListener(this));
			if (mobileRoute != null) {
				builder.setNeutralButton(R.string.option_mobile, new OpenLinkListener(this));
			}
			if (noRouteMessage == null) {
				builder.setMessage(R.string.message_no_direct_route);
			} else {
				builder.setMessage(noRouteMessage);
			}
			dialog = builder.create();
		} else if (id == R.id.DIALOG_DISCLAIMER) {
			dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.title_warning)
					.setMessage(R.string.text_rail_beta)
					.setPositiveButton(R.string.option_accept, new AcceptDisclaimerListener(this))
					.setNegativeButton(R.string.option_cancel, null)
					.create();
		} else if (id == R.id.DIALOG_START_TEXT) {
			dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.title_welcome)
					.setMessage(R.string.text_start_text)
					.setPositiveButton(R.string.option_never_show_again, new StartTextDismissListener(this))
					.setNegativeButton(R.string.option_ok, null)
					.create();
		} else {
			// Any id not listed above gets this general warning.
			dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.title_warning)
					.setMessage(R.string.message_unknown)
					.setPositiveButton(R.string.option_check_settings, new NoOpDialogListener(this))
					.setNegativeButton(R.string.option_retry, null)
					.create();
		}
		return dialog;
	}

	/**
	 * With a route overlay, saves the point as an L1 favourite stop and adds it to the overlay; a
	 * database failure shows a toast and returns null. The map centres on the point in every case.
	 */
	private MapStopOverlayItem createStopAtPoint(GeoPoint point, String addr1, String addr2) {
		MapStopOverlayItem stop = null;
		if (routeOverlay != null) {
			int lat = point.getLatitudeE6();
			int lng = point.getLongitudeE6();
			String aiv = "L1" + lat + lng;
			try {
				StopDatabase.getInstance(getApplicationContext());
				int savedId = StopDatabase.insertStop(aiv, addr1,
						addr2, lat, lng,
						"F", "L1", "", null, null, true);
				StopDatabase.addFavStop(savedId);
				stop = new
						MapStopOverlayItem(this, "L1", savedId,
						aiv, lat, lng, "F", null, false);
				routeOverlay.addItem(stop, false, false);
			} catch (Exception e) {
				// Carry on.
				Toast.makeText(this, "Sorry, an unexpected database problem has been encountered. " +
						"Please uninstall, then reinstall the App to repair. Sorry for the inconvenience.", Toast.LENGTH_LONG).show();
			}
		}
		centerOnPoint(point);
		return stop;
	}

	final void handleUri(Uri uri) {
		String path = uri.getLastPathSegment();
		if (path.equals("I")) {
			goToMyLocation();
		} else if (path.equals("F")) {
			SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor sPrefsEd = sPrefs.edit();
			// selStop is cleared before the chooser opens, so only a stop picked there is read
			// back when ACTION_POP returns.
			sPrefsEd.putLong("selStop", -1);
			sPrefsEd.commit();
			pushState();
			Intent i = new Intent(getApplicationContext(), FavouritesListViewer.class);
			i.setAction("ACTION_CHOOSE");
			startActivity(i);
		} else if (path.startsWith("R", 0) || path.startsWith("S", 0)) {
			StopDatabase.getInstance(getApplicationContext());
			MapStopOverlayItem stop = loadStop(Integer.valueOf(path.substring(1)), preferArrows);
			if (stop == null) {
				return;
			}
			// Outside an active selection the stop becomes pending when the list holds a clustered
			// or locator overlay.
			if ((!journeyPanelOpen && mode != 4) || (!fromSelecting && !toSelecting)) {
				centerOnPoint(stop.getPoint());
				if (overlays != null) {
					Overlay overlay;
					for (Iterator iter2 = overlays.iterator(); iter2.hasNext(); ) {
						overlay = (Overlay) iter2.next();
						if ((Object) overlay instanceof ClusteredOverlay) {
							pendingStop = stop;
						} else if ((Object) overlay instanceof LocatorOverlay) {
							pendingStop = stop;
						}
					}
				}
			} else {
				selectStop(stop, true);
				centerOnPoint(stop.getPoint());
			}
		} else {
			// The row's columns 1 and 2 are the two address lines and 3 and 4 the latitude and
			// longitude in microdegrees.
			Cursor c = getContentResolver().query(uri, null, null, null, null);
			if (c.getCount() > 0) {
				c.moveToFirst();
				int latE6 = c.getInt(3);
				// A row with this latitude value is skipped and the map does not move.
				if (latE6 == 999000000) {
					;
				} else {
					GeoPoint point = new GeoPoint(latE6, c.getInt(4));
					if (!journeyPanelOpen && mode != 4) {
						centerOnPoint(point);
					} else {
						MapStopOverlayItem stop = createStopAtPoint(point, c.getString(1), c.getString(2));
						if (stop != null) {
							if (fromSelecting || toSelecting) {
								selectStop(stop, true);
							}
						}
						centerOnPoint(point);
					}
				}
			}
			c.close();
		}
	}

	/**
	 * Saves the map screen and opens the departures list for the stop; a date from the custom
	 * picker and the filter, when showStopFilter is set, are passed on.
	 */
	final void openDepartures(int id, String aiv, String atcoCode, String desc, String filter) {
		pushState();
		Intent intent = new Intent(getApplicationContext(), DeparturesListViewer.class);
		intent.putExtra("eu.evteza.STOP_ID", id);
		intent.putExtra("eu.evteza.STOP_TYPE", aiv);
		intent.putExtra("eu.evteza.STOP_NAME", atcoCode);
		intent.putExtra("eu.evteza.STOP_STREET", desc);
		if (dateString != null) {
			intent.putExtra("eu.evteza.DATESTR", dateString);
			dateString = null;
		}
		if (filter != null) {
			if (showStopFilter) {
				intent.putExtra("eu.evteza.FILTER", filter);
			}
		}
		startActivity(intent);
	}

	/**
	 * The interface between the activity and {@link JourneyPlanTask}.
	 */
	@Override
	public final void onPlanFetched(long saved, List list, HashMap types, ArrayList infoMessages) {
		try {
			removeDialog(R.id.DIALOG_FETCHING_ITINERARIES);
		} catch (Exception e) {
		}
		journeyTask = null;
		// The dialog and task are cleared first, so a finishing activity is left without either.
		if (isFinishing()) {
			return;
		}
		InfoMessage im;
		// -12 and -8 both show the connection problem dialog.
		switch ((int) saved) {
		case -12:
		case -8:
			showDialog(R.id.DIALOG_CONNECTION_PROBLEM);
			break;
		default:
			// A non-empty list with a saved id of 0 or more counts as success, and that id is
			// passed to the plan viewer as JOURNEY_ID.
			if (!list.isEmpty() && saved >= 0) {
				if (infoMessages != null && infoMessages.size() > 0) {
					for (Iterator t = infoMessages.iterator(); t.hasNext(); ) {
						im = (InfoMessage) t.next();
						if (im.shouldShow(this)) {
							im.show(this);
						}
					}
				}
				pushState();
				Intent jpvIntent = new Intent(getApplicationContext(), JourneyPlanViewer.class);
				jpvIntent.setAction("ACTION_NEW");
				jpvIntent.putExtra("eu.evteza.JOURNEY_ID", saved);
				startActivity(jpvIntent);
			} else {
				// Exactly three messages with a first of type tdlnk give the message, direct link
				// and mobile link, in that order.
				if (infoMessages != null && infoMessages.size() == 3 && ((InfoMessage) infoMessages.get(0)).contentType
						.equals("tdlnk")) {
					noRouteMessage = ((InfoMessage) infoMessages.get(0)).content;
					directRoute = ((InfoMessage) infoMessages.get(1)).content;
					mobileRoute = ((InfoMessage) infoMessages.get(2)).content;
					// A dialog made for an earlier plan would show that plan's text and buttons.
					removeDialog(R.id.DIALOG_NO_ITINERARIES);
					showDialog(R.id.DIALOG_NO_ITINERARIES);
				} else if (infoMessages != null && infoMessages.size() > 0) {
					for (Iterator t = infoMessages.iterator(); t.hasNext(); ) {
						im = (InfoMessage) t.next();
						if (im.shouldShow(this)) {
							im.show(this);
						}
					}
				} else {
					showDialog(R.id.DIALOG_NO_ITINERARIES);
				}
			}
			break;
		}
	}

	/**
	 * Builds a map item from the stop's row, with its two description columns as title and
	 * snippet; a missing row or any exception returns null.
	 */
	private MapStopOverlayItem loadStop(int stopId, boolean preferArrows) {
		MapStopOverlayItem result = null;
		try {
			Cursor stops = StopDatabase.getStopById(stopId, stopColumns);
			if (stops != null) {
				if (stops.moveToFirst()) {
					result = new MapStopOverlayItem(this,
							stops.getString(stops.getColumnIndex("Type")),
							stops.getInt(stops.getColumnIndex("rowid")),
							stops.getString(stops.getColumnIndex("Atco")),
							stops.getInt(stops.getColumnIndex("LatE6")),
							stops.getInt(stops.getColumnIndex("LngE6")),
							stops.getString(stops.getColumnIndex("Bearing")),
							stops.getString(stops.getColumnIndex("Ind")),
							preferArrows);
					result.title = stops.getString(stops.getColumnIndex("Desc1"));
					result.snippet = stops.getString(stops.getColumnIndex("Desc2"));
				}
				stops.close();
			}
		} catch (Exception e) {
			// Do nothing.
		}
		return result;
	}
}
