/*
 * Runs DeparturesListViewer end to end against backend.BackendServer. Each test inserts a stop
 * into StopDatabase, opens the board for its id, then checks views, viewer fields, stored
 * preferences and database rows. setUp starts the backend, makes AsyncTasks run inline and opens
 * the database, in that order, so the first fetch and parse finish during controller setup and one
 * main-looper idle. tearDown releases the database and clears the feedback-log property that the
 * problem-report tests set.
 */
package eu.evteza.busscoutny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The departures board of a stop, as the stop lists and the map open it, with the backend stand-in's boards. */
@RunWith(RobolectricTestRunner.class)
public class DeparturesListViewerTest {

	/**
	 * Atco code of the bus stop most tests open. Its board holds M15 and M55 departures, and the
	 * code also ends the logged problem report.
	 */
	static final String WALL_ST = "MTA_400110";
	/**
	 * Kept so that a test can recreate the activity that open built; each call to open replaces
	 * it.
	 */
	ActivityController<DeparturesListViewer> controller;

	@Before
	public void setUp() {
		backend.BackendServer.ensureStarted();
		// Every AsyncTask runs on the calling thread, so the fetch finishes inside controller
		// setup instead of on a background executor.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		StopDatabase.getInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		StopDatabase.releaseInstance();
		System.clearProperty("backend.feedbackLog");
	}

	/**
	 * Only Atco code, name, street and type vary between the stops inserted here; the other
	 * arguments are the same for all of them. Returns the row id the board is opened with.
	 */
	static int stop(String atco, String name, String street, String type) {
		return StopDatabase.insertStop(atco, name, street, 40704900, -74007600, "NE", type, "", null, null, false);
	}

	/**
	 * Extras come as key, value pairs; an odd count makes the loop read past the end of the array
	 * and throw. The idle after setup runs the callbacks the fetch posted before the test reads
	 * the board.
	 */
	DeparturesListViewer open(int stopId, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeparturesListViewer.class)
				.putExtra("eu.evteza.STOP_ID", stopId);
		for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
		controller = Robolectric.buildActivity(DeparturesListViewer.class, intent).setup();
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	DeparturesListViewer wallSt(String... extras) {
		return open(stop(WALL_ST, "WATER ST/WALL ST", "Water St", "BCT"), extras);
	}

	static ListView flat(DeparturesListViewer a) {
		return (ListView) a.findViewById(R.id.departures_listview);
	}

	static ExpandableListView grouped(DeparturesListViewer a) {
		return (ExpandableListView) a.findViewById(R.id.departures_exp_listview);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The row of the first departure of a line, as the flat list draws it. */
	static View row(DeparturesListViewer a, String line) {
		Adapter adapter = flat(a).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// The first departure whose service matches wins; getView builds a fresh row because
			// no view is passed in to reuse.
			if (((Departure) adapter.getItem(i)).service.equals(line)) return adapter.getView(i, null, flat(a));
		}
		throw new AssertionError("no departure of " + line);
	}

	/**
	 * Counts in the viewer's departures list, which the line filter narrows, so hidden lines count
	 * 0 here.
	 */
	static int lines(DeparturesListViewer a, String line) {
		int n = 0;
		for (Object d : a.departures) n += ((Departure) d).service.equals(line) ? 1 : 0;
		return n;
	}

	/**
	 * Column 0 is the line and column 1 its shown flag, where 1 means shown; a line the stop never
	 * stored fails the test. finally closes the cursor on every path, including the early return.
	 */
	static boolean stopLineShown(int stopId, String line) {
		Cursor c = StopDatabase.getStopLines(stopId);
		try {
			while (c.moveToNext()) if (c.getString(0).equals(line)) return c.getInt(1) == 1;
			throw new AssertionError(line + " not stored");
		} finally {
			c.close();
		}
	}

	@Test
	public void busBoardListsLiveAndScheduledDepartures() {
		DeparturesListViewer a = wallSt();
		assertEquals("WATER ST/WALL ST", a.getTitle().toString());
		assertTrue(text(a.getWindow().getDecorView(), R.id.asAtText).startsWith("Departures @ "));
		// A bus board starts as the flat list with the grouped one hidden.
		assertEquals(View.VISIBLE, flat(a).getVisibility());
		assertEquals(View.GONE, grouped(a).getVisibility());
		assertTrue(lines(a, "M15") > 0 && lines(a, "M55") > 0);
		// M15 trips are tracked: a countdown, M55 trips are not: the timetable
		View m15 = row(a, "M15");
		assertEquals("M15", text(m15, R.id.departure_service_txt));
		assertEquals("SOUTH FERRY", text(m15, R.id.departure_dest));
		assertEquals("LIVE", text(m15, R.id.departure_type));
		// A tracked time reads DUE, a minute count such as 12 mins, or hours and minutes such as
		// 1h 5 m.
		assertTrue(text(m15, R.id.departure_sched).matches("DUE|\\d+ mins|\\d+h \\d+ m"));
		assertEquals("SCHD", text(row(a, "M55"), R.id.departure_type));
		assertTrue(text(row(a, "M55"), R.id.departure_sched).matches("\\d\\d:\\d\\d"));
		// the lines seen are remembered for the stop's filter
		assertTrue(stopLineShown(a.stopId, "M15") && stopLineShown(a.stopId, "M55"));
	}

	@Test
	public void lineGivenByTheCallerFiltersTheBoard() {
		DeparturesListViewer a = wallSt("eu.evteza.FILTER", "M15");
		assertEquals(0, lines(a, "M55"));
		assertTrue(lines(a, "M15") > 0);
		assertTrue(text(a.getWindow().getDecorView(), R.id.asAtText).endsWith("(filtered)"));
		assertEquals(Boolean.FALSE, a.lineFilter.get("M55"));
	}

	@Test
	public void unknownStopToastsAndCloses() {
		// No stop was inserted, so id 4242 matches nothing in the fresh database.
		DeparturesListViewer a = open(4242);
		assertEquals("No stop for widget - please correct", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void failedFetchShowsTheConnectionDialog() {
		DeparturesListViewer a = wallSt();
		// Hands onPostExecute an IOException directly, as a failed fetch would pass it, without
		// breaking the backend.
		a.fetchTask.onPostExecute(new IOException("unreachable"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(a.getString(R.string.message_no_internet), shadowOf(dialog).getMessage().toString());
		assertEquals(a.getString(R.string.message_unable_to_get_departures), text(a.getWindow().getDecorView(), R.id.text));
		// The dialog's positive button opens the system wireless settings.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
	}

	@Test
	public void subwayBoardIsGroupedByLineAndShowsItsIncidents() {
		// With the GTMU stop type the board opens grouped; its one group is the Victoria line,
		// whose next train goes to Brixton, followed by the later ones.
		DeparturesListViewer a = open(stop("940GZZLUOXC", "Oxford Circus Underground Station", "Oxford Street", "GTMU"));
		assertEquals(View.VISIBLE, grouped(a).getVisibility());
		assertEquals(1, grouped(a).getExpandableListAdapter().getGroupCount());
		View group = grouped(a).getExpandableListAdapter().getGroupView(0, false, null, grouped(a));
		assertEquals("Victoria", text(group, R.id.departure_service_txt));
		assertEquals("next, to Brixton", text(group, R.id.departure_group_comment));
		assertTrue(text(group, R.id.departure_group_later).startsWith("then "));
		// the Victoria line has minor delays: the alert button lists it
		View alert = a.findViewById(R.id.alertButton);
		assertEquals(View.VISIBLE, alert.getVisibility());
		// The alert text has the form line, status, detail, joined by colons.
		alert.performClick();
		assertEquals("Victoria: Minor Delays: Minor delays while a signal fault at Green Park is fixed.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void refreshWaitsThirtySecondsBetweenFetches() {
		DeparturesListViewer a = wallSt();
		DepartureFetchTask first = a.fetchTask;
		// Clicked right after opening, well inside 30 seconds, so fetchTask stays the same object.
		shadowOf(a).clickMenuItem(R.id.menu_refresh);
		ShadowLooper.idleMainLooper();
		assertSame(first, a.fetchTask);
		// Moves the simulated clock past the 30 second wait, so the same click now creates a new
		// fetch task.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
		shadowOf(a).clickMenuItem(R.id.menu_refresh);
		ShadowLooper.idleMainLooper();
		assertNotSame(first, a.fetchTask);
		assertTrue(lines(a, "M15") > 0);
	}

	@Test
	public void boardForALaterTimeIsFetchedOnce() {
		// Builds tomorrow at 10:15 UTC; with the XXX pattern a zero offset is written as Z, giving
		// for example a value ending in T10:15:00Z.
		String tomorrow = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).plusDays(1).withHour(10).withMinute(15)
				.format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:00XXX"));
		DeparturesListViewer a = wallSt("eu.evteza.DATESTR", tomorrow);
		assertTrue(text(a.getWindow().getDecorView(), R.id.asAtText).matches("Departures for \\d\\d/\\d\\d \\d\\d:\\d\\d"));
		assertTrue(lines(a, "M55") > 0);
		DepartureFetchTask first = a.fetchTask;
		// Five minutes is well past the 30 second wait, so keeping the same task shows that a
		// board for a fixed time is not fetched again.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
		shadowOf(a).clickMenuItem(R.id.menu_refresh);
		ShadowLooper.idleMainLooper();
		assertSame(first, a.fetchTask);
	}

	@Test
	public void feedMessageIsShown() {
		// This stop's feed carries a message, which opens as a dialog as soon as the board loads.
		open(stop("MTA_400121", "CITY HALL/PARK ROW", "Park Row", "BCT"));
		assertEquals("The stop on Park Row has moved 20 m south during street works.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void stopGoesToFavouritesAndMenuOpensSettings() {
		DeparturesListViewer a = wallSt();
		shadowOf(a).clickMenuItem(R.id.menu_add_to_favourites);
		assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
		// The first favourite row has to be this board's stop id.
		Cursor c = StopDatabase.getFavStopsCursor(new String[] { "Stops.rowid" }, 10, false);
		assertTrue(c.moveToFirst());
		assertEquals(a.stopId, c.getInt(0));
		c.close();
		shadowOf(a).clickMenuItem(R.id.menu_launch_preferences);
		assertEquals(Preferences.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void changeSortGroupsTheBusBoardByLine() {
		DeparturesListViewer a = wallSt();
		// On a bus board the sort item shows no dialog. It flips the bsort preference and switches
		// to two groups, one per line, each labelled with line and destination; a second click
		// returns to the flat list.
		shadowOf(a).clickMenuItem(R.id.menu_change_sort);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("bsort", false));
		assertEquals(View.VISIBLE, grouped(a).getVisibility());
		assertEquals(2, grouped(a).getExpandableListAdapter().getGroupCount());
		View group = grouped(a).getExpandableListAdapter().getGroupView(0, false, null, grouped(a));
		assertEquals("M15 to SOUTH FERRY", text(group, R.id.departure_service_txt));
		shadowOf(a).clickMenuItem(R.id.menu_change_sort);
		assertEquals(View.VISIBLE, flat(a).getVisibility());
	}

	@Test
	public void showOperatorAddsItToTheRows() {
		DeparturesListViewer a = wallSt();
		// The operator is appended after a dash, and the choice is kept in the showOperator
		// preference.
		shadowOf(a).clickMenuItem(R.id.menu_show_operator);
		assertEquals("M15 - MTA NYCT", text(row(a, "M15"), R.id.departure_service_txt));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("showOperator", false));
	}

	/**
	 * Opens the line filter dialog, whose rows list M15 then M55.
	 */
	AlertDialog filterDialog(DeparturesListViewer a) {
		shadowOf(a).clickMenuItem(R.id.menu_define_filter);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("M55", d.getListView().getAdapter().getItem(1).toString());
		// laid out as on screen, the rows take their checks from the filter
		d.getListView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		d.getListView().layout(0, 0, 480, 800);
		return d;
	}

	@Test
	public void lineFilterAppliesSavesOrCancels() {
		DeparturesListViewer a = wallSt();
		AlertDialog d = filterDialog(a);
		shadowOf(d).clickOnItem(1);
		d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, lines(a, "M55"));
		assertTrue("Apply is for this board only", stopLineShown(a.stopId, "M55"));

		d = filterDialog(a);
		shadowOf(d).clickOnItem(0);
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(lines(a, "M15") > 0);

		d = filterDialog(a);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse("Save stores the choice", stopLineShown(a.stopId, "M55"));
		assertEquals(0, wallSt().departures.stream().filter(x -> ((Departure) x).service.equals("M55")).count());
	}

	@Test
	public void railBoardSortsByTheChosenOrderAndFiltersByDestination() {
		int brighton = stop("910GBRGHTN", "Brighton", "Queens Road", "GRLS");
		DeparturesListViewer a = open(stop("910GLNDNBDG", "London Bridge", "Tooley Street", "GRLS"));
		// A rail board hides the live/timetable switch and credits its data source.
		assertEquals(View.GONE, a.findViewById(R.id.modeSwitch).getVisibility());
		assertEquals("Rail data by Network Rail", text(a.getWindow().getDecorView(), R.id.credits));
		shadowOf(a).clickMenuItem(R.id.menu_change_sort);
		AlertDialog sort = ShadowAlertDialog.getLatestAlertDialog();
		// On a rail board the sort item is a choice dialog; item 3 is stored as the int rsort,
		// switches to the grouped list and closes the dialog.
		shadowOf(sort).clickOnItem(3);
		assertEquals(3, PreferenceManager.getDefaultSharedPreferences(a).getInt("rsort", 0));
		assertEquals(View.VISIBLE, grouped(a).getVisibility());
		assertFalse(sort.isShowing());

		// a suggestion tap filters on that station and keeps it for the stop
		a.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("content://eu.evteza.busscoutny.search/rail/geocoder/S" + brighton)));
		ShadowLooper.idleMainLooper();
		assertEquals("910GBRGHTN", a.filterLine);
		assertTrue(text(a.getWindow().getDecorView(), R.id.asAtText).endsWith("(for Queens Road)"));
		Cursor c = StopDatabase.getStopLines(a.stopId);
		assertTrue(c.moveToFirst());
		assertEquals("910GBRGHTN", c.getString(0));
		c.close();
		a.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("content://eu.evteza.busscoutny.search/rail/geocoder/X")));
		ShadowLooper.idleMainLooper();
		assertEquals(null, a.filterLine);
		assertFalse(StopDatabase.getStopLines(a.stopId).moveToFirst());

		// the search key with no matching station offers the settings
		a.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Zzyzx"));
		assertEquals("No results for Zzyzx", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void railBoardShowsPlatformsAndStatusesAndNarrowsToADestination() {
		int gatwick = stop("910GGTWK", "Gatwick Airport", "Airport Way", "GRLS");
		DeparturesListViewer a = open(stop("910GLNDNBDG", "London Bridge", "Tooley Street", "GRLS"));
		ListView list = flat(a);
		// Gathers distinct platform and comment pairs, split into Brighton trains and all others,
		// so each set shows what every row of its kind reads.
		java.util.Set<String> brighton = new java.util.HashSet<>(), others = new java.util.HashSet<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			(text(row, R.id.departure_dest).equals("Brighton") ? brighton : others)
					.add(text(row, R.id.departure_platform) + " " + text(row, R.id.departure_comment));
		}
		// the tracked Thameslink trains run 4 minutes late from platform 5; the Horsham trains are cancelled
		assertTrue(brighton.toString(), brighton.contains("Pl. 5 4 m late"));
		assertEquals(java.util.Collections.singleton("Pl. 4 cancelled"), others);
		int count = a.departures.size();
		// a station chosen from the search suggestions keeps the trains that call there
		a.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("content://eu.evteza.busscoutny.search/rail/geocoder/S" + gatwick)));
		ShadowLooper.idleMainLooper();
		assertTrue(a.departures.size() > 0 && a.departures.size() < count);
		for (Object d : a.departures) assertEquals("Brighton", ((Departure) d).destination);
	}

	/** The board's "report a problem" dialog, with the backend's feedback log in a fresh file of this test. */
	Dialog feedbackDialog(DeparturesListViewer a) throws IOException {
		// createTempFile and then delete gives a unique path that does not exist yet. The report
		// test reads the log there, and the cancel test checks the file was never created.
		File log = File.createTempFile("feedback", ".log");
		log.delete();
		System.setProperty("backend.feedbackLog", log.getPath());
		shadowOf(a).clickMenuItem(R.id.menu_give_feedback);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof FeedbackDialog);
		return d;
	}

	@Test
	public void problemReportIsSentToTheBackendAndCanBeRepeatedByEmail() throws Exception {
		DeparturesListViewer a = wallSt();
		Dialog d = feedbackDialog(a);
		((Spinner) d.findViewById(R.id.reportType)).setSelection(2);
		((EditText) d.findViewById(R.id.service)).setText("M15");
		((EditText) d.findViewById(R.id.detail)).setText("Bus stop sign missing by the Café");
		((CheckBox) d.findViewById(R.id.repeatAsEmail)).setChecked(true);
		// Lets the dialog lay out the spinner's chosen row, as a device does before the tap.
		ShadowLooper.idleMainLooper();
		d.findViewById(R.id.submitButton).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(a.getString(R.string.message_report_logged), ShadowToast.getTextOfLatestToast());
		assertFalse(d.isShowing());
		// Because repeatAsEmail was checked, submitting also starts an ACTION_SEND intent whose
		// text carries the detail.
		Intent mail = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Details: Bus stop sign missing by the Café"));
		String log = new String(Files.readAllBytes(Paths.get(System.getProperty("backend.feedbackLog"))), StandardCharsets.UTF_8);
		// After android_id the log line holds, tab-separated, the report type, the stop's Atco
		// code, the service and the detail.
		assertTrue(log, log.trim().endsWith("android_id\t2\t" + WALL_ST + "\tM15\tBus stop sign missing by the Café"));
	}

	@Test
	public void cancelledProblemReportSendsNothing() throws Exception {
		DeparturesListViewer a = wallSt();
		Dialog d = feedbackDialog(a);
		// Cleared so that a null afterwards means Cancel showed no toast.
		ShadowToast.reset();
		d.findViewById(R.id.cancelButton).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(d.isShowing());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertFalse(new File(System.getProperty("backend.feedbackLog")).exists());
	}

	@Test
	public void liveSwitchShowsTheTimetable() {
		DeparturesListViewer a = wallSt();
		DepartureFetchTask first = a.fetchTask;
		// The feed here had no Q element, so the viewer marks the board truncated.
		assertTrue("the stand-in sends 20 rows of a longer board", a.truncated);
		// The switch sets timeMode to 1, and because the board was truncated it fetches again; M15
		// rows then show timetable times.
		a.findViewById(R.id.modeSwitch).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, a.timeMode);
		assertNotSame("a truncated board is fetched again", first, a.fetchTask);
		assertEquals("SCHD", text(row(a, "M15"), R.id.departure_type));
	}

	@Test
	public void rotationKeepsTheBoardAndTheStopIsInHistory() {
		DeparturesListViewer a = wallSt();
		int count = a.departures.size();
		// recreate destroys the activity and builds a new instance. The new one has no fetch task,
		// yet its list holds as many rows as before, so the board is carried over without a fetch.
		controller.recreate();
		DeparturesListViewer b = controller.get();
		assertNotSame(a, b);
		assertEquals(null, b.fetchTask);
		assertEquals(count, flat(b).getAdapter().getCount());
		assertEquals("WATER ST/WALL ST", b.getTitle().toString());
		// Opening the board put the stop into history; the first history row carries its Atco
		// code.
		Cursor c = StopDatabase.getHistoryCursor(new String[] { "Stops.Atco" });
		assertTrue(c.moveToFirst());
		assertEquals(WALL_ST, c.getString(0));
		c.close();
	}
}
