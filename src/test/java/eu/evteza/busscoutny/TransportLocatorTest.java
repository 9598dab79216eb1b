/*
 * Drives TransportLocator the way a user does, through Robolectric activities, touch events, menus
 * and dialogs, and checks what reaches the screen, the database and the started intents. Static
 * helpers open the map, pump the main looper and background threads until a condition holds, find
 * markers, balloons and dialogs, and build gestures from map projections. setUp resets the stop
 * database singleton and the static counters that MapManager and TransportLocator keep between
 * activities, so each test starts from an empty stack. Most tests begin from the stops map centred
 * on one area, then drive the stop balloons, the journey panel, search intents and the route, tube
 * and itinerary modes.
 */
package eu.evteza.busscoutny;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The map screen (TransportLocator): each job as a user runs it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TransportLocatorTest {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper and background tasks until cond holds (fails after 15 s). */
	static void waitFor(Callable<Boolean> cond) throws Exception {
		// Each pass advances the looper clock by 50 ms and runs the messages that fall due, then
		// sleeps 50 ms of real time so background threads can deliver. The condition is checked
		// between the two.
		for (int i = 0; i < 300; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			if (cond.call()) return;
			Thread.sleep(50);
		}
		fail("condition not reached");
	}

	static TransportLocator open(Intent intent) {
		// setClass forces the explicit component whatever the action, and setup() takes the
		// activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(TransportLocator.class, intent.setClass(app(), TransportLocator.class)).setup().get();
	}

	/** The stops map centred on the point (latE6, lngE6), with its stops loaded. */
	static TransportLocator stopsMap(int latE6, int lngE6, String... shown) throws Exception {
		TransportLocator tl = open(new Intent("ACTION_STOPS"));
		tl.mapController.setCenter(new GeoPoint(latE6, lngE6));
		// The marker list fills in asynchronously after the centre moves, so each given atco is
		// waited for rather than checked at once.
		for (String atco : shown) waitForItem(tl, atco);
		return tl;
	}

	static MapStopOverlayItem item(TransportLocator tl, String atco) {
		// Iterates over a copy of the overlay's items and matches on stopName, which holds the
		// atco. It returns null when no marker has that atco.
		for (Object o : new ArrayList(tl.routeOverlay.items)) {
			if (atco.equals(((MapStopOverlayItem) o).stopName)) return (MapStopOverlayItem) o;
		}
		return null;
	}

	static MapStopOverlayItem waitForItem(final TransportLocator tl, final String atco) throws Exception {
		waitFor(() -> item(tl, atco) != null);
		return item(tl, atco);
	}

	static void touch(View v, int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** A finger drag of the map that brings the point to the centre. */
	static void drag(TransportLocator tl, GeoPoint point) {
		// to is the target's current pixel. Its offset from the view centre is subtracted from the
		// start point (160,100). For a 320x200 view and a target at (200,150), the finger ends at
		// (120,50), which moves the content by (-40,-50) and puts the target at the centre.
		Point to = tl.mapView.getProjection().toPixels(point, null);
		touch(tl.mapView, MotionEvent.ACTION_DOWN, 160, 100);
		// An intermediate move between the press and the final point, so the map receives the
		// gesture as a drag and not a tap.
		touch(tl.mapView, MotionEvent.ACTION_MOVE, 160, 60);
		touch(tl.mapView, MotionEvent.ACTION_MOVE, 160 - (to.x - tl.mapView.getWidth() / 2), 100 - (to.y - tl.mapView.getHeight() / 2));
		touch(tl.mapView, MotionEvent.ACTION_UP, 160 - (to.x - tl.mapView.getWidth() / 2), 100 - (to.y - tl.mapView.getHeight() / 2));
	}

	/** A finger tap on the map at the item's point. */
	static void tap(TransportLocator tl, StopOverlayItem item, int dx, int dy) {
		// Converts the marker's geo point to pixels. dx and dy let a test tap beside the marker
		// instead of on it.
		Point p = tl.mapView.getProjection().toPixels(item.getPoint(), null);
		touch(tl.mapView, MotionEvent.ACTION_DOWN, p.x + dx, p.y + dy);
		touch(tl.mapView, MotionEvent.ACTION_UP, p.x + dx, p.y + dy);
		// Runs the work the tap posted, such as showing the balloon, before the caller looks for
		// it.
		ShadowLooper.idleMainLooper();
	}

	static View balloon(TransportLocator tl) {
		for (int i = 0; i < tl.mapView.getChildCount(); i++) {
			// Returns the first BalloonView child that is visible; a hidden balloon counts as
			// none.
			if (tl.mapView.getChildAt(i) instanceof BalloonView && tl.mapView.getChildAt(i).getVisibility() == View.VISIBLE) return tl.mapView.getChildAt(i);
		}
		return null;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The showing dialog that offers a list, shown last. */
	static AlertDialog listDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Scans from the newest dialog back, and skips dismissed dialogs and those without a list,
		// such as plain message dialogs.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing() && ((AlertDialog) shown.get(i)).getListView() != null) return (AlertDialog) shown.get(i);
		}
		return null;
	}

	static AlertDialog lastShowing() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			// Takes the newest dialog that is still showing and casts it, so it assumes that
			// dialog is an AlertDialog; the date and time pickers are subclasses.
			if (shown.get(i).isShowing()) return (AlertDialog) shown.get(i);
		}
		return null;
	}

	static Intent started(Activity a) {
		// Pops the next started activity from the shadow. It returns null when nothing was
		// started, which several tests assert.
		return shadowOf(a).getNextStartedActivity();
	}

	@Before
	public void setUp() {
		// The backend server is started once and kept; ensureStarted is called before every test.
		backend.BackendServer.ensureStarted();
		// Drops any open instance, so the activity under test opens the database itself.
		StopDatabase.releaseInstance();
		// A content provider is made on the main thread at start on a device; Robolectric makes it on first use.
		Robolectric.setupContentProvider(LocationSearchProvider.class, app().getString(R.string.search_authority));
		// These counters are static and would otherwise carry one test's activity stack into the
		// next.
		MapManager.activeCount = 0;
		TransportLocator.stackPointer = 0;
	}

	@After
	public void tearDown() {
		StopDatabase.releaseInstance();
	}

	@Test
	public void stopsMapDownloadsTheVisibleTilesAndLoadsAgainAfterAPan() throws Exception {
		TransportLocator tl = stopsMap(40708500, -74011500, "MTA_400101", "MTA_400102");
		assertEquals(app().getString(R.string.text_tap_a_stop), tl.getTitle());
		// Stops carry their indicator letter unless the arrows setting asks for bearings.
		assertEquals(R.drawable.marker_bus_b, item(tl, "MTA_400102").markerResId);
		boolean downloading = false;
		// A ProgressDialog among the shown dialogs shows that a tile download ran for the visible
		// area.
		for (Dialog d : ShadowDialog.getShownDialogs()) downloading |= d instanceof android.app.ProgressDialog;
		assertTrue(downloading);
		// This stop lies outside the first view, so it has no marker until the map is moved.
		assertNull(item(tl, "MTA_400107"));
		// Dragging the map north-east brings Pearl St into view, and its stops load.
		drag(tl, new GeoPoint(40703500, -74011000));
		waitForItem(tl, "MTA_400107");
		// After the pan the first area's stop is gone, so the overlay holds only the stops of the
		// current view.
		assertNull(item(tl, "MTA_400101"));
	}

	@Test
	public void refreshDropsTheAreaStopsAndFetchesThemAgain() throws Exception {
		TransportLocator tl = stopsMap(40708500, -74011500, "MTA_400102");
		// Marks the row stale first, so the wait below ends only once a refresh has rewritten
		// Desc1 with the server's name and the marker has loaded again.
		StopDatabase.db.execSQL("UPDATE Stops SET Desc1='stale' WHERE Atco='MTA_400102'");
		assertTrue(shadowOf(tl).clickMenuItem(R.id.menu_refresh));
		waitFor(() -> {
			Cursor c = StopDatabase.db.rawQuery("SELECT Desc1 FROM Stops WHERE Atco='MTA_400102'", null);
			boolean fresh = c.moveToFirst() && "BROADWAY/RECTOR ST".equals(c.getString(0));
			c.close();
			return fresh && item(tl, "MTA_400102") != null;
		});
	}

	@Test
	public void tappingAStopShowsItsBalloonAndDeparturesOpenTheBoard() throws Exception {
		TransportLocator tl = stopsMap(40708500, -74011500, "MTA_400102");
		MapStopOverlayItem stop = item(tl, "MTA_400102");
		tap(tl, stop, 0, 0);
		View b = balloon(tl);
		assertEquals("BROADWAY/RECTOR ST", text(b, R.id.balloon_item_title));
		assertTrue(text(b, R.id.balloon_item_snippet).startsWith("Broadway"));
		b.findViewById(R.id.balloon_get_departures).performClick();
		Intent i = started(tl);
		assertEquals(DeparturesListViewer.class.getName(), i.getComponent().getClassName());
		// The stop id, type and name travel to the departures board as extras under the eu.evteza.
		// keys.
		assertEquals(stop.stopId, i.getIntExtra("eu.evteza.STOP_ID", -1));
		assertEquals("BCT", i.getStringExtra("eu.evteza.STOP_TYPE"));
		assertEquals("BROADWAY/RECTOR ST", i.getStringExtra("eu.evteza.STOP_NAME"));
	}

	@Test
	public void aGroupStopOffersItsStopsToChooseFrom() throws Exception {
		TransportLocator tl = open(new Intent("ACTION_STOPS"));
		// At this zoom the map shows group stops without their member stops.
		tl.mapController.setZoom(15);
		tl.mapController.setCenter(new GeoPoint(40703000, -74012000));
		MapStopOverlayItem group = waitForItem(tl, "MTA_400100");
		assertNull(item(tl, "MTA_400105"));
		// The group's snippet and an area query leave no cursor open but the area's own.
		List<Cursor> made = LocationSearchProviderTest.cursorsMade();
		assertTrue(group.getSnippet().endsWith("2 stops"));
		// The test opens this area cursor itself, so it is removed from the list before the
		// remaining cursors are checked for closure, and closed by hand afterwards.
		Cursor area = StopDatabase.getInstance(app()).fetchStopsInArea(tl.handler, 40700000, -74015000, 40706000, -74009000,
				TransportLocator.positionColumns, tl.groupedTypes, false, false);
		made.remove(area);
		for (Cursor c : made) assertTrue(c.isClosed());
		area.close();
		tap(tl, group, 0, 0);
		balloon(tl).findViewById(R.id.balloon_get_departures).performClick();
		AlertDialog chooser = listDialog();
		// The group has two member stops; item 1 picks the second, whose id must reach the board.
		assertEquals(2, chooser.getListView().getAdapter().getCount());
		shadowOf(chooser).clickOnItem(1);
		Intent i = started(tl);
		assertEquals(DeparturesListViewer.class.getName(), i.getComponent().getClassName());
		assertEquals(StopDatabase.findStopId("MTA_400106"), i.getIntExtra("eu.evteza.STOP_ID", -1));
	}

	@Test
	public void theStopMenuAddsAFavouriteAndOpensStreetViewFacingTheBearing() throws Exception {
		TransportLocator tl = stopsMap(40708500, -74011500, "MTA_400102");
		MapStopOverlayItem stop = item(tl, "MTA_400102");
		tap(tl, stop, 0, 0);
		balloon(tl).findViewById(R.id.balloon_disclosure).performClick();
		AlertDialog menu = listDialog();
		// In the stop's disclosure menu, item 3 adds a favourite; this test also uses item 2 for
		// Street View, item 4 for the editor and item 1 for departures at a time.
		shadowOf(menu).clickOnItem(3);
		assertEquals(app().getString(R.string.message_favourite_added), ShadowToast.getTextOfLatestToast());
		Cursor c = StopDatabase.db.rawQuery("SELECT COUNT(*) FROM FavStops2 WHERE StopsROWID=" + stop.stopId, null);
		c.moveToFirst();
		assertEquals(1, c.getInt(0));
		c.close();
		balloon(tl).findViewById(R.id.balloon_disclosure).performClick();
		shadowOf(listDialog()).clickOnItem(2);
		// The Street View URI carries the stop's coordinates, and its cbp field sets the view
		// heading.
		assertEquals("google.streetview:cbll=40.7077,-74.0126&cbp=1,180,,-1,10&mz=21", started(tl).getDataString());
		// Once the stop editor closes, the balloon shows the stop's new text.
		balloon(tl).findViewById(R.id.balloon_disclosure).performClick();
		shadowOf(listDialog()).clickOnItem(4);
		// The row is changed behind the dialog's back; dismissing the StopDialog and idling the
		// looper must make the balloon read the stop again.
		StopDatabase.db.execSQL("UPDATE Stops SET Desc1='RECTOR ST' WHERE rowid=" + stop.stopId);
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof StopDialog) d.dismiss();
		ShadowLooper.idleMainLooper();
		assertEquals("RECTOR ST", text(balloon(tl), R.id.balloon_item_title));
		// Departures at a time: the picked time goes to the board with the stop.
		balloon(tl).findViewById(R.id.balloon_disclosure).performClick();
		shadowOf(listDialog()).clickOnItem(1);
		// Accepting the time dialog unchanged sends tl.chosenTime, formatted the same way, as
		// DATESTR.
		lastShowing().getButton(Dialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent board = started(tl);
		assertEquals(stop.stopId, board.getIntExtra("eu.evteza.STOP_ID", -1));
		assertEquals(tl.chosenTime.format3339(false), board.getStringExtra("eu.evteza.DATESTR"));
	}

	@Test
	public void aPinDraggedFromTheBoxIsDroppedAndNamedByItsAddress() throws Exception {
		TransportLocator tl = stopsMap(40708500, -74011500, "MTA_400102");
		// The pin box stays hidden until the journey planner is launched.
		assertEquals(View.GONE, tl.pinBoxView.getVisibility());
		shadowOf(tl).clickMenuItem(R.id.menu_launch_planner);
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, tl.pinBoxView.getVisibility());
		View root = tl.getWindow().getDecorView();
		int[] box = new int[2];
		tl.pinBoxView.getLocationInWindow(box);
		// The press lands 4 px inside the box, in window coordinates on the decor view, which
		// starts a drag and shows pinDragView. The release at (200,330) drops the pin on the map.
		touch(root, MotionEvent.ACTION_DOWN, box[0] + 4, box[1] + 4);
		assertEquals(View.VISIBLE, tl.pinDragView.getVisibility());
		touch(root, MotionEvent.ACTION_MOVE, 200, 330);
		touch(root, MotionEvent.ACTION_UP, 200, 330);
		assertEquals(View.GONE, tl.pinDragView.getVisibility());
		// The pin counts as placed once it is focused with type L1, after its address lookup has
		// named it.
		waitFor(() -> tl.routeOverlay.focusedItem != null && "L1".equals(tl.routeOverlay.focusedItem.type));
		StopOverlayItem pin = tl.routeOverlay.focusedItem;
		assertEquals("Trinity Church", text(balloon(tl), R.id.balloon_item_title));
		Cursor c = StopDatabase.getStopById(pin.stopId, new String[] { "Atco", "Desc1", "Type" });
		c.moveToFirst();
		// A pin's atco is "L1" followed by its latE6 and lngE6, so a pin at 40708100, -74012000
		// gets "L140708100-74012000".
		assertEquals("L1" + pin.getPoint().getLatitudeE6() + pin.getPoint().getLongitudeE6(), c.getString(0));
		assertEquals("Trinity Church", c.getString(1));
		c.close();
		// The pin's menu removes it from the map and from the saved places.
		balloon(tl).findViewById(R.id.balloon_disclosure).performClick();
		// Item 2 of the pin's menu removes it. The Stops row stays, with its type set to L0 and no
		// FavStops2 row.
		shadowOf(listDialog()).clickOnItem(2);
		assertFalse(tl.routeOverlay.items.contains(pin));
		c = StopDatabase.db.rawQuery("SELECT Type, (SELECT COUNT(*) FROM FavStops2 WHERE StopsROWID=" + pin.stopId + ") FROM Stops WHERE rowid=" + pin.stopId, null);
		c.moveToFirst();
		assertEquals("L0", c.getString(0));
		assertEquals(0, c.getInt(1));
		c.close();
	}

	static Location fix(double lat, double lng, long ageMs) {
		// The fix is 10 m accurate and dated ageMs before now, so 300000 ms gives a
		// five-minute-old location.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(10);
		l.setTime(System.currentTimeMillis() - ageMs);
		return l;
	}

	/** The device's location manager, with GPS on. */
	static LocationManager gps() {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is enabled so the activity's location requests are accepted and reach
		// the shadow.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		return lm;
	}

	@Test
	public void myLocationSearchesAndCentresOnTheFirstGoodFix() throws Exception {
		LocationManager lm = gps();
		TransportLocator tl = stopsMap(40708500, -74011500);
		shadowOf(tl).clickMenuItem(R.id.menu_gotoMyLocation);
		AlertDialog searching = lastShowing();
		assertEquals(app().getString(R.string.message_searching_for_location), shadowOf(searching).getMessage());
		shadowOf(lm).simulateLocation(fix(40.7127, -74.0073, 0));
		// 40.7127 degrees is 40712700 in the map's E6 units (degrees times a million).
		waitFor(() -> tl.mapView.getMapCenter().getLatitudeE6() == 40712700);
		assertEquals(-74007300, tl.mapView.getMapCenter().getLongitudeE6());
		// The search ends: its dialog is removed (Robolectric's removeDialog does not dismiss it).
		assertNull(shadowOf(tl).getDialogById(R.id.DIALOG_SEARCHING_FOR_LOCATION));
	}

	@Test
	public void cancellingTheSearchExplainsAMissingOrOldLocation() throws Exception {
		LocationManager lm = gps();
		TransportLocator tl = stopsMap(40708500, -74011500);
		shadowOf(tl).clickMenuItem(R.id.menu_gotoMyLocation);
		// The positive button of the searching dialog ends the search. With no known location it
		// then says no location was found.
		lastShowing().getButton(Dialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(app().getString(R.string.message_no_location), shadowOf(lastShowing()).getMessage());
		lastShowing().dismiss();
		// A last known fix 300000 ms old, so the next cancelled search reports it as 5 mins old
		// instead of having none.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(40.7127, -74.0073, 300000));
		shadowOf(tl).clickMenuItem(R.id.menu_gotoMyLocation);
		lastShowing().getButton(Dialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog old = lastShowing();
		assertTrue(shadowOf(old).getMessage().toString().contains("5 mins"));
		// Accepting the old-fix dialog centres the map on that stale fix.
		old.getButton(Dialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(40712700, tl.mapView.getMapCenter().getLatitudeE6());
	}

	@Test
	public void theTrackingIntervalKeepsFollowingTheLocation() throws Exception {
		LocationManager lm = gps();
		TransportLocator tl = stopsMap(40708500, -74011500);
		shadowOf(tl).clickMenuItem(R.id.menu_trackMyLocation);
		AlertDialog choice = listDialog();
		assertEquals(3, choice.getListView().getAdapter().getCount());
		// Choice 1 of the three sets trackInterval to 0 and registers exactly one location
		// listener.
		shadowOf(choice).clickOnItem(1);
		assertEquals(0, tl.trackInterval);
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
		shadowOf(tl).clickMenuItem(R.id.menu_trackMyLocation);
		// Choice 0 sets trackInterval to -1 and removes every listener, so tracking stops.
		shadowOf(listDialog()).clickOnItem(0);
		assertEquals(-1, tl.trackInterval);
		assertEquals(0, shadowOf(lm).getLocationUpdateListeners().size());
	}

	/** Opens the journey panel and sets from and to through the stops' balloons. */
	static TransportLocator plannedJourney() throws Exception {
		// The from end is set at one stop's balloon and the to end at the other's, with the
		// planner panel open for both.
		TransportLocator tl = stopsMap(40708500, -74011500, "MTA_400101", "MTA_400102");
		shadowOf(tl).clickMenuItem(R.id.menu_launch_planner);
		assertTrue(tl.journeyPanelOpen);
		assertEquals(View.VISIBLE, tl.journeyPanel.getVisibility());
		tap(tl, item(tl, "MTA_400101"), 0, 0);
		balloon(tl).findViewById(R.id.balloon_from_here).performClick();
		tap(tl, item(tl, "MTA_400102"), 0, 0);
		balloon(tl).findViewById(R.id.balloon_to_here).performClick();
		return tl;
	}

	@Test
	public void theJourneyPanelPlansFromAndToTheChosenStops() throws Exception {
		TransportLocator tl = plannedJourney();
		assertEquals("BROADWAY/LIBERTY ST", ((Button) tl.findViewById(R.id.fromText)).getText().toString());
		assertEquals("BROADWAY/RECTOR ST", ((Button) tl.findViewById(R.id.toText)).getText().toString());
		tl.findViewById(R.id.swapFromToButton).performClick();
		assertEquals("BROADWAY/RECTOR ST", ((Button) tl.findViewById(R.id.fromText)).getText().toString());
		// After the swap the from end holds the other stop yet keeps type L2, so the type follows
		// the role and not the stop.
		assertEquals("L2", tl.fromPoint.type);
		tl.findViewById(R.id.getPlansButton).performClick();
		// journeyTask goes back to null once the plan fetch ends; the board has been started by
		// then.
		waitFor(() -> tl.journeyTask == null);
		Intent i = started(tl);
		assertEquals(JourneyPlanViewer.class.getName(), i.getComponent().getClassName());
		assertEquals("ACTION_NEW", i.getAction());
		assertTrue(i.getLongExtra("eu.evteza.JOURNEY_ID", -1) >= 0);
	}

	@Test
	public void plansNeedBothEndsAndTheResetClearsThem() throws Exception {
		TransportLocator tl = plannedJourney();
		tl.findViewById(R.id.reset).performClick();
		assertNull(tl.fromPoint);
		assertEquals(app().getString(R.string.text_jrny_from), ((Button) tl.findViewById(R.id.fromText)).getText().toString());
		tl.findViewById(R.id.getPlansButton).performClick();
		// With no from end, Get Plans shows the from-needed message and starts nothing.
		assertEquals(app().getString(R.string.text_from_needed), shadowOf(lastShowing()).getMessage());
		assertNull(started(tl));
		// Back closes the open panel before it leaves the map.
		tl.onBackPressed();
		assertFalse(tl.journeyPanelOpen);
		assertNull(started(tl));
		tl.onBackPressed();
		Intent back = started(tl);
		assertEquals("ACTION_MAP_RETURN", back.getAction());
		assertTrue(tl.isFinishing());
	}

	@Test
	public void noJourneysWithThePlannersLinksShowTheirTextAndLinks() throws Exception {
		TransportLocator tl = stopsMap(40708500, -74011500);
		// No journeys and no links give the default no-route message.
		tl.onPlanFetched(-1, new ArrayList(), null, null);
		assertEquals(app().getString(R.string.message_no_direct_route), shadowOf(lastShowing()).getMessage().toString());
		lastShowing().dismiss();
		ArrayList links = new ArrayList();
		links.add(InfoMessageTest.message("41", "tdlnk", "true", "No direct route: try the main planner"));
		links.add(InfoMessageTest.message("42", "tdlnk", "true", "http://planner.example/direct"));
		links.add(InfoMessageTest.message("43", "tdlnk", "true", "http://m.planner.example/"));
		// With links, the first message's text becomes the dialog message, and the neutral button
		// is shown for the links.
		tl.onPlanFetched(-1, new ArrayList(), null, links);
		assertEquals("No direct route: try the main planner", shadowOf(lastShowing()).getMessage().toString());
		assertEquals(View.VISIBLE, lastShowing().getButton(Dialog.BUTTON_NEUTRAL).getVisibility());
	}

	@Test
	public void thePanelSetsTheDateTimeAndDepartOrArrive() throws Exception {
		// Turns the custom picker off so the platform DatePickerDialog and TimePickerDialog
		// appear.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("useCustomDatePicker", false).commit();
		TransportLocator tl = stopsMap(40708500, -74011500);
		shadowOf(tl).clickMenuItem(R.id.menu_launch_planner);
		tl.findViewById(R.id.date).performClick();
		android.app.DatePickerDialog date = (android.app.DatePickerDialog) lastShowing();
		// Months count from zero, so month 0 is January and the button reads "15 Jan".
		date.updateDate(2030, 0, 15);
		date.getButton(Dialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("15 Jan", ((Button) tl.findViewById(R.id.date)).getText().toString());
		tl.findViewById(R.id.time).performClick();
		android.app.TimePickerDialog time = (android.app.TimePickerDialog) lastShowing();
		time.updateTime(7, 45);
		time.getButton(Dialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("07:45", ((Button) tl.findViewById(R.id.time)).getText().toString());
		assertEquals("2030-01-15T07:45", tl.departingTime.format("%Y-%m-%dT%H:%M"));
		// The toggle clears the depart-at bit of the planner options: arrive by.
		assertEquals(1, tl.journeyOptions & 1);
		tl.findViewById(R.id.toDepart).performClick();
		assertEquals(0, tl.journeyOptions & 1);
	}

	@Test
	public void anAddressSearchCentresTheMapOnTheChosenPlace() throws Exception {
		TransportLocator tl = stopsMap(40708500, -74011500);
		// An ACTION_SEARCH intent arriving at the open map runs an address search, and its matches
		// are offered in a list dialog.
		tl.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Trinity Church"));
		waitFor(() -> listDialog() != null);
		AlertDialog results = listDialog();
		assertEquals("Trinity Church", ((TextView) results.getListView().getAdapter().getView(0, null, null).findViewById(R.id.match)).getText().toString());
		shadowOf(results).clickOnItem(0);
		// Choosing a match centres the map on that place's point.
		assertEquals(40708100, tl.mapView.getMapCenter().getLatitudeE6());
		assertEquals(-74012000, tl.mapView.getMapCenter().getLongitudeE6());
	}

	@Test
	public void anAddressSearchThatMatchesNothingSaysNoResults() throws Exception {
		TransportLocator tl = stopsMap(40708500, -74011500);
		tl.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Qqqzzz Plaza"));
		// The dialog title is no_results formatted with the query, so the wait compares against
		// that same formatted string.
		waitFor(() -> lastShowing() != null && app().getString(R.string.no_results, "Qqqzzz Plaza").equals(shadowOf(lastShowing()).getTitle().toString()));
	}

	@Test
	public void theJourneyEndsComeFromAnAddressSearchAndFromMyLocation() throws Exception {
		LocationManager lm = gps();
		TransportLocator tl = stopsMap(40708500, -74011500);
		shadowOf(tl).clickMenuItem(R.id.menu_launch_planner);
		// Tapping the to button first makes the next chosen search result the to end.
		tl.findViewById(R.id.toText).performClick();
		tl.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "11 Wall St"));
		waitFor(() -> listDialog() != null);
		shadowOf(listDialog()).clickOnItem(0);
		assertEquals("Wall Street", ((Button) tl.findViewById(R.id.toText)).getText().toString());
		assertEquals(40706800, tl.toPoint.getPoint().getLatitudeE6());
		// My location becomes the start, named once its address is known.
		tl.findViewById(R.id.fromText).performClick();
		shadowOf(tl).clickMenuItem(R.id.menu_gotoMyLocation);
		shadowOf(lm).simulateLocation(fix(40.7127, -74.0073, 0));
		waitFor(() -> "City Hall Park".equals(((Button) tl.findViewById(R.id.fromText)).getText().toString()));
		assertEquals(40712700, tl.fromPoint.getPoint().getLatitudeE6());
		// The planner plans between the two.
		tl.findViewById(R.id.getPlansButton).performClick();
		waitFor(() -> tl.journeyTask == null);
		assertEquals(JourneyPlanViewer.class.getName(), started(tl).getComponent().getClassName());
	}

	@Test
	public void aStopSuggestionCentresOnTheStopAndShowsItsBalloon() throws Exception {
		TransportLocator tl = stopsMap(40708500, -74011500, "MTA_400102");
		int id = StopDatabase.findStopId("MTA_400107");
		// A search suggestion URI whose path ends in "/fv/S" plus a stop id centres the map at
		// once. The balloon opens after the stop loads.
		tl.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("content://" + app().getString(R.string.search_authority) + "/fv/S" + id)));
		assertEquals(40703500, tl.mapView.getMapCenter().getLatitudeE6());
		waitFor(() -> balloon(tl) != null);
		assertEquals("PEARL ST/BROAD ST", text(balloon(tl), R.id.balloon_item_title));
	}

	@Test
	public void aSuggestedOrPickedStopThatIsGoneLeavesTheMapAsItIs() throws Exception {
		TransportLocator tl = stopsMap(40708500, -74011500, "MTA_400102");
		int id = StopDatabase.findStopId("MTA_400107");
		// The stop is deleted before both the suggestion and the saved selStop pop point at it.
		// Neither may move the map or leave a pendingStop.
		StopDatabase.db.execSQL("DELETE FROM Stops WHERE rowid=" + id);
		GeoPoint centre = tl.mapView.getMapCenter();
		tl.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("content://" + app().getString(R.string.search_authority) + "/fv/S" + id)));
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putLong("selStop", id).commit();
		tl.onNewIntent(new Intent("ACTION_POP"));
		assertEquals(centre, tl.mapView.getMapCenter());
		assertNull(tl.pendingStop);
	}

	static Intent routeIntent(String atco) {
		Intent r = new Intent("ACTION_ROUTE");
		r.putExtra("eu.evteza.STOP_ID", StopDatabase.findStopId(atco));
		r.putExtra("eu.evteza.SERVICE", "M55");
		r.putExtra("eu.evteza.OPERATOR", "MTA NYCT");
		r.putExtra("eu.evteza.DEST", "SOUTH FERRY");
		android.text.format.Time t = new android.text.format.Time();
		t.setToNow();
		// Time.set takes second, minute and hour first, so this is 10:10:00 today; the route map's
		// own stop reads "depart at 10:10".
		t.set(0, 10, 10, t.monthDay, t.month, t.year);
		// normalize(true) recomputes the fields without trusting the daylight-saving flag, so the
		// formatted offset follows the zone's rule for that day.
		t.normalize(true);
		r.putExtra("eu.evteza.SCHD", t.format3339(false));
		r.putExtra("eu.evteza.JRNY", "");
		return r;
	}

	@Test
	public void theRouteMapShowsTheTripsStopsWithTheirTimes() throws Exception {
		stopsMap(40708500, -74011500, "MTA_400101");
		TransportLocator tl = open(routeIntent("MTA_400101"));
		assertEquals("Route M55", tl.getTitle());
		// Mode 1 is the route map; the tube map below is mode 5 and the itinerary map mode 2.
		assertEquals(1, tl.mode);
		// Overlay 2 holds the clustered stop markers: three for this trip, with the next stop due
		// three minutes after this one.
		ClusteredOverlay stops = (ClusteredOverlay) tl.overlays.get(2);
		assertEquals(3, stops.items.size());
		ArrivalOverlayItem mine = null, next = null;
		for (Object o : stops.items) {
			if ("MTA_400101".equals(((StopOverlayItem) o).stopName)) mine = (ArrivalOverlayItem) o;
			if ("MTA_400102".equals(((StopOverlayItem) o).stopName)) next = (ArrivalOverlayItem) o;
		}
		assertTrue(mine.getSnippet(), mine.getSnippet().endsWith("Expected to depart at 10:10</h2>"));
		assertTrue(next.getSnippet(), next.getSnippet().endsWith("Expected to arrive at 10:13</h2>"));
		assertEquals(R.drawable.marker_bus_curr, shadowOf(mine.getMarker(0)).getCreatedFromResId());
		// The map is fitted to the route: every stop is in view.
		for (Object o : stops.items) {
			// Every stop must project inside the view bounds, which shows the zoom and centre were
			// fitted to the whole route.
			Point p = tl.mapView.getProjection().toPixels(((StopOverlayItem) o).getPoint(), null);
			assertTrue(p.x >= 0 && p.y >= 0 && p.x <= tl.mapView.getWidth() && p.y <= tl.mapView.getHeight());
		}
	}

	@Test
	public void resettingTheJourneyOnARouteMapKeepsEachStopOnce() throws Exception {
		stopsMap(40708500, -74011500, "MTA_400101");
		TransportLocator tl = open(routeIntent("MTA_400101"));
		shadowOf(tl).clickMenuItem(R.id.menu_launch_planner);
		tl.findViewById(R.id.reset).performClick();
		assertEquals(3, ((ClusteredOverlay) tl.overlays.get(2)).items.size());
	}

	@Test
	public void aLiveRailStyleRouteShowsWhereTheVehicleIs() throws Exception {
		stopsMap(40712300, -74006200, "MTA_400121");
		// A tracked M15 trip that left its first stop 6 to 16 minutes ago (trips every 10 minutes from 00:03).
		// Counted back from now, not on from midnight, so that a day with a clock change finds the same trip.
		java.time.ZonedDateTime now = java.time.ZonedDateTime.now(java.time.ZoneId.of("America/New_York"));
		// Trips start at minutes ending in 3. At 10:27 now, floorMod(27 - 9, 10) is 8, so 14
		// minutes back gives 10:13. At 10:19 it is 6 minutes back, and at 10:18 it is 15.
		java.time.ZonedDateTime left = now.truncatedTo(java.time.temporal.ChronoUnit.MINUTES).minusMinutes(6 + Math.floorMod(now.getMinute() - 9, 10));
		Intent r = routeIntent("MTA_400121").putExtra("eu.evteza.SERVICE", "M15").putExtra("eu.evteza.VERIFIED", true)
				.putExtra("eu.evteza.ISRAIL", true).putExtra("eu.evteza.SCHD", left.format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX")));
		TransportLocator tl = open(r);
		assertTrue(tl.getTitle().toString().endsWith(" to SOUTH FERRY"));
		StopOverlayItem train = null;
		// The first segment of overlay 1 holds MarkerRef entries, and the vehicle is found by its
		// marker title among them.
		for (Object o : ((StopBatch) ((RouteOverlay) tl.overlays.get(1)).segments.get(0)).stops) {
			if ("Current Train Location".equals(((MarkerRef) o).item.getTitle())) train = ((MarkerRef) o).item;
		}
		assertEquals("(Indicative, based on last report)", train.getSnippet());
	}

	@Test
	public void theTubeMapDrawsTheSubwayLinesInTheirColours() throws Exception {
		TransportLocator tl = stopsMap(40708500, -74011500);
		shadowOf(tl).clickMenuItem(R.id.menu_tube_map);
		Intent tube = started(tl);
		assertEquals(TubeMapActivity.class.getName(), tube.getComponent().getClassName());
		// The started tube intent is replayed on TransportLocator with ACTION_TUBE, the action the
		// map acts on.
		TransportLocator map = open(new Intent(tube).setAction("ACTION_TUBE"));
		assertEquals(5, map.mode);
		RouteOverlay lines = (RouteOverlay) map.overlays.get(1);
		// One route segment per station table, the same count as the seeded LUG route sections.
		assertEquals(SubwayStations.stationTables.length, lines.segments.size());
		// For tube lines the first segment's centerLatE6 holds the line's background colour rather
		// than a latitude.
		assertEquals(app().getResources().getColor(R.color.ny_123_bg), ((StopBatch) lines.segments.get(0)).centerLatE6);
		assertEquals(8, ((StopBatch) lines.segments.get(0)).centerLonE6);
		android.view.Menu menu = shadowOf(map).getOptionsMenu();
		// The tube map hides its own menu entry and refresh.
		assertFalse(menu.findItem(R.id.menu_tube_map).isVisible());
		assertFalse(menu.findItem(R.id.menu_refresh).isVisible());
	}

	@Test
	public void anItineraryMapShowsTheLegsBetweenFromAndToPins() throws Exception {
		TransportLocator tl = plannedJourney();
		tl.findViewById(R.id.getPlansButton).performClick();
		waitFor(() -> tl.journeyTask == null);
		// Opens the itinerary with the lowest id among those the plan fetch saved.
		Cursor c = StopDatabase.db.rawQuery("SELECT ItinId FROM Legs ORDER BY ItinId LIMIT 1", null);
		c.moveToFirst();
		TransportLocator map = open(new Intent("ACTION_JRNY").putExtra("eu.evteza.ITINERARY", c.getLong(0)));
		c.close();
		assertEquals(2, map.mode);
		assertEquals(app().getString(R.string.title_itinerary_viewer), map.getTitle());
		StopBatch legs = (StopBatch) ((RouteOverlay) map.overlays.get(1)).segments.get(0);
		// Key -1 is the from pin (type L2) and key -2 the to pin (type L3).
		assertEquals("L2", ((StopOverlayItem) legs.itemsByKey.get(-1)).type);
		assertEquals("L3", ((StopOverlayItem) legs.itemsByKey.get(-2)).type);
		assertEquals("BROADWAY/LIBERTY ST", ((StopOverlayItem) legs.itemsByKey.get(-1)).getTitle());
		// The clustered overlay shows one marker for each keyed item of the legs.
		assertEquals(legs.itemsByKey.size(), ((ClusteredOverlay) map.overlays.get(2)).items.size());
	}

	@Test
	public void choosingAStopHandsItsIdBackThroughTheMapManager() throws Exception {
		stopsMap(40708500, -74011500, "MTA_400102");
		Intent choose = new Intent("ACTION_CHOOSE").setClass(app(), MapManager.class);
		// In ACTION_CHOOSE, MapManager starts the map for picking, and the test opens the activity
		// it started.
		MapManager mm = Robolectric.buildActivity(MapManager.class, choose).setup().get();
		Intent toMap = started(mm);
		TransportLocator tl = open(toMap);
		assertEquals(app().getString(R.string.title_select_a_pin), tl.getTitle());
		tl.mapController.setZoom(17);
		tl.mapController.setCenter(new GeoPoint(40708500, -74011500));
		MapStopOverlayItem stop = waitForItem(tl, "MTA_400102");
		tap(tl, stop, 0, 0);
		View inner = balloon(tl).findViewById(R.id.balloon_inner_layout);
		// A touch on the balloon's inner layout chooses the stop and returns it with
		// ACTION_MAP_RETURN.
		touch(inner, MotionEvent.ACTION_DOWN, 5, 5);
		touch(inner, MotionEvent.ACTION_UP, 5, 5);
		ShadowLooper.idleMainLooper();
		Intent back = started(tl);
		assertEquals("ACTION_MAP_RETURN", back.getAction());
		assertEquals(stop.stopId, back.getIntExtra("eu.evteza.STOP_ID", -1));
		// The return reaches the waiting map manager, which hands the id to its caller.
		mm.onNewIntent(back);
		mm.onResume();
		assertEquals(Activity.RESULT_OK, shadowOf(mm).getResultCode());
		assertEquals(stop.stopId, shadowOf(mm).getResultIntent().getIntExtra("eu.evteza.STOP_ID", -1));
	}

	@Test
	public void otherScreensOpenFromTheMenuAndPopReturnsToTheSavedMap() throws Exception {
		TransportLocator tl = stopsMap(40708500, -74011500, "MTA_400101");
		// items and screens are parallel arrays: menu entry i must start screen i.
		int[] items = { R.id.menu_launch_my_journeys, R.id.menu_tube_status, R.id.menu_launch_preferences, R.id.menu_launch_my_places,
				R.id.menu_launch_history, R.id.menu_pt_options };
		Class[] screens = { JourneyListViewer.class, TubeStatusViewer.class, Preferences.class, FavouritesListViewer.class,
				RecentStopsViewer.class, TransportOptionsManager.class };
		for (int i = 0; i < items.length; i++) {
			// The options entry is only reached with the journey panel open, so the planner is
			// launched before it.
			if (items[i] == R.id.menu_pt_options) shadowOf(tl).clickMenuItem(R.id.menu_launch_planner);
			assertTrue(shadowOf(tl).clickMenuItem(items[i]));
			assertEquals(screens[i].getName(), started(tl).getComponent().getClassName());
			// Leaving for another screen pushes the map, so stackPointer becomes 1 and the
			// overlays are cleared. ACTION_POP brings back the stops overlay at index 1 and resets
			// the counter.
			assertEquals(1, TransportLocator.stackPointer);
			assertTrue(tl.overlays.isEmpty());
			tl.onNewIntent(new Intent("ACTION_POP"));
			assertEquals(0, TransportLocator.stackPointer);
			assertEquals(2, tl.overlays.size());
			assertTrue(tl.overlays.get(1) instanceof BusStopOverlay);
			assertEquals(app().getString(R.string.text_tap_a_stop), tl.getTitle());
		}
		// The panel opened for the options entry stays open after the pops.
		assertTrue(tl.journeyPanelOpen);
		// A stop picked from a list while away is shown when the map comes back.
		int id = StopDatabase.findStopId("MTA_400101");
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putLong("selStop", id).commit();
		shadowOf(tl).clickMenuItem(R.id.menu_launch_my_places);
		tl.onNewIntent(new Intent("ACTION_POP"));
		assertEquals(id, tl.pendingStop.stopId);
		// The saved selStop is read once into pendingStop and then reset to -1, so a later pop
		// does not show it again.
		assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(app()).getLong("selStop", 0));
	}

	static void doubleTap(View v, int x, int y) {
		long t = SystemClock.uptimeMillis();
		// Two taps 150 ms apart at the same point make one double tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void aDoubleTapZoomsInAndAtTheClosestZoomOpensStreetView() throws Exception {
		TransportLocator tl = stopsMap(40708500, -74011500);
		GeoPoint under = tl.mapView.getProjection().fromPixels(100, 80);
		doubleTap(tl.mapView, 100, 80);
		assertEquals(18, tl.mapView.getZoomLevel());
		// The geo point under the finger stays under it after the zoom, to within 20 E6 units.
		assertEquals(under.getLatitudeE6(), tl.mapView.getProjection().fromPixels(100, 80).getLatitudeE6(), 20);
		tl.mapController.setZoom(tl.mapView.getMaxZoomLevel());
		// A second of looper time passes before the next taps, so they are not joined to the
		// previous gesture.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		doubleTap(tl.mapView, 100, 80);
		// At the closest zoom a double tap opens Street View at the tapped point instead of
		// zooming.
		assertTrue(started(tl).getDataString().startsWith("google.streetview:cbll=40.70"));
	}

	@Test
	public void aRotatedMapKeepsItsJourneyEnds() throws Exception {
		org.robolectric.android.controller.ActivityController<TransportLocator> ctl = Robolectric.buildActivity(TransportLocator.class,
				new Intent("ACTION_STOPS").setClass(app(), TransportLocator.class)).setup();
		TransportLocator tl = ctl.get();
		tl.mapController.setCenter(new GeoPoint(40708500, -74011500));
		waitForItem(tl, "MTA_400102");
		shadowOf(tl).clickMenuItem(R.id.menu_launch_planner);
		tap(tl, item(tl, "MTA_400102"), 0, 0);
		balloon(tl).findViewById(R.id.balloon_to_here).performClick();
		int to = tl.toPoint.stopId;
		// recreate() rebuilds the activity as a rotation does. The to end and the open panel must
		// come back from the saved state.
		TransportLocator again = ctl.recreate().get();
		assertNotSame(tl, again);
		assertEquals(to, again.toPoint.stopId);
		assertTrue(again.journeyPanelOpen);
		assertEquals("BROADWAY/RECTOR ST", ((Button) again.findViewById(R.id.toText)).getText().toString());
	}
}
