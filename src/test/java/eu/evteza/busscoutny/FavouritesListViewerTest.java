/*
 * Drives the favourites screen through Robolectric as a user would, over a stop database seeded
 * with three favourites in a fixed order: Times Sq, Herald Sq, 28 St. Each test starts the
 * activity with an intent action and then acts on the list, its dialogs, its menus, raw touches or
 * new intents. It then checks the intent that was started, the activity result, or the favourites
 * read straight back from StopDatabase. AsyncTasks run inline, except where a test swaps in a
 * single-thread executor so a location search can wait in the background. The database instance is
 * released after every test.
 */
package eu.evteza.busscoutny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSearchManager;
import org.robolectric.shadows.ShadowToast;

/** "My places": the favourites list, as a user drives it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FavouritesListViewerTest.SearchRecorder.class)
public class FavouritesListViewerTest {

	/** The search dialog: records which screen opened it, and the query it opens with. */
	@Implements(SearchManager.class)
	public static class SearchRecorder extends ShadowSearchManager {
		/**
		 * Holds the last component passed to startSearch. It is static and never reset here, so a
		 * test that reads it must cause a search itself first.
		 */
		static ComponentName searched;
		static String query;

		/**
		 * Replaces the shadow's startSearch, so asking for the search dialog only records its
		 * arguments and opens nothing.
		 */
		@Implementation
		protected void startSearch(String query, boolean select, ComponentName component, Bundle data, boolean global) {
			// menusOpenSettingsMapAndHistory compares this with the activity's own component name.
			searched = component;
			SearchRecorder.query = query;
		}
	}

	/**
	 * Base of the search provider's content URIs; tests append paths such as fv/geocoder/S plus a
	 * stop id to act as a picked suggestion.
	 */
	static final String AUTH = "content://eu.evteza.busscoutny.search/";
	/**
	 * Row ids of the three seeded stops, looked up by their codes in addFavourites.
	 */
	int timesSq, heraldSq, street28;
	/**
	 * Set by start(), so the newIntent helper always delivers to the activity that start() built
	 * last.
	 */
	ActivityController<FavouritesListViewer> controller;

	/**
	 * Runs before every test; the database instance must exist before stops can be looked up and
	 * marked as favourites.
	 */
	@Before
	public void addFavourites() {
		new LocationSearchProviderTest().setUp();
		// With this executor every AsyncTask runs on the thread that executes it, so a search or a
		// save ends before the call that started it returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		StopDatabase.getInstance(RuntimeEnvironment.getApplication());
		timesSq = StopDatabase.findStopId("MTA_R16");
		heraldSq = StopDatabase.findStopId("MTA_R17");
		street28 = StopDatabase.findStopId("MTA_R18");
		// Added in this order, which favourites() reads back and on which the row positions 0, 1
		// and 2 used below rely.
		StopDatabase.addFavStop(timesSq);
		StopDatabase.addFavStop(heraldSq);
		StopDatabase.addFavStop(street28);
	}

	@After
	public void close() {
		// StopDatabase keeps a static instance; releasing it makes the next test open a fresh one,
		// so favourites added here do not carry over.
		StopDatabase.releaseInstance();
	}

	/**
	 * Builds the activity with the given action (null for the plain list) and runs setup(), so it
	 * is created, resumed and laid out and the rows exist as list children.
	 */
	private FavouritesListViewer start(String action) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FavouritesListViewer.class).setAction(action);
		controller = Robolectric.buildActivity(FavouritesListViewer.class, intent).setup();
		return controller.get();
	}

	static ListView list(Activity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	/**
	 * Reads the favourite ids in the database's own order, so assertions check both membership and
	 * order, independent of what the list shows.
	 */
	static List<Integer> favourites() {
		// Column 0 is taken as the stop id here; pinName reads the name from column 1 and the type
		// from column 3 of the same columns.
		Cursor c = StopDatabase.getFavStopsCursor(FavouritesListViewer.STOP_COLUMNS, 0, true);
		List<Integer> ids = new ArrayList<Integer>();
		while (c.moveToNext()) {
			ids.add(c.getInt(0));
		}
		c.close();
		return ids;
	}

	/**
	 * Fires the list's long-click listener directly for the row at position and returns the
	 * options dialog it opened. Position is used as a child index, so it must be a row that is
	 * laid out.
	 */
	private static AlertDialog longPress(Activity activity, int position) {
		ListView lv = list(activity);
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(position), position, lv.getItemIdAtPosition(position));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * The looper is idled after the click so that work the click posted, such as a list refresh or
	 * a started activity, is done before assertions.
	 */
	private static void click(Dialog dialog, int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Delivers through the controller rather than by calling onNewIntent directly, then idles so
	 * the work the intent posted is done.
	 */
	private void newIntent(Intent intent) {
		controller.newIntent(intent);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Sends one synthetic touch at (x, y) with the given event time in ms. The times let the drag
	 * and fling tests set the speed. The event is recycled once dispatched.
	 */
	private static void touch(ListView lv, int action, long time, float x, float y) {
		MotionEvent ev = MotionEvent.obtain(0, time, action, x, y, 0);
		lv.dispatchTouchEvent(ev);
		ev.recycle();
	}

	/**
	 * Inserts a stop of type L1 with the given code and makes it a favourite; the tests call such
	 * a stop a pin, and pinName finds it by that type.
	 */
	private static int pinFavourite(String atco) {
		int pin = StopDatabase.insertStop(atco, "Pin", "Here", 40700000, -74000000, "F", "L1", "", null, null, true);
		StopDatabase.addFavStop(pin);
		return pin;
	}

	@Test
	public void listsTheFavouritesWithNamesAndLines() {
		FavouritesListViewer activity = start(null);
		ListView lv = list(activity);
		// Three rows for the three seeded favourites; row 0 shows Times Sq, with its lines joined
		// by commas.
		assertEquals(3, lv.getCount());
		assertEquals("Times Sq - 42 St", ((TextView) lv.getChildAt(0).findViewById(R.id.stopDesc1)).getText().toString());
		assertEquals("N, Q, R", ((TextView) lv.getChildAt(0).findViewById(R.id.lines)).getText().toString());
	}

	@Test
	public void fontSettingSetsTheRowHeight() {
		// With default preferences a row is 64 px high; after fontSet is set to 2, a freshly
		// started activity has 80 px rows.
		assertEquals(64, list(start(null)).getChildAt(0).getHeight());
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("fontSet", "2").commit();
		assertEquals(80, list(start(null)).getChildAt(0).getHeight());
	}

	@Test
	public void tapOpensTheStopsDepartures() {
		FavouritesListViewer activity = start(null);
		// Row 1 is Herald Sq in the seeded order; the departures intent carries its id and name in
		// the STOP_ID and STOP_NAME extras.
		shadowOf(list(activity)).performItemClick(1);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(DeparturesListViewer.class.getName(), next.getComponent().getClassName());
		assertEquals(heraldSq, next.getIntExtra("eu.evteza.STOP_ID", -1));
		assertEquals("34 St - Herald Sq", next.getStringExtra("eu.evteza.STOP_NAME"));
	}

	@Test
	public void groupStopWithSeveralChildrenOffersAChoice() {
		// A group stop G1 of type X with two children naming G1 as parent. A is inserted after B,
		// yet it is item 0 in the chooser, so the choice list is not in insertion order.
		int group = StopDatabase.insertStop("G1", "Ferry", "Whitehall", 40701300, -74013000, "X", "GBCS", "", null, null, false);
		StopDatabase.insertStop("G1B", "Ferry B", "Loop", 40701300, -74013000, "N", "BCS", "G1", null, "10", false);
		int a = StopDatabase.insertStop("G1A", "Ferry A", "Loop", 40701300, -74013000, "E", "BCS", "G1", null, "2", false);
		StopDatabase.addFavStop(group);
		FavouritesListViewer activity = start(null);
		// The group is the fourth favourite, so it sits at position 3.
		shadowOf(list(activity)).performItemClick(3);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, chooser.getListView().getAdapter().getCount());
		shadowOf(chooser).clickOnItem(0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(a, next.getIntExtra("eu.evteza.STOP_ID", -1));
		assertEquals("Ferry A", next.getStringExtra("eu.evteza.STOP_NAME"));
	}

	@Test
	public void groupStopWithOneChildOpensTheChild() {
		StopDatabase.addFavStop(StopDatabase.insertStop("G2", "Hall", "Park Row", 40712300, -74006200, "X", "GBCS", "", null, null, false));
		int child = StopDatabase.insertStop("G2A", "Hall A", "Park Row", 40712300, -74006200, "SW", "BCS", "G2", null, "A", false);
		FavouritesListViewer activity = start(null);
		// With a single child no chooser appears; the tap goes straight to the child's departures.
		shadowOf(list(activity)).performItemClick(3);
		assertEquals(child, shadowOf(activity).getNextStartedActivity().getIntExtra("eu.evteza.STOP_ID", -1));
	}

	@Test
	public void chooseReturnsThePickedStop() {
		// ACTION_CHOOSE turns a tap into a pick: the activity returns RESULT_OK with the stop id,
		// stores it as the long preference selStop and finishes.
		FavouritesListViewer activity = start("ACTION_CHOOSE");
		shadowOf(list(activity)).performItemClick(0);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(timesSq, shadowOf(activity).getResultIntent().getIntExtra("eu.evteza.STOP_ID", -1));
		assertEquals(timesSq, PreferenceManager.getDefaultSharedPreferences(activity).getLong("selStop", -1));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shortcutLeavesOutPinsAndLaunchesDepartures() {
		pinFavourite("L1PIN");
		FavouritesListViewer activity = start(Intent.ACTION_CREATE_SHORTCUT);
		// Four favourites exist, but the shortcut list shows three, because the L1 pin is left
		// out.
		assertEquals(3, list(activity).getCount());
		// Row 2 is 28 St; the result carries a shortcut intent that launches its departures, and
		// the stop name as the shortcut name.
		shadowOf(list(activity)).performItemClick(2);
		Intent result = shadowOf(activity).getResultIntent();
		Intent launch = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(DeparturesListViewer.class.getName(), launch.getComponent().getClassName());
		assertEquals(street28, launch.getIntExtra("eu.evteza.STOP_ID", -1));
		assertEquals("28 St", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
	}

	@Test
	public void rowOptionsOpenDeparturesAtATime() {
		FavouritesListViewer activity = start(null);
		// Option 1 of the row menu opens a JourneyTimePickerDialog; accepting it starts Herald
		// Sq's departures with a DATESTR extra.
		shadowOf(longPress(activity, 1)).clickOnItem(1);
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker instanceof JourneyTimePickerDialog);
		click(picker, DialogInterface.BUTTON_POSITIVE);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(heraldSq, next.getIntExtra("eu.evteza.STOP_ID", -1));
		assertNotNull(next.getStringExtra("eu.evteza.DATESTR"));
	}

	@Test
	public void rowOptionsShowStreetViewFacingTheStop() {
		// Coordinates are stored as millionths of a degree: 40700000 and -74010000 appear in the
		// URI as 40.7 and -74.01, and the SE facing appears as heading 135.
		int stop = StopDatabase.insertStop("SV1", "Corner", "Main St", 40700000, -74010000, "SE", "BCT", "", null, null, false);
		StopDatabase.addFavStop(stop);
		FavouritesListViewer activity = start(null);
		// The new stop is the fourth row, at position 3; option 2 of its menu starts street view.
		shadowOf(longPress(activity, 3)).clickOnItem(2);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.parse("google.streetview:cbll=40.7,-74.01&cbp=1,135,,-1,10&mz=21"), view.getData());
	}

	@Test
	public void rowOptionsEditTheStopsNames() {
		FavouritesListViewer activity = start(null);
		// Option 3 opens an editor filled with the current name; saving "Work" renames the row.
		shadowOf(longPress(activity, 0)).clickOnItem(3);
		Dialog editor = ShadowDialog.getLatestDialog();
		assertEquals("Times Sq - 42 St", ((EditText) editor.findViewById(R.id.stopDesc1)).getText().toString());
		((EditText) editor.findViewById(R.id.stopDesc1)).setText("Work");
		editor.findViewById(R.id.saveButton).performClick();
		ShadowLooper.idleMainLooper();
		ListView lv = list(activity);
		// Measuring and laying the list out again makes it rebuild its rows from the refreshed
		// data before row 0 is read.
		lv.measure(0, 0);
		lv.layout(0, 0, 320, 480);
		assertEquals("Work", ((TextView) lv.getChildAt(0).findViewById(R.id.stopDesc1)).getText().toString());
	}

	@Test
	public void rowOptionsRemoveTheStopAndRetireAPin() {
		int pin = pinFavourite("L1PIN");
		FavouritesListViewer activity = start(null);
		// Option 4 on row 0 removes Times Sq. The list then reads Herald Sq, 28 St, pin. Option 3
		// on the pin at row 2 removes it, so a pin's menu has its removal one place earlier.
		shadowOf(longPress(activity, 0)).clickOnItem(4);
		shadowOf(longPress(activity, 2)).clickOnItem(3);
		assertEquals(List.of(heraldSq, street28), favourites());
		assertEquals(2, list(activity).getCount());
		Cursor c = StopDatabase.getStopById(pin, new String[] { "Type" });
		c.moveToFirst();
		// The pin's stop stays in the database, but its type changes from L1 to L0.
		assertEquals("L0", c.getString(0));
		c.close();
	}

	@Test
	public void dragOnTheIconMovesAFavourite() {
		FavouritesListViewer activity = start(null);
		ListView lv = list(activity);
		// Both points are 10 px below the tops of rows 0 and 2; x = 20 keeps the touch near the
		// row's left edge, where the test name puts the icon.
		float y0 = lv.getChildAt(0).getTop() + 10, y2 = lv.getChildAt(2).getTop() + 10;
		touch(lv, MotionEvent.ACTION_DOWN, 0, 20, y0);
		// 300 ms between events keeps this a slow drag rather than a fling; dropping row 0 onto
		// row 2 moves Times Sq to the end.
		touch(lv, MotionEvent.ACTION_MOVE, 300, 20, y2);
		touch(lv, MotionEvent.ACTION_UP, 600, 20, y2);
		assertEquals(List.of(heraldSq, street28, timesSq), favourites());
	}

	@Test
	public void flingToTheRightRemovesAFavourite() {
		FavouritesListViewer activity = start(null);
		ListView lv = list(activity);
		float y = lv.getChildAt(1).getTop() + 10;
		touch(lv, MotionEvent.ACTION_DOWN, 0, 20, y);
		// Row 1 is dragged 280 px to the right in 30 ms; the test expects this to remove Herald
		// Sq.
		touch(lv, MotionEvent.ACTION_MOVE, 10, 120, y);
		touch(lv, MotionEvent.ACTION_MOVE, 20, 220, y);
		touch(lv, MotionEvent.ACTION_UP, 30, 300, y);
		assertEquals(List.of(timesSq, street28), favourites());
	}

	@Test
	public void deleteSeveralRemovesTheCheckedFavourites() {
		FavouritesListViewer activity = start(null);
		// The delete menu opens a multi-choice dialog over the rows; checking items 0 and 2 and
		// confirming leaves only Herald Sq.
		shadowOf(activity).clickMenuItem(R.id.menu_delete);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(0);
		shadowOf(dialog).clickOnItem(2);
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(List.of(heraldSq), favourites());
	}

	@Test
	public void clearKeepsTheFavouritesASavedJourneyUses() {
		int pin = pinFavourite("L1PIN");
		// Writes a J17 row naming Herald Sq and Times Sq as jA and jB. Clearing then keeps exactly
		// those two, while 28 St and the pin leave the favourites.
		StopDatabase.db.execSQL("INSERT INTO J17(jA,jB,jDT,jOp) VALUES(?,?,0,0)", new Object[] { heraldSq, timesSq });
		FavouritesListViewer activity = start(null);
		shadowOf(activity).clickMenuItem(R.id.menu_clear);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(List.of(timesSq, heraldSq), favourites());
		assertEquals(2, list(activity).getCount());
		assertEquals(activity.getString(R.string.message_pins_cleared_rem), ShadowToast.getTextOfLatestToast());
		// An unused pin's stop goes with it; other stops stay.
		Cursor c = StopDatabase.getStopById(pin, new String[] { "Type" });
		assertFalse(c.moveToFirst());
		c.close();
		c = StopDatabase.getStopById(street28, new String[] { "Type" });
		assertTrue(c.moveToFirst());
		c.close();
	}

	@Test
	public void suggestionsAddAStopOrAMapPick() {
		// Empties FavStops2, which holds the favourites, so only what this test adds is counted.
		StopDatabase.deleteTable("FavStops2");
		FavouritesListViewer activity = start(null);
		// S followed by a stop id adds that stop. M starts a picker in ACTION_CHOOSE mode, and the
		// stop id returned from it is added next, giving Herald Sq then Times Sq.
		newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(AUTH + "fv/geocoder/S" + heraldSq)));
		newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(AUTH + "fv/geocoder/M")));
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals("ACTION_CHOOSE", map.getAction());
		shadowOf(activity).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("eu.evteza.STOP_ID", timesSq));
		assertEquals(List.of(heraldSq, timesSq), favourites());
		assertEquals(2, list(activity).getCount());
	}

	@Test
	public void addressSearchAddsThePickedPlace() {
		StopDatabase.deleteTable("FavStops2");
		FavouritesListViewer activity = start(null);
		// A search intent with a query extra runs an address search; its single result, once
		// picked, becomes a pin named after the place and the only favourite.
		newIntent(new Intent(Intent.ACTION_SEARCH).putExtra("query", "Trinity Church"));
		AlertDialog results = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, results.getListView().getAdapter().getCount());
		shadowOf(results).clickOnItem(0);
		ShadowLooper.idleMainLooper();
		assertEquals("Trinity Church", pinName());
		assertEquals(1, list(activity).getCount());
	}

	@Test
	public void addressSearchWithoutResultsSaysSo() {
		FavouritesListViewer activity = start(null);
		newIntent(new Intent(Intent.ACTION_SEARCH).putExtra("query", "qqqqzzzz"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.no_results, "qqqqzzzz"), shadowOf(dialog).getTitle().toString());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		// Confirming the no-results dialog opens the wireless settings.
		assertEquals("android.settings.WIRELESS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void addressSearchEndingAfterTheScreenClosesShowsNothing() {
		FavouritesListViewer activity = start(null);
		// Called directly and without idling, so the search is still pending when finish() runs.
		// After idling, the latest dialog is still the searching one, so no result was shown on
		// the finished screen.
		activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra("query", "Trinity Church"));
		Dialog searching = ShadowDialog.getLatestDialog();
		activity.finish();
		ShadowLooper.idleMainLooper();
		assertSame(searching, ShadowDialog.getLatestDialog());
	}

	/**
	 * Grants both location permissions and enables the GPS and network providers so the screen's
	 * location search can use them; returns the shadow so tests can feed it fixes.
	 */
	private ShadowLocationManager locationManager(Context ctx) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		ShadowLocationManager lm = shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE));
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		return lm;
	}

	/**
	 * A GPS fix at one fixed point, accurate to 20 m, dated ageMillis before now.
	 */
	private static Location fix(long ageMillis) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(40.7081);
		l.setLongitude(-74.012);
		l.setAccuracy(20);
		l.setTime(System.currentTimeMillis() - ageMillis);
		return l;
	}

	private static String pinName() {
		Cursor c = StopDatabase.getFavStopsCursor(FavouritesListViewer.STOP_COLUMNS, 0, true);
		String name = null;
		while (c.moveToNext()) {
			if (c.getString(3).equals("L1")) {
				name = c.getString(1);
			}
		}
		c.close();
		return name;
	}

	@Test
	public void myLocationAddsAPinNamedByItsAddress() {
		locationManager(RuntimeEnvironment.getApplication()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(5000));
		start(null);
		newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(AUTH + "fv/geocoder/I")));
		assertEquals(4, favourites().size());
		assertEquals("Trinity Church", pinName());
	}

	/** Ends the 30 s wait of the location search at once: it is a sleep on the task's thread. */
	private static void timeOut(ExecutorService executor) throws InterruptedException {
		// shutdownNow interrupts the sleeping task. Once it has ended, idling delivers its result
		// on the main thread. Inline execution is then restored for later tasks.
		executor.shutdownNow();
		assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
		ShadowLooper.idleMainLooper();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Test
	public void myLocationWithoutAFixTimesOutToTheNoLocationDialog() throws Exception {
		locationManager(RuntimeEnvironment.getApplication());
		// The location task runs on this thread so its wait does not block the test; timeOut cuts
		// the wait short.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		FavouritesListViewer activity = start(null);
		newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(AUTH + "fv/geocoder/I")));
		assertEquals(activity.getString(R.string.message_searching_for_location),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		timeOut(executor);
		AlertDialog noLocation = ShadowAlertDialog.getLatestAlertDialog();
		// With no fix at all the no-location dialog follows; confirming it opens location
		// settings, and no favourite is added.
		assertEquals(activity.getString(R.string.message_no_location), shadowOf(noLocation).getMessage().toString());
		click(noLocation, DialogInterface.BUTTON_POSITIVE);
		assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
		assertEquals(3, favourites().size());
	}

	@Test
	public void myLocationOffersAnOldFixAndUsesItOnYes() throws Exception {
		// The fix is 300000 ms old, that is 5 minutes, which the offer dialog shows as "5 mins";
		// accepting adds a pin from it.
		locationManager(RuntimeEnvironment.getApplication()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(300000));
		ExecutorService executor = Executors.newSingleThreadExecutor();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		start(null);
		newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(AUTH + "fv/geocoder/I")));
		timeOut(executor);
		AlertDialog old = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(old).getMessage().toString().contains("5 mins"));
		click(old, DialogInterface.BUTTON_POSITIVE);
		assertEquals(4, favourites().size());
		assertNotNull(pinName());
	}

	@Test
	public void aRoughFixCanBeAcceptedBeforeTheTimeOut() throws Exception {
		ShadowLocationManager lm = locationManager(RuntimeEnvironment.getApplication());
		ExecutorService executor = Executors.newSingleThreadExecutor();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		FavouritesListViewer activity = start(null);
		newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(AUTH + "fv/geocoder/I")));
		AlertDialog searching = ShadowAlertDialog.getLatestAlertDialog();
		// A fresh network fix accurate to only 2000 m. Once it is delivered, the searching
		// dialog's positive button reads option_accept.
		Location rough = fix(0);
		rough.setProvider(LocationManager.NETWORK_PROVIDER);
		rough.setAccuracy(2000);
		lm.simulateLocation(rough);
		ShadowLooper.idleMainLooper();
		assertEquals(activity.getString(R.string.option_accept), searching.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		click(searching, DialogInterface.BUTTON_POSITIVE);
		// After accepting, the task ends by itself, so a plain shutdown is enough. Afterwards no
		// location listener is left registered.
		executor.shutdown();
		assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
		ShadowLooper.idleMainLooper();
		assertEquals(4, favourites().size());
		assertTrue(lm.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void menusOpenSettingsMapAndHistory() {
		FavouritesListViewer activity = start(null);
		// Each menu item starts its screen; the map opens in ACTION_STOPS mode, and location
		// search reaches SearchRecorder with this activity's component.
		shadowOf(activity).clickMenuItem(R.id.menu_launch_preferences);
		assertEquals(Preferences.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.menu_launch_map);
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals(MapManager.class.getName(), map.getComponent().getClassName());
		assertEquals("ACTION_STOPS", map.getAction());
		shadowOf(activity).clickMenuItem(R.id.menu_launch_history);
		assertEquals(RecentStopsViewer.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.menu_locationSearch);
		assertEquals(activity.getComponentName(), SearchRecorder.searched);
	}
}
