/*
 * Exercises the journey planner activity under Robolectric, from choosing its ends through to the
 * saved journeys, reminders and shortcuts that depend on it. setUp opens the stop database and
 * inserts two stops, and both these tests and JourneyListViewerTest plan between their ids. The
 * static helpers open a planner, pick an end with a suggestion's VIEW intent, plan, and lay out a
 * list so its rows can be read. Background work is awaited by waitFor, which keeps idling the main
 * looper so that results posted by the planner's tasks are delivered. Every planner made through
 * open() is recorded in opened, so closeDatabase can cancel its location task and release the
 * database after each test.
 */
package eu.evteza.busscoutny;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The journey planner: choosing the ends, plans from the backend stand-in, saved journeys, reminders. */
@RunWith(RobolectricTestRunner.class)
public class JourneyPlanViewerTest {

	/**
	 * Shared with LocationSearchProviderTest so the VIEW intents built in pick name the same
	 * provider authority.
	 */
	static final String AUTH = LocationSearchProviderTest.AUTH;
	/**
	 * Row ids returned by insertStop in setUp, used after an "S" as the suggestion ids in pick.
	 */
	int chambers, southFerry;

	/** The planners opened by open(): each waits 30 s for a fix on AsyncTask's shared pool, a wait that ends with the test. */
	static final List<JourneyPlanViewer> opened = new java.util.ArrayList<JourneyPlanViewer>();

	@org.junit.After
	public void closeDatabase() {
		StopDatabase.releaseInstance();
		// Cancelling with interruption ends each planner's wait for a fix at once instead of
		// leaving it on the shared pool; planners that never started a search have a null task and
		// are skipped.
		for (JourneyPlanViewer a : opened) if (a.locationTask != null) a.locationTask.cancel(true);
		// The list is static, so it is cleared here or the next test would cancel the tasks of
		// finished planners again.
		opened.clear();
	}

	@Before
	public void setUp() {
		// The location search provider's fixture comes first, since the planner's suggestions and
		// address searches go through that provider.
		new LocationSearchProviderTest().setUp();
		// Opens the static database with the application context; this must come before insertStop
		// and every other StopDatabase call.
		StopDatabase.getInstance(RuntimeEnvironment.getApplication());
		chambers = StopDatabase.insertStop("MTA_400120", "CHAMBERS ST/CHURCH ST", "Chambers St", 40714700, -74008600, "E", "BCT", "", "M55", "G", false);
		southFerry = StopDatabase.insertStop("MTA_400105", "SOUTH FERRY/STOP A", "South Ferry Loop", 40701100, -74013400, "E", "BCS", "MTA_400100", "M55", "A", false);
	}

	static void waitFor(BooleanSupplier done) throws Exception {
		// Checks the condition, fails with "timed out" once 20000 ms have passed, idles the main
		// looper so results posted by background tasks are delivered, then sleeps 20 ms; a
		// condition already true returns without idling.
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
		}
	}

	static JourneyPlanViewer open(Intent intent) {
		// setup() takes the activity through create, start and resume, so its views exist and it
		// handles intents as a visible planner would.
		JourneyPlanViewer a = Robolectric.buildActivity(JourneyPlanViewer.class, intent).setup().get();
		opened.add(a);
		return a;
	}

	/** Picks a suggestion of the search dialog: the platform sends the row's data as a VIEW intent. */
	static void pick(JourneyPlanViewer a, int button, String dataId) {
		// The end's button is clicked before the intent arrives, as a user opens the search from
		// it; the tests read the chosen end back from that same button.
		a.findViewById(button).performClick();
		a.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(AUTH + "jp/geocoder/" + dataId)));
	}

	static JourneyPlanViewer planned(JourneyPlanViewer a, int from, int to) throws Exception {
		pick(a, R.id.fromText, "S" + from);
		pick(a, R.id.toText, "S" + to);
		// Get plans starts fetchTask, and planned takes its return to null as the end of the
		// fetch.
		a.findViewById(R.id.getPlansButton).performClick();
		waitFor(() -> a.fetchTask == null);
		return a;
	}

	static ListView list(Activity a, int id) {
		ListView lv = a.findViewById(id);
		// A ListView creates child views only once laid out; without this measure and the 480 by
		// 2000 layout, getChildAt returns null.
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 2000);
		return lv;
	}

	static String text(android.view.View v, int id) {
		// Assumes the view with this id is a TextView; any other type throws ClassCastException.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void plansBetweenTwoStopsAreListedAndSaved() throws Exception {
		JourneyPlanViewer a = planned(open(new Intent("ACTION_NEW")), chambers, southFerry);
		assertEquals("CHAMBERS ST/CHURCH ST", ((Button) a.findViewById(R.id.fromText)).getText().toString());
		ListView lv = list(a, R.id.listView);
		// The itineraries are read back from the database, so matching the row count also shows
		// each plan was stored.
		List saved = StopDatabase.getItineraries(a.journeyId);
		assertEquals(saved.size(), lv.getCount());
		String row = text(lv.getChildAt(0), R.id.startText);
		// The row's start text ends with the boarding stop; the message argument prints the whole
		// row on failure.
		assertTrue(row, row.endsWith("from CHAMBERS ST/CHURCH ST"));
		assertTrue(text(lv.getChildAt(0), R.id.endText).endsWith("at SOUTH FERRY/STOP A"));
		assertEquals("M55", text(lv.getChildAt(0), R.id.lineAbbr));
		// The second plan walks to another line first: its row shows that line's leg.
		assertTrue(text(lv.getChildAt(1), R.id.startText).endsWith("from CITY HALL/PARK ROW"));
		assertEquals("M15", text(lv.getChildAt(1), R.id.lineAbbr));
		// Saved: the legs read back from the database (walk, bus, walk).
		assertEquals(3, ((Journey) saved.get(1)).legs.size());
		// The credit line is the text_credit_jp format filled with the planner's own departureTime
		// as day and hour, so it follows whatever time the plan was asked for.
		assertEquals(a.getString(R.string.text_credit_jp, "Example Apps", a.departureTime.format("%d %b"), a.departureTime.format("%H:%M")),
				((TextView) a.findViewById(R.id.credit_text)).getText().toString());
		// A plan without a change opens on the map.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals(MapManager.class.getName(), map.getComponent().getClassName());
		assertEquals("ACTION_JRNY", map.getAction());
		assertEquals(((Journey) a.itineraries.get(0)).journeyId, map.getLongExtra("eu.evteza.ITINERARY", -1));
	}

	/**
	 * The first plan's row shows the journey's times and a link for each train; a tap opens the itinerary, which lists
	 * both trains with their times, opens the departures of the change at East Croydon and shows the same itinerary on the map.
	 */
	static void firstPlanOpensItsItinerary(JourneyPlanViewer a) {
		ListView lv = list(a, R.id.listView);
		Journey j = (Journey) a.itineraries.get(0);
		// The row shows the journey's first departure and last arrival as HH:MM.
		assertEquals(j.departTime.format("%H:%M"), text(lv.getChildAt(0), R.id.startTime));
		assertEquals(j.arriveTime.format("%H:%M"), text(lv.getChildAt(0), R.id.endTime));
		// One summary child per train: two for this plan.
		assertEquals(2, ((android.widget.LinearLayout) lv.getChildAt(0).findViewById(R.id.summary)).getChildCount());
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(ItineraryViewer.class.getName(), open.getComponent().getClassName());
		// The viewer is built from the very intent the planner started, so the extras checked
		// below are the planner's own.
		ItineraryViewer v = Robolectric.buildActivity(ItineraryViewer.class, open).setup().get();
		ListView legs = list(v, android.R.id.list);
		// Two rows, one per train, with no walking leg listed between them.
		assertEquals(2, legs.getCount());
		assertEquals(j.departTime.format("%H:%M"), text(legs.getChildAt(0), R.id.departTime));
		// The second train's row shows its own leg's fromTime, not the journey's departTime.
		assertEquals(((JourneyLeg) j.legs.get(1)).fromTime.format("%H:%M"), text(legs.getChildAt(1), R.id.departTime));
		assertEquals(j.arriveTime.format("%H:%M"), text(legs.getChildAt(1), R.id.arriveTime));
		assertEquals(v.getString(R.string.mot_texta_rail, "Southern to Horsham", 40, "Horsham Rail Station", "Horsham"),
				text(legs.getChildAt(1), R.id.planItemDescription));
		// Tapping the second train's row opens the departures of the stop where that train is
		// boarded, found by its code.
		legs.performItemClick(legs.getChildAt(1), 1, legs.getItemIdAtPosition(1));
		Intent board = shadowOf(v).getNextStartedActivity();
		assertEquals(DeparturesListViewer.class.getName(), board.getComponent().getClassName());
		assertEquals(StopDatabase.findStopId("9100ECROYDN_2"), board.getIntExtra("eu.evteza.STOP_ID", -1));
		v.onOptionsItemSelected(new RoboMenuItem(R.id.menu_launch_map));
		Intent map = shadowOf(v).getNextStartedActivity();
		assertEquals("ACTION_JRNY", map.getAction());
		assertEquals(j.journeyId, map.getLongExtra("eu.evteza.ITINERARY", -1));
	}

	@Test
	public void planWithAChangeOpensItsItineraryAlsoFromMyJourneys() throws Exception {
		// A recent fix: the planners opened here start no 30-second wait for one, which would hold an AsyncTask thread.
		fix(System.currentTimeMillis());
		// Bedford to Horsham: no one train joins the two platforms.
		int bedford = StopDatabase.insertStop("9100BEDFDM_1", "Bedford Rail Station", "Platform 1", 52136200, -479500, "X", "PLT", "910GBEDFDM", "Thameslink", "1", false);
		int horsham = StopDatabase.insertStop("9100HORSHAM_1", "Horsham Rail Station", "Platform 1", 51066000, -319000, "X", "PLT", "910GHORSHAM", "Southern", "1", false);
		// Made through open(), so closeDatabase still cancels its location task if one starts.
		firstPlanOpensItsItinerary(planned(open(new Intent("ACTION_NEW")), bedford, horsham));
		// My journeys opens the saved journey in the planner again, with the same rows and itinerary.
		JourneyListViewer v = Robolectric.setupActivity(JourneyListViewer.class);
		ListView lv = list(v, android.R.id.list);
		// Row 0 is the only saved journey here, and its item id goes into the started intent.
		lv.performItemClick(lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
		// Opening the intent that My journeys started, with its JOURNEY_ID extra, loads the saved
		// journey in the background.
		JourneyPlanViewer b = open(shadowOf(v).getNextStartedActivity());
		// The rows are checked only after maxServices turns positive, taken here as the sign that
		// the journey has loaded.
		waitFor(() -> b.maxServices > 0);
		firstPlanOpensItsItinerary(b);
	}

	@Test
	public void turningTheDeviceKeepsThePlan() throws Exception {
		org.robolectric.android.controller.ActivityController<JourneyPlanViewer> c = Robolectric.buildActivity(JourneyPlanViewer.class,
				new Intent("ACTION_NEW")).setup();
		// The count is taken before recreating so the rebuilt list can be compared with it.
		int count = planned(c.get(), chambers, southFerry).itineraries.size();
		// recreate() destroys the activity and builds it again from its saved instance state, as a
		// rotation does.
		JourneyPlanViewer r = c.recreate().get();
		assertEquals("CHAMBERS ST/CHURCH ST", ((Button) r.findViewById(R.id.fromText)).getText().toString());
		assertEquals(count, list(r, R.id.listView).getCount());
		// Made again from its saved state alone, it knows the journey's id while the journey is still loading.
		Bundle saved = new Bundle();
		c.saveInstanceState(saved);
		// A no-op executor means no AsyncTask started from here on ever runs, so the journey
		// cannot load and journeyId can only come from the Bundle.
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(load -> { });
		// setup(saved) hands the Bundle to the new activity's create and restore steps.
		assertEquals(r.journeyId, Robolectric.buildActivity(JourneyPlanViewer.class, new Intent("ACTION_NEW")).setup(saved).get().journeyId);
	}

	@Test
	@Config(shadows = FavouritesListViewerTest.SearchRecorder.class)
	public void searchForOneEndOpensWithItsMarker() {
		// SearchRecorder takes the place of the search call and keeps its query for the check
		// below.
		open(new Intent("ACTION_NEW")).findViewById(R.id.toText).performClick();
		assertEquals(" ", FavouritesListViewerTest.SearchRecorder.query);
	}

	@Test
	public void dateListShowsTheChosenDayAndGoesNoEarlierThanToday() {
		TimeZone zone = TimeZone.getDefault();
		// Tokyo is ahead of UTC, so 00:30 on 3 March there is 15:30 on 2 March UTC; a date list
		// that used UTC would show Sunday 2 March.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		try {
			// Half past midnight in Tokyo, still the day before in UTC.
			android.os.SystemClock.setCurrentTimeMillis(java.time.ZonedDateTime.of(2031, 3, 3, 0, 30, 0, 0, java.time.ZoneId.of("Asia/Tokyo"))
					.toInstant().toEpochMilli());
			JourneyPlanViewer a = open(new Intent("ACTION_NEW"));
			a.findViewById(R.id.date).performClick();
			JourneyTimePickerDialog picker = (JourneyTimePickerDialog) ShadowDialog.getLatestDialog();
			assertEquals("Mon 03/03 00:30", picker.time.format("%a %d/%m %H:%M"));
			// The label for the picker's day sits two entries after dateIndex in dateLabels.
			assertEquals("Mon 03/03", JourneyTimePickerDialog.dateLabels[picker.dateIndex + 2]);
			// Earlier than today is refused, so the time stays on Monday.
			picker.findViewById(R.id.earlierDate).performClick();
			assertEquals("Mon 03/03 00:30", picker.time.format("%a %d/%m %H:%M"));
			picker.findViewById(R.id.laterDate).performClick();
			assertEquals("Tue 04/03 00:30", picker.time.format("%a %d/%m %H:%M"));
			assertEquals("Tue 04/03", JourneyTimePickerDialog.dateLabels[picker.dateIndex + 2]);
		} finally {
			// The default zone is put back even when an assertion fails, because other tests run
			// in the same JVM.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void countdownPreferenceShowsTheTimeLeftToDeparture() throws Exception {
		// commit() writes at once, so the preference is already set when the rows are built.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("preferCountdown", true).commit();
		JourneyPlanViewer a = planned(open(new Intent("ACTION_NEW")), chambers, southFerry);
		JourneyLeg leg = (JourneyLeg) ((Journey) a.itineraries.get(0)).legs.get(0);
		// nowTime is reset to the moment of the check so the expected minutes match what the row
		// shows, to the minute.
		a.nowTime.setToNow();
		// Whole minutes to the first leg's departure: one 75 minutes away gives 75, formatted
		// below as -01:15.
		long minutes = (leg.fromTime.toMillis(false) - a.nowTime.toMillis(false)) / 60000;
		String row = text(list(a, R.id.listView).getChildAt(0), R.id.startText);
		assertEquals(String.format("-%02d:%02d from CHAMBERS ST/CHURCH ST", minutes / 60, minutes % 60), row);
	}

	static void drag(android.view.View handle, float fromY, float toY) {
		long t = android.os.SystemClock.uptimeMillis();
		// A press at fromY, one move to toY and a release there make a single drag of toY minus
		// fromY pixels.
		handle.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, fromY, 0));
		handle.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 10, toY, 0));
		handle.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 10, toY, 0));
		// Idling the looper for 500 ms lets the panel's posted steps run before its visibility is
		// read.
		ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	@Test
	public void draggingTheHandleClosesAndOpensThePlanPanel() {
		JourneyPlanViewer a = open(new Intent("ACTION_NEW"));
		// The panel's inner height sets the drag distance: up by the full height closes it.
		int height = a.journeySpecInner.getHeight();
		assertTrue(height > 0);
		drag(a.modeButton, 400, 400 - height);
		assertEquals(android.view.View.GONE, a.journeySpecInner.getVisibility());
		// Dragging down by twice the height opens it again and leaves its top margin at 0.
		drag(a.modeButton, 100, 100 + 2 * height);
		assertEquals(android.view.View.VISIBLE, a.journeySpecInner.getVisibility());
		assertEquals(0, ((android.widget.RelativeLayout.LayoutParams) a.journeySpec.getLayoutParams()).topMargin);
	}

	@Test
	public void missingEndShowsItsDialog() {
		JourneyPlanViewer a = open(new Intent("ACTION_NEW"));
		// Neither end is chosen, and the missing from end is the one reported.
		a.findViewById(R.id.getPlansButton).performClick();
		assertEquals(a.getString(R.string.text_from_needed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void noPlansAndAFailedFetchShowTheirDialogsAndGetPlansRetries() throws Exception {
		// The stand-in has no itinerary between a stop and itself.
		JourneyPlanViewer a = planned(open(new Intent("ACTION_NEW")), chambers, chambers);
		assertEquals(a.getString(R.string.text_no_itineraries), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// The same message is also shown in the activity's window, in the view with id text.
		assertEquals(a.getString(R.string.text_no_itineraries), text(a.getWindow().getDecorView(), R.id.text));
		// A failed fetch (the task's -8) shows the connection dialog and keeps what was shown.
		pick(a, R.id.toText, "S" + southFerry);
		a.findViewById(R.id.getPlansButton).performClick();
		JourneyPlanTask failed = a.fetchTask;
		// Cancelling the real task keeps its own result from arriving; onPostExecute is then
		// called by hand with -8 as the failure result.
		failed.cancel(false);
		failed.onPostExecute(-8L);
		AlertDialog problem = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.message_no_internet), shadowOf(problem).getMessage().toString());
		// Nothing is listed after the failure; the list was already empty from the plan before.
		assertTrue(a.itineraries.isEmpty());
		// The negative button only closes the dialog and leaves the planner open.
		problem.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(problem.isShowing());
		// Get plans again lists the plans.
		a.findViewById(R.id.getPlansButton).performClick();
		waitFor(() -> a.fetchTask == null);
		// The retry uses the same ends and now gets plans.
		assertFalse(a.itineraries.isEmpty());
		assertEquals(a.itineraries.size(), list(a, R.id.listView).getCount());
	}

	@Test
	public void lastJourneyOpensAgainFromTheLauncherShortcut() throws Exception {
		org.robolectric.android.controller.ActivityController<JourneyPlanViewer> c = Robolectric.buildActivity(JourneyPlanViewer.class,
				new Intent("ACTION_NEW")).setup();
		long id = planned(c.get(), chambers, southFerry).journeyId;
		// Leaving the planner remembers the journey; the shortcut's entry point opens it again.
		c.get().finish();
		c.pause().stop().destroy();
		// With launchChoice "3", the shortcut's entry point sends the user to the last journey.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("launchChoice", "3").commit();
		// Only create() is run; AppEntryPoint starts the next activity from there.
		AppEntryPoint entry = Robolectric.buildActivity(AppEntryPoint.class, new Intent("ACTION_S_CUT")).create().get();
		Intent next = shadowOf(entry).getNextStartedActivity();
		assertEquals(JourneyPlanViewer.class.getName(), next.getComponent().getClassName());
		assertEquals(id, next.getLongExtra("eu.evteza.JOURNEY_ID", -1));
		JourneyPlanViewer b = open(next);
		// Waits for at least two plans, as this journey had, before reading the rows.
		waitFor(() -> b.itineraries.size() >= 2);
		assertEquals("SOUTH FERRY/STOP A", ((Button) b.findViewById(R.id.toText)).getText().toString());
		assertEquals(b.itineraries.size(), list(b, R.id.listView).getCount());
	}

	@Test
	public void createShortcutReturnsTheLastJourneyShortcut() {
		// create() alone is enough, because the result is already set while the planner handles
		// ACTION_CREATE_SHORTCUT.
		JourneyPlanViewer a = Robolectric.buildActivity(JourneyPlanViewer.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)).create().get();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The shortcut's own intent is nested in the result under EXTRA_SHORTCUT_INTENT.
		Intent shortcut = shadowOf(a).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals("ACTION_S_CUT", shortcut.getAction());
		assertEquals(AppEntryPoint.class.getName(), shortcut.getComponent().getClassName());
	}

	@Test
	public void endFromTheMapOrFavouritesComesBackAsResult() {
		JourneyPlanViewer a = open(new Intent("ACTION_NEW"));
		// The "M" suggestion sets no end but starts the map in choose mode.
		pick(a, R.id.toText, "M");
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(MapManager.class.getName(), chooser.getComponent().getClassName());
		assertEquals("ACTION_CHOOSE", chooser.getAction());
		// A RESULT_OK carrying a STOP_ID sets the destination to that stop.
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("eu.evteza.STOP_ID", southFerry));
		assertEquals("SOUTH FERRY/STOP A", ((Button) a.findViewById(R.id.toText)).getText().toString());
		// The "F" suggestion starts My places for the from end instead.
		pick(a, R.id.fromText, "F");
		chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(FavouritesListViewer.class.getName(), chooser.getComponent().getClassName());
		shadowOf(a).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		// A cancelled choice with no data leaves the from button on its default label.
		assertEquals(a.getString(R.string.text_jrny_from), ((Button) a.findViewById(R.id.fromText)).getText().toString());
	}

	@Test
	public void addressSearchSetsAnEndAtTheAddressAndPlansFromIt() throws Exception {
		JourneyPlanViewer a = open(new Intent("ACTION_NEW"));
		a.findViewById(R.id.fromText).performClick();
		// A free-text query arrives as ACTION_SEARCH, not as a suggestion's VIEW intent, and
		// starts an address search.
		a.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "11 wall st"));
		// Waits until the results dialog and its list are shown.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		AlertDialog results = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(results).clickOnItem(0);
		assertEquals("Wall Street", ((Button) a.findViewById(R.id.fromText)).getText().toString());
		// The chosen address is kept under this stop name, and findStopId returning the same
		// stopId shows a stop row was stored for it.
		assertEquals("L140706800-74011200", a.fromPoint.stopName);
		assertEquals(a.fromPoint.stopId, StopDatabase.findStopId("L140706800-74011200"));
		// The planner plans from the address.
		pick(a, R.id.toText, "S" + southFerry);
		a.findViewById(R.id.getPlansButton).performClick();
		// Waits until the fetch has ended with plans, not just ended.
		waitFor(() -> a.fetchTask == null && !a.itineraries.isEmpty());
	}

	@Test
	public void addressSearchEndingAfterThePlannerClosesShowsNothing() {
		JourneyPlanViewer a = open(new Intent("ACTION_NEW"));
		// Runnable::run makes the search's work run on the calling thread, so only its posted
		// result is left when the planner finishes.
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		a.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "11 wall st"));
		Dialog searching = ShadowDialog.getLatestDialog();
		a.finish();
		// Idling delivers that result after finish().
		ShadowLooper.idleMainLooper();
		// The latest dialog is still the searching one: no results dialog came up for the closed
		// planner.
		assertSame(searching, ShadowDialog.getLatestDialog());
	}

	static Location fix(long time) {
		// A GPS fix with 20 m accuracy at the given time, set as the provider's last known
		// location; a recent time lets the planner use it without waiting for a new one.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(40.7127);
		fix.setLongitude(-74.0059);
		fix.setAccuracy(20);
		fix.setTime(time);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		return fix;
	}

	@Test
	public void getMeSomewhereStartsHereNamedByItsAddressAndPlans() throws Exception {
		fix(System.currentTimeMillis());
		JourneyPlanViewer a = open(new Intent("ACTION_NEW"));
		// Get me somewhere starts from the current location, labelled generically until the
		// address lookup answers.
		a.findViewById(R.id.getMeSomehere).performClick();
		assertEquals(a.getString(R.string.text_my_current_loc), ((Button) a.findViewById(R.id.fromText)).getText().toString());
		// The address lookup for the fix runs in the background, and its name replaces the generic
		// label.
		waitFor(() -> "City Hall Park".equals(a.fromPoint.title));
		assertEquals("City Hall Park", ((Button) a.findViewById(R.id.fromText)).getText().toString());
		// Choosing the destination plans at once.
		a.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(AUTH + "jp/geocoder/S" + southFerry)));
		// With the from end already set, choosing the destination alone starts the fetch.
		waitFor(() -> a.fetchTask == null && !a.itineraries.isEmpty());
	}

	@Test
	@Config(shadows = LocationSearchProviderTest.PlatformGeocoder.class)
	public void oldFixIsOfferedWhenTheSearchIsCancelledAndAFailedAddressLookupIsReported() throws Exception {
		// offline makes the platform geocoder shadow fail, so the address lookup below reports no
		// connection.
		LocationSearchProviderTest.PlatformGeocoder.offline = true;
		// A fix 300000 ms old, which the dialog reports as 5 mins.
		fix(System.currentTimeMillis() - 300000);
		JourneyPlanViewer a = open(new Intent("ACTION_NEW"));
		pick(a, R.id.toText, "I");
		android.app.ProgressDialog searching = (android.app.ProgressDialog) ShadowDialog.getLatestDialog();
		// The searching dialog's positive button stops waiting for a new fix, and with only an old
		// one known, the planner offers it.
		searching.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog old = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(old).getMessage().toString(), shadowOf(old).getMessage().toString().contains("5 mins"));
		// Accepting the old fix sets the destination at once under this stop name.
		old.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("L140712700-74005900", a.toPoint.stopName);
		// The address lookup fails: the end is named unknown and the connection dialog offers the settings.
		waitFor(() -> a.getString(R.string.text_unknown_address).equals(a.toPoint.title));
		AlertDialog problem = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.message_no_internet), shadowOf(problem).getMessage().toString());
		// The connection dialog's positive button opens the wireless settings.
		problem.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("android.settings.WIRELESS_SETTINGS", shadowOf(a).getNextStartedActivity().getAction());
	}

	@Test
	public void locationSearchCancelledByBackCanStartAgainAndNoFixOffersSettings() {
		JourneyPlanViewer a = open(new Intent("ACTION_NEW"));
		pick(a, R.id.fromText, "I");
		// Cancelling the searching dialog, as Back does, ends the search and clears locationTask.
		ShadowDialog.getLatestDialog().cancel();
		ShadowLooper.idleMainLooper();
		assertNull(a.locationTask);
		// A new search can start once the old task is gone.
		pick(a, R.id.fromText, "I");
		assertNotNull(a.locationTask);
		android.app.ProgressDialog searching = (android.app.ProgressDialog) ShadowDialog.getLatestDialog();
		// No fix is known in this test, so stopping the wait brings up the no-location dialog.
		searching.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.message_no_location), shadowOf(none).getMessage().toString());
		// Its positive button opens the location source settings.
		none.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(a).getNextStartedActivity().getAction());
	}

	@Test
	public void timeDepartArriveAndOptions() {
		JourneyPlanViewer a = open(new Intent("ACTION_NEW"));
		String before = ((Button) a.findViewById(R.id.time)).getText().toString();
		a.findViewById(R.id.time).performClick();
		JourneyTimePickerDialog picker = (JourneyTimePickerDialog) ShadowDialog.getLatestDialog();
		// Moving the time an hour later, then confirming, changes the time shown on the button.
		picker.findViewById(R.id.laterHour).performClick();
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertNotEquals(before, ((Button) a.findViewById(R.id.time)).getText().toString());
		// Without the custom picker the platform's picker is used.
		PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("useCustomDatePicker", false).commit();
		JourneyPlanViewer b = open(new Intent("ACTION_NEW"));
		b.findViewById(R.id.time).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
		// Depart/arrive is bit 0 of the saved options.
		b.findViewById(R.id.toDepart).performClick();
		// 1022 is binary 1111111110: after the tap bit 0 is clear and the nine bits above it are
		// set.
		assertEquals(1022, PreferenceManager.getDefaultSharedPreferences(b).getInt("jpOptions", -1));
		b.findViewById(R.id.usingText).performClick();
		assertEquals(TransportOptionsManager.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void reminderAlarmShowsTheCountdown() throws Exception {
		// The device's clock at 00:30 of its own zone, so that the later time picked below is later the same
		// day in any zone (Robolectric's clock starts at 1970-01-01 00:00 UTC, the evening before in America).
		android.os.SystemClock.setCurrentTimeMillis(java.time.ZonedDateTime.of(2031, 3, 3, 0, 30, 0, 0, java.time.ZoneId.systemDefault())
				.toInstant().toEpochMilli());
		JourneyPlanViewer a = open(new Intent("ACTION_NEW"));
		a.findViewById(R.id.time).performClick();
		JourneyTimePickerDialog picker = (JourneyTimePickerDialog) ShadowDialog.getLatestDialog();
		// Moves the departure two hours later, so the reminder time before the first plan still
		// lies ahead of the clock.
		picker.findViewById(R.id.laterHour).performClick();
		picker.findViewById(R.id.laterHour).performClick();
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		planned(a, chambers, southFerry);
		ListView lv = list(a, R.id.listView);
		// Calls the long-click listener directly, which opens six reminder choices for the row.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
		AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(6, choices.getListView().getCount());
		ListView options = choices.getListView();
		// Ticks choice 1 and confirms it; lastUpdate then reads 2, both in memory and in the
		// database.
		options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
		choices.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Journey first = (Journey) a.itineraries.get(0);
		assertEquals(2, first.lastUpdate);
		assertEquals(2, ((Journey) StopDatabase.getItineraries(a.journeyId).get(0)).lastUpdate);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The alarm is due 600000 ms, that is 10 minutes, before the first departure;
		// toMillis(true) ignores the time's daylight-saving flag.
		assertEquals(first.departTime.toMillis(true) - 600000, alarm.getTriggerAtMs());
		// A plan is not fetched again while reminders are set.
		a.findViewById(R.id.getPlansButton).performClick();
		assertEquals(a.getString(R.string.message_alarms_set), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The alarm opens the planner with the countdown, and the reminder is cleared.
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("ACTION_ALARM", fired.getAction());
		JourneyPlanViewer b = open(fired);
		// The planner opened by the alarm loads the journey in the background, so its rows are
		// awaited first.
		waitFor(() -> b.itineraries.size() >= 2);
		AlertDialog countdown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(b.getString(R.string.message_itinerary_to_start, 10), shadowOf(countdown).getMessage().toString());
		// The list is laid out before the wait below, which polls the database until the first
		// itinerary's lastUpdate is 0.
		list(b, R.id.listView);
		waitFor(() -> ((Journey) StopDatabase.getItineraries(b.journeyId).get(0)).lastUpdate == 0);
		countdown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Confirming the countdown leaves the static alarmPlayer null.
		assertNull(JourneyPlanViewer.alarmPlayer);
	}

	@Test
	public void menuAndHomeButtonsOpenTheirScreens() {
		JourneyPlanViewer a = open(new Intent("ACTION_NEW"));
		// The home button and each menu item start one activity, read in turn from the shadow's
		// queue.
		a.findViewById(R.id.myJourneysMain).performClick();
		assertEquals(JourneyListViewer.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_tube_map));
		Intent tube = shadowOf(a).getNextStartedActivity();
		assertEquals("ACTION_TUBE", tube.getAction());
		// The tube map is asked for with the operator code "LUG".
		assertEquals("LUG", tube.getStringExtra("eu.evteza.OPERATOR"));
		a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_launch_my_places));
		assertEquals(FavouritesListViewer.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
