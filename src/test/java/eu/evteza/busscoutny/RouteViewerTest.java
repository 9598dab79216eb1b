/*
 * Tests the route list screen by filling the stop database through the app's own route feed
 * handler and opening RouteViewer with hand-built intents. Static helpers build feed XML for
 * stops, links and sections, build intents and today's RFC 3339 times, and read list rows back as
 * text; RouteFromBoardTest reuses seed, stop and row. Each test seeds the database, starts the
 * activity, then checks the rows, menu actions, stored rows or the dialog shown for a missing
 * route. setUp aligns the clock and tearDown releases the database between tests.
 */
package eu.evteza.busscoutny;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.Time;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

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
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The route list screen (RouteViewer): call times, stop menu and connection dialog. */
@RunWith(RobolectricTestRunner.class)
public class RouteViewerTest {

	/**
	 * Section validity from R3 to R4, wide enough that the section counts as current on any test
	 * day.
	 */
	static final String ALWAYS = "<R3>2000-01-01 00:00:00</R3><R4>2099-12-31 23:59:59</R4>";

	/**
	 * Every stop gets the same position in microdegrees, 40800000 and -73930000. The Street View
	 * intent below shows this position as 40.8,-73.93.
	 */
	static String stop(String atco, String name, String street, String type) {
		return "<Stop><S1>" + atco + "</S1><S2>" + name + "</S2><S3>" + street + "</S3><S4>40800000</S4><S5>-73930000</S5>"
				+ "<S6>S</S6><S7>" + type + "</S7></Stop>";
	}

	/**
	 * RT is the link's duration in seconds; extra tags go before Seq, which the delay and live
	 * tests use.
	 */
	static String link(int rt, int seq, String extra) {
		return "<L><RT>" + rt + "</RT>" + extra + "<Seq>" + seq + "</Seq></L>";
	}

	/** Stores a route feed through the app's own handler, as StopDatabase does after a download. */
	static void seed(String xml, String opr, List messages) throws Exception {
		// opr becomes the sections' operator code and messages, when not null, collects the feed's
		// messages. A failed insert comes out of parse as IllegalArgumentException, as
		// feedWhoseInsertFailsKeepsNoRow expects.
		StopDatabase sdb = StopDatabase.getInstance(RuntimeEnvironment.getApplication());
		SAXParserFactory f = SAXParserFactory.newInstance();
		f.setNamespaceAware(true);
		XMLReader r = f.newSAXParser().getXMLReader();
		RouteXmlHandler h = new RouteXmlHandler(sdb);
		h.routeId = opr;
		h.messages = messages;
		r.setContentHandler(h);
		r.parse(new InputSource(new StringReader(xml)));
	}

	/** Today at hh:mm local time, as RFC 3339. */
	static String at(int hh, int mm) {
		// Starts from today so only the clock fields change. normalize settles the fields after
		// the assignment, and format3339(false) writes date, time and the local offset.
		Time t = new Time();
		t.setToNow();
		t.hour = hh;
		t.minute = mm;
		t.second = 0;
		t.normalize(true);
		return t.format3339(false);
	}

	static Intent routeIntent(String atco, String service, String dest, String schd, String live, boolean verified, String jrny) {
		// Opens the database first, since findStopId queries it statically and returns -1 for a
		// stop it can't find.
		StopDatabase.getInstance(RuntimeEnvironment.getApplication());
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RouteViewer.class);
		i.putExtra("eu.evteza.STOP_ID", StopDatabase.findStopId(atco));
		i.putExtra("eu.evteza.SERVICE", service);
		i.putExtra("eu.evteza.OPERATOR", "MTA");
		i.putExtra("eu.evteza.DEST", dest);
		i.putExtra("eu.evteza.SCHD", schd);
		i.putExtra("eu.evteza.LIVE", live);
		// USELIVE is true only when a live time is given.
		i.putExtra("eu.evteza.USELIVE", live != null);
		i.putExtra("eu.evteza.VERIFIED", verified);
		i.putExtra("eu.evteza.JRNY", jrny);
		return i;
	}

	/** A current M15 section A-B-C-D, per-leg durations. */
	static void seedBusRoute() throws Exception {
		// Here each link's seconds run from the previous stop. So from MTA_2 at 10:30, MTA_3 is
		// 420 s later at 10:37, and South Ferry is 600 s after that at 10:47.
		seed("<Route><S><R1>M15</R1>" + ALWAYS + "<R5>M15_1</R5><R8>-1</R8><R6>M15 South Ferry</R6></S>"
				+ stop("MTA_1", "1 AV", "E 125 ST", "BCT") + link(0, 1, "")
				+ stop("MTA_2", "1 AV", "E 96 ST", "BCT") + link(300, 2, "")
				+ stop("MTA_3", "1 AV", "E 14 ST", "BCT") + link(420, 3, "")
				+ stop("MTA_4", "SOUTH FERRY", "South Ferry", "PLT") + link(600, 4, "") + "</Route>", "MTA", null);
	}

	static String[] row(RouteViewer rv, int pos) {
		// getView with a null convertView inflates a fresh row, so the text is read from the
		// adapter without the list laying out.
		ListView lv = (ListView) rv.findViewById(android.R.id.list);
		View v = lv.getAdapter().getView(pos, null, lv);
		return new String[] { ((TextView) v.findViewById(R.id.desc1)).getText().toString(),
				((TextView) v.findViewById(R.id.arrival_type)).getText().toString(),
				((TextView) v.findViewById(R.id.arrivalTime)).getText().toString() };
	}

	@Before
	public void setUp() {
		// Robolectric's clock starts in 1970; Time.setToNow and SQLite's date('now') must agree.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
	}

	@After
	public void tearDown() {
		StopDatabase.releaseInstance();
	}

	@Test
	public void listShowsStopsFromUsersStopWithScheduledAndLiveTimes() throws Exception {
		seedBusRoute();
		RouteViewer rv = Robolectric.buildActivity(RouteViewer.class,
				routeIntent("MTA_2", "M15", "South Ferry", at(10, 30), null, false, null)).setup().get();
		assertEquals("M15 to South Ferry", rv.getTitle().toString());
		ListView lv = (ListView) rv.findViewById(android.R.id.list);
		// Three rows: the list starts at the user's stop MTA_2 and leaves out MTA_1 before it.
		assertEquals(3, lv.getAdapter().getCount());
		assertArrayEquals(new String[] { "E 96 ST, 1 AV", "SCHD", "10:30" }, row(rv, 0));
		assertArrayEquals(new String[] { "E 14 ST, 1 AV", "SCHD", "10:37" }, row(rv, 1));
		// A platform (PLT) shows its street text alone.
		assertArrayEquals(new String[] { "South Ferry", "SCHD", "10:47" }, row(rv, 2));

		// Durations from the user's stop, then back to clock times.
		shadowOf(rv).clickMenuItem(R.id.menu_show_durations);
		// Duration mode counts from the user's stop: 420 + 600 s is 17 minutes, shown as +0:17,
		// while the first row keeps its clock time.
		assertArrayEquals(new String[] { "South Ferry", "DUR.", "+0:17" }, row(rv, 2));
		assertEquals("10:30", row(rv, 0)[2]);
		shadowOf(rv).clickMenuItem(R.id.menu_show_durations);
		assertEquals("10:47", row(rv, 2)[2]);

		// A live estimate moves every call time.
		rv = Robolectric.buildActivity(RouteViewer.class,
				routeIntent("MTA_2", "M15", "South Ferry", at(10, 30), at(10, 34), false, null)).setup().get();
		// The 10:34 estimate is four minutes late, so every call shifts: 10:37 becomes 10:41, and
		// the type reads EST.
		assertArrayEquals(new String[] { "E 14 ST, 1 AV", "EST.", "10:41" }, row(rv, 1));
	}

	/** A dated (verified) section with cumulative durations; the vehicle is lag seconds into the trip. */
	static void seedTrackedRoute(String date, int lag) throws Exception {
		// Here the link seconds are cumulative from the trip's start (0, 600, 900, 1500). R3 and
		// R4 both hold the given date, R8 is the lag, and the first link carries LV.
		seed("<Route><S><R1>M15MTA_2</R1><R3>" + date + "</R3><R4>" + date + "</R4><R5>M15_V</R5><R8>" + lag + "</R8><R6>M15 South Ferry</R6></S>"
				+ stop("MTA_1", "1 AV", "E 125 ST", "BCT") + link(0, 1, "<LV/>")
				+ stop("MTA_2", "1 AV", "E 96 ST", "BCT") + link(600, 2, "")
				+ stop("MTA_3", "1 AV", "E 14 ST", "BCT") + link(900, 3, "")
				+ stop("MTA_4", "SOUTH FERRY", "South Ferry", "PLT") + link(1500, 4, "") + "</Route>", "MTA", null);
	}

	@Test
	public void trackedVehicleShowsWholeSectionAroundUsersStop() throws Exception {
		String date = at(10, 30);
		seedTrackedRoute(date, 300);
		RouteViewer rv = Robolectric.buildActivity(RouteViewer.class,
				routeIntent("MTA_2", "M15", "South Ferry", date, null, true, "V1234")).setup().get();
		ListView lv = (ListView) rv.findViewById(android.R.id.list);
		// All four stops show, including MTA_1 before the user's stop.
		assertEquals(4, lv.getAdapter().getCount());
		// The trip started 600 s before the user's stop.
		assertEquals("10:20", row(rv, 0)[2]);
		assertEquals("10:30", row(rv, 1)[2]);
		// South Ferry at 1500 s: 10:20 plus 25 minutes.
		assertEquals("10:45", row(rv, 3)[2]);
		shadowOf(rv).clickMenuItem(R.id.menu_show_durations);
		// Durations from the user's stop: MTA_1 is 600 s before it, and MTA_3 is 900 - 600 = 300 s
		// after it.
		assertEquals("-0:10", row(rv, 0)[2]);
		assertEquals("10:30", row(rv, 1)[2]);
		assertEquals("+0:05", row(rv, 2)[2]);
	}

	@Test
	public void trackedVehiclePastUsersStopStillListsTheTrip() throws Exception {
		String date = at(10, 30);
		// A lag of 1200 s puts the vehicle past the user's stop, which is at 600 s.
		seedTrackedRoute(date, 1200);
		RouteViewer rv = Robolectric.buildActivity(RouteViewer.class,
				routeIntent("MTA_2", "M15", "South Ferry", date, null, true, "V1234")).setup().get();
		// All four stops remain; the start is 10:30 minus 1200 s, which is 10:10.
		assertEquals(4, rv.routeAdapter.getCount());
		// The departure time is taken as the vehicle's, 1200 s into the trip.
		assertEquals("10:10", row(rv, 0)[2]);
		shadowOf(rv).clickMenuItem(R.id.menu_show_durations);
		assertEquals("-0:25", row(rv, 0)[2]);
	}

	@Test
	public void routeFeedRulesAreStored() throws Exception {
		// Raw list handed to the handler, which adds an InfoMessage for each M element.
		List messages = new ArrayList();
		seedBusRoute();
		// A second feed reuses stored stops, keeps delay/live per link and collects its messages.
		seed("<Route><M id=\"9\" type=\"text\" repeat=\"true\">Diversion</M><S><R1>M15</R1>" + ALWAYS
				+ "<R5>M15_2</R5><R8>120</R8><R6>M15 Harlem</R6></S>"
				+ stop("MTA_3", "ignored", "ignored", "BCT") + link(0, 1, "<DL>90</DL><LV>y</LV>")
				+ stop("MTA_1", "ignored", "ignored", "BCT") + link(700, 2, "") + "</Route>", "MTA", messages);
		assertEquals(1, messages.size());
		assertEquals("Diversion", ((InfoMessage) messages.get(0)).content);
		StopDatabase.getInstance(RuntimeEnvironment.getApplication());
		// Joins each link to its section and its stop, ordered by sequence, for the second feed's
		// section M15_2 only.
		Cursor c = StopDatabase.db.rawQuery("SELECT S.Atco, S.Desc1, L.Duration, L.Delay, L.Live, R.LagToCurr, R.OperatorCode"
				+ " FROM RouteSections R JOIN RouteLinks L ON L.RouteSection_ID=R.rowid JOIN Stops S ON S.rowid=L.StopsROWID"
				+ " WHERE R.Route=? ORDER BY L.Sequence", new String[] { "M15_2" });
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("MTA_3", c.getString(0));
		// The name stays 1 AV: the second feed's ignored names did not overwrite the stored MTA_3
		// row.
		assertEquals("1 AV", c.getString(1));
		assertEquals(90, c.getInt(3));
		// LV with text is stored as 1. DL supplies Delay, R8 supplies the section's LagToCurr, and
		// opr supplies OperatorCode.
		assertEquals(1, c.getInt(4));
		assertEquals(120, c.getInt(5));
		assertEquals("MTA", c.getString(6));
		c.moveToNext();
		// RT resets delay and live for the next link.
		assertEquals(700, c.getInt(2));
		assertEquals(0, c.getInt(3));
		assertEquals(0, c.getInt(4));
		c.close();
	}

	@Test
	public void feedWhoseInsertFailsKeepsNoRow() throws Exception {
		// With no operator the section insert fails: the parse stops with that error, and once the
		// caller ends the transaction (as StopDatabase does) no row of the feed is kept.
		try {
			seed("<Route>" + stop("MTA_8", "8 AV", "W 8 ST", "BCT") + "<S><R1>M8</R1>" + ALWAYS + "<R6>M8</R6></S>"
					+ stop("MTA_9", "9 AV", "W 9 ST", "BCT") + link(0, 1, "") + "</Route>", null, null);
			fail();
		} catch (IllegalArgumentException e) {
			// endTransaction without a success mark rolls back, which drops MTA_8 (stored before
			// the section) as well as MTA_9.
			StopDatabase.db.endTransaction();
		}
		// -1 for both codes shows that neither stop row survived.
		assertEquals(-1, StopDatabase.findStopId("MTA_8"));
		assertEquals(-1, StopDatabase.findStopId("MTA_9"));
	}

	@Test
	public void stopMenuChoices() throws Exception {
		seedBusRoute();
		RouteViewer rv = Robolectric.buildActivity(RouteViewer.class,
				routeIntent("MTA_2", "M15", "South Ferry", at(10, 30), null, false, null)).setup().get();
		// Row 1 of the list is MTA_3, the stop that every choose call below long-presses.
		int stopId = StopDatabase.findStopId("MTA_3");

		// 0: departures of the stop
		choose(rv, 1, 0);
		Intent next = shadowOf(rv).getNextStartedActivity();
		assertEquals(DeparturesListViewer.class.getName(), next.getComponent().getClassName());
		assertEquals(stopId, next.getIntExtra("eu.evteza.STOP_ID", 0));
		assertEquals("1 AV", next.getStringExtra("eu.evteza.STOP_NAME"));
		assertEquals("E 14 ST", next.getStringExtra("eu.evteza.STOP_STREET"));
		assertNull(next.getStringExtra("eu.evteza.DATESTR"));

		// 1: departures at a picked time
		choose(rv, 1, 1);
		JourneyTimePickerDialog picker = (JourneyTimePickerDialog) ShadowDialog.getLatestDialog();
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Accepting the picker posts the start; idling the main looper lets it run before the
		// intent is read.
		ShadowLooper.idleMainLooper();
		next = shadowOf(rv).getNextStartedActivity();
		assertEquals(stopId, next.getIntExtra("eu.evteza.STOP_ID", 0));
		// The picked time travels as RFC 3339 in DATESTR; the plain departures choice above sends
		// none.
		assertEquals(rv.pickerTime.format3339(false), next.getStringExtra("eu.evteza.DATESTR"));

		// 2: Street View at the stop
		choose(rv, 1, 2);
		next = shadowOf(rv).getNextStartedActivity();
		// The Street View URI carries the stop's position from stop() plus fixed view parameters.
		assertEquals("google.streetview:cbll=40.8,-73.93&cbp=1,180,,-1,10&mz=21", next.getDataString());

		// 3: add to favourites
		choose(rv, 1, 3);
		assertEquals(rv.getString(R.string.message_favourite_added), ShadowToast.getTextOfLatestToast());
		// The favourites query's first row must be the stop just added.
		Cursor fav = StopDatabase.getFavStopsCursor(new String[] { "Stops.rowid" }, 10, true);
		assertTrue(fav.moveToFirst());
		assertEquals(stopId, fav.getInt(0));
		fav.close();

		// 4: stop details; closing them reloads the list
		Cursor before = rv.routeCursor;
		choose(rv, 1, 4);
		Dialog details = ShadowDialog.getLatestDialog();
		assertTrue(details instanceof StopDialog);
		details.dismiss();
		ShadowLooper.idleMainLooper();
		// Dismissing the details dialog requeries, so routeCursor is a new object with the same
		// three rows.
		assertNotSame(before, rv.routeCursor);
		assertEquals(3, rv.routeAdapter.getCount());

		// 6: report a problem (the sixth entry)
		choose(rv, 1, 5);
		assertTrue(ShadowDialog.getLatestDialog() instanceof FeedbackDialog);
	}

	/** Long-presses list row pos and picks menu entry item. */
	static void choose(RouteViewer rv, int pos, int item) {
		// Calls the long-click listener directly with a freshly inflated row, bypassing touch
		// handling.
		ListView lv = (ListView) rv.findViewById(android.R.id.list);
		View v = lv.getAdapter().getView(pos, null, lv);
		lv.getOnItemLongClickListener().onItemLongClick(lv, v, pos, lv.getAdapter().getItemId(pos));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Every seeded stop is named 1 AV, so the menu title is the same whichever row is pressed.
		assertEquals("1 AV", shadowOf(menu).getTitle().toString());
		shadowOf(menu).clickOnItem(item);
		// Runs work that the menu choice posted, such as starting an activity or showing a dialog.
		ShadowLooper.idleMainLooper();
	}

	static int sections(String route) {
		// Counts the stored sections of one route name; used to watch the purge after the list
		// closes.
		Cursor c = StopDatabase.db.rawQuery("SELECT COUNT(*) FROM RouteSections WHERE Route=?", new String[] { route });
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void closingTheListPurgesOldDatedRoutes() throws Exception {
		seedBusRoute();
		String date = at(10, 30);
		// The same two stops, MTA_2 and then MTA_3 420 s later, are reused under each of three
		// dated sections.
		String stops = stop("MTA_2", "1 AV", "E 96 ST", "BCT") + link(0, 1, "") + stop("MTA_3", "1 AV", "E 14 ST", "BCT") + link(420, 2, "");
		// The sections are dated in the past (OLD), today at 10:30 (R) and in the future (LATER).
		// The undated current M15_1 from seedBusRoute sits beside them.
		seed("<Route><S><R1>M15MTA_2</R1><R3>2001-01-01</R3><R4>2001-01-01</R4><R5>OLD</R5><R6>a</R6></S>" + stops
				+ "<S><R3>" + date + "</R3><R4>" + date + "</R4><R5>R</R5><R6>b</R6></S>" + stops
				+ "<S><R3>2099-01-01</R3><R4>2099-01-01</R4><R5>LATER</R5><R6>c</R6></S>" + stops + "</Route>", "MTA", null);
		org.robolectric.android.controller.ActivityController<RouteViewer> rc = Robolectric.buildActivity(RouteViewer.class,
				routeIntent("MTA_2", "M15", "South Ferry", date, null, false, null)).setup();
		// Two rows come from the section dated today.
		assertEquals(2, rc.get().routeAdapter.getCount());
		rc.get().finish();
		// finish plus the full pause, stop and destroy sequence runs the screen's teardown, which
		// starts the purge.
		rc.pause().stop().destroy();
		StopDatabase.getInstance(RuntimeEnvironment.getApplication());
		// The purge is not done when destroy returns, so the test polls until the past section and
		// today's section are both gone.
		JourneyPlanViewerTest.waitFor(() -> sections("OLD") + sections("R") == 0);
		assertEquals(0, sections("OLD"));
		assertEquals(0, sections("R"));
		// The future section and the always-valid M15_1 are kept.
		assertEquals(1, sections("LATER"));
		assertEquals(1, sections("M15_1"));
	}

	@Test
	public void missingRouteShowsConnectionDialogWithSettingsButton() throws Exception {
		seedBusRoute();
		RouteViewer rv = Robolectric.buildActivity(RouteViewer.class,
				routeIntent("MTA_2", "X99", "Nowhere", at(10, 30), null, true, null)).setup().get();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(rv.getString(R.string.message_no_internet), shadowOf(d).getMessage().toString());
		// The positive button opens the system wireless settings.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(rv).getNextStartedActivity().getAction());
	}
}
