/*
 * Drives the departures board under Robolectric against the local backend server, taps one
 * departure and checks where that tap leads. It can lead straight to the route list, to a chooser
 * that opens the route on the map, or to a no-route toast. The shared tap helper writes the route
 * viewer preference, builds the board for a stop, can alter the tapped departure, and waits for
 * one of the three outcomes. Each test then builds the next activity from the intent that tap
 * returns. setUp reseeds two stops and zeroes static counters so every test starts from the same
 * state, and RouteViewerTest supplies the seeding and row readers.
 */
package eu.evteza.busscoutny;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.widget.ListView;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Projection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Tapping a departure on the board loads its route from the backend stand-in (RouteLoadTask). */
@RunWith(RobolectricTestRunner.class)
public class RouteFromBoardTest {

	/**
	 * The board built by the last tap call; tests read its departures and strings after tap
	 * returns.
	 */
	DeparturesListViewer board;

	@Before
	public void setUp() throws Exception {
		// The server is started before any seeding or activity, since the board and the route
		// loads download from it.
		backend.BackendServer.ensureStarted();
		// Brings Robolectric's clock to the real time so departure times and dated checks line up
		// with today.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// Drops any StopDatabase instance kept from an earlier test, so this test's seeding works
		// on its own instance.
		StopDatabase.releaseInstance();
		// Static fields outlive a single test, so these are zeroed here; a test that starts
		// MapManager or TransportLocator then does not see values left by an earlier one.
		MapManager.activeCount = 0;
		TransportLocator.stackPointer = 0;
		// The stops as the map's stop download stores them.
		RouteViewerTest.seed("<Stops>" + RouteViewerTest.stop("MTA_400103", "STATE ST/WHITEHALL ST", "State St", "BCT")
				+ RouteViewerTest.stop("MTA_400101", "BROADWAY/LIBERTY ST", "Broadway", "BCT") + "</Stops>", null, null);
	}

	@After
	public void tearDown() {
		// Releases the database instance so the next test's setUp starts without it.
		StopDatabase.releaseInstance();
	}

	static void waitFor(BooleanSupplier done) throws Exception {
		JourneyPlanViewerTest.waitFor(done);
	}

	/** Opens the board of a stop with the route viewer setting, and taps its first departure (or the first live one), changed as given. */
	Intent tap(String atco, String routeViewerPref, boolean live, Consumer<Departure> change) throws Exception {
		// commit writes synchronously, so the setting is stored before the board reads it. As the
		// tests show, "2" opens the route list directly and "0" shows the chooser.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("routeViewerPref", routeViewerPref).commit();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DeparturesListViewer.class);
		// The board takes the stop's database row id, not its ATCO code; findStopId maps one to
		// the other and gives -1 for an unknown code.
		i.putExtra("eu.evteza.STOP_ID", StopDatabase.findStopId(atco));
		board = Robolectric.buildActivity(DeparturesListViewer.class, i).setup().get();
		// Departures load in the background, so the helper waits until the list has entries before
		// it picks one.
		waitFor(() -> board.departures != null && !board.departures.isEmpty());
		// pos stays 0 unless live is set; then it moves to the first departure that has an
		// operator code, and if none has one, get is asked for an index past the end.
		int pos = 0;
		while (live && ((Departure) board.departures.get(pos)).operatorCode == null) pos++;
		// The change runs on the very object the board holds, before the click, so the route
		// request is built from the altered fields.
		if (change != null) change.accept((Departure) board.departures.get(pos));
		// Clears earlier toasts so the wait below reacts only to a toast raised by this tap.
		ShadowToast.reset();
		ListView lv = (ListView) board.findViewById(R.id.departures_listview);
		// Simulates a tap on row pos; the id passed is the same number as the position.
		lv.performItemClick(null, pos, pos);
		// The downloading dialog shows while the route loads (Robolectric's removeDialog leaves it showing).
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		// Stops waiting at the first of three outcomes. The outcomes are a started activity, a
		// toast, or a showing alert dialog that is not the progress dialog (the chooser).
		waitFor(() -> shadowOf(board).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null
				|| (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
						&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
		// Returns null when the tap ended in a toast or the chooser; the no-route and chooser
		// tests assert exactly that.
		return shadowOf(board).getNextStartedActivity();
	}

	/**
	 * Reads one list row as name, arrival type and time, using RouteViewerTest's reader.
	 */
	static String[] row(RouteViewer rv, int pos) {
		return RouteViewerTest.row(rv, pos);
	}

	@Test
	public void tappingADepartureShowsItsRouteList() throws Exception {
		// With setting "2" and a scheduled departure, the board opens RouteViewer directly.
		Intent next = tap("MTA_400103", "2", false, null);
		assertEquals(RouteViewer.class.getName(), next.getComponent().getClassName());
		assertEquals("M55", next.getStringExtra("eu.evteza.SERVICE"));
		assertEquals("MTA NYCT", next.getStringExtra("eu.evteza.OPERATOR"));
		// A scheduled departure is not verified; passing true as the default makes the check fail
		// if the extra were absent.
		assertFalse(next.getBooleanExtra("eu.evteza.VERIFIED", true));
		RouteViewer rv = Robolectric.buildActivity(RouteViewer.class, next).setup().get();
		assertEquals("M55 to CITY HALL", rv.getTitle().toString());
		// From the user's stop to City Hall, timed from the departure's scheduled time.
		assertEquals(5, rv.routeAdapter.getCount());
		Departure d = (Departure) board.departures.get(0);
		// Row 0 is the user's own stop, shown with its scheduled time.
		assertArrayEquals(new String[] { "State St, STATE ST/WHITEHALL ST", "SCHD", d.scheduledTime.format("%H:%M") }, row(rv, 0));
		// Copies the scheduled time and adds 13 minutes. normalize carries into hours and days, so
		// 23:55 becomes 00:08 of the next day.
		Time t = new Time(d.scheduledTime);
		t.minute += 13;
		t.normalize(true);
		assertEquals("Park Row, CITY HALL/PARK ROW", row(rv, 4)[0]);
		assertEquals(t.format("%H:%M"), row(rv, 4)[2]);

		// Refresh downloads the route again; verify fetches this trip's dated route.
		ShadowToast.reset();
		// Refresh ends with the refreshed toast and leaves the same five rows.
		shadowOf(rv).clickMenuItem(R.id.menu_refresh);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(rv.getString(R.string.message_route_refreshed_ok), ShadowToast.getTextOfLatestToast());
		assertEquals(5, rv.routeAdapter.getCount());
		ShadowToast.reset();
		shadowOf(rv).clickMenuItem(R.id.menu_verify_route);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(rv.getString(R.string.message_verified_ok), ShadowToast.getTextOfLatestToast());
		// After verifying, verified is true and the time at City Hall is unchanged.
		assertTrue(rv.verified);
		assertEquals(5, rv.routeAdapter.getCount());
		assertEquals(t.format("%H:%M"), row(rv, 4)[2]);
	}

	@Test
	public void undergroundAndRailRoutesListTheirStationsByName() throws Exception {
		// Adds a tube platform and a rail station to the setUp stops. For these the rows show
		// station names instead of street and stop text.
		RouteViewerTest.seed("<Stops>" + RouteViewerTest.stop("9400ZZLUOXC_V", "Victoria line", "Oxford Circus", "PLT")
				+ RouteViewerTest.stop("910GBEDFDM", "Bedford Rail Station", "Ashburnham Road", "GRLS") + "</Stops>", null, null);
		RouteViewer tube = Robolectric.buildActivity(RouteViewer.class, tap("9400ZZLUOXC_V", "2", false, null)).setup().get();
		assertEquals("Oxford Circus", row(tube, 0)[0]);
		assertEquals("Green Park", row(tube, 1)[0]);
		RouteViewer rail = Robolectric.buildActivity(RouteViewer.class, tap("910GBEDFDM", "2", false, null)).setup().get();
		assertEquals("Bedford", row(rail, 0)[0]);
		assertEquals("Gatwick Airport", row(rail, 3)[0]);
	}

	@Test
	public void liveDepartureWithoutCachingShowsTheWholeTrackedTrip() throws Exception {
		// With route caching off, the live departure's whole tracked trip is shown.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("cacheRoutes", false).commit();
		// live=true picks the first departure that has an operator code.
		Intent next = tap("MTA_400101", "2", true, null);
		// The live departure arrives verified, unlike the scheduled one in the first test.
		assertTrue(next.getBooleanExtra("eu.evteza.VERIFIED", false));
		RouteViewer rv = Robolectric.buildActivity(RouteViewer.class, next).setup().get();
		// The whole trip (Chambers St first), the user's stop second, 4 minutes after the start.
		assertEquals(4, rv.routeAdapter.getCount());
		Time t = new Time();
		// parse3339 reads the LIVE extra, which carries an offset, into UTC. Switching to the
		// device zone makes format print the local hours that the row shows.
		t.parse3339(next.getStringExtra("eu.evteza.LIVE"));
		t.switchTimezone(new Time().timezone);
		assertArrayEquals(new String[] { "Broadway, BROADWAY/LIBERTY ST", "EST.", t.format("%H:%M") }, row(rv, 1));
		// Four minutes earlier is the trip's start at Chambers St: for example, 10:04 at the
		// user's stop means 10:00 in row 0.
		t.minute -= 4;
		t.normalize(true);
		assertEquals(t.format("%H:%M"), row(rv, 0)[2]);
	}

	@Test
	public void chooserOpensTheRouteOnTheMap() throws Exception {
		// Setting "0" shows the chooser instead of starting an activity, so tap returns null.
		assertNull(tap("MTA_400103", "0", false, null));
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(board.getString(R.string.title_select_route_viewer), shadowOf(chooser).getTitle().toString());
		// Item 0 is the map, which starts MapManager with the ACTION_ROUTE action.
		shadowOf(chooser).clickOnItem(0);
		Intent map = shadowOf(board).getNextStartedActivity();
		assertEquals(MapManager.class.getName(), map.getComponent().getClassName());
		assertEquals("ACTION_ROUTE", map.getAction());
		MapManager mm = Robolectric.buildActivity(MapManager.class, map).setup().get();
		// MapManager in turn starts TransportLocator, which loads and draws the route overlay.
		TransportLocator tl = Robolectric.buildActivity(TransportLocator.class, shadowOf(mm).getNextStartedActivity()).setup().get();
		RouteOverlay[] drawn = new RouteOverlay[1];
		// The overlay loads in the background, so the test polls the overlays until a RouteOverlay
		// has at least one segment.
		waitFor(() -> {
			for (Object o : tl.overlays) if (o instanceof RouteOverlay) drawn[0] = (RouteOverlay) o;
			return drawn[0] != null && !drawn[0].segments.isEmpty();
		});
		RouteOverlay route = drawn[0];
		assertNotNull(route);
		// One drawn section with the five stops from State St to City Hall.
		assertEquals(1, route.segments.size());
		assertEquals(5, ((StopBatch) route.segments.get(0)).stops.size());
		assertEquals(String.format(tl.getString(R.string.title_route_map), "M55"), tl.getTitle().toString());

		// A route that leaves the screen and comes back three stops later is drawn as two lines.
		StopBatch b = (StopBatch) route.segments.get(0);
		// Replaces the five loaded stops with six hand-placed points to test how the route splits
		// into lines.
		b.stops.clear();
		for (int[] p : new int[][] { { 100, 100 }, { 5000, 100 }, { 5000, 500 }, { 5000, 900 }, { 100, 900 }, { 100, 500 } })
			b.stops.add(new MarkerRef(route, new StopDotItem(route, "TR", "", p[1], p[0], "X"), 0, 0));
		int[] lines = new int[1];
		// The canvas counts drawPath calls and ignores their content; each separate line of the
		// route is one path.
		route.draw(new Canvas() {
			@Override
			public void drawPath(Path path, Paint paint) {
				lines[0]++;
			}
		}, new MapView(tl, null) {
			@Override
			public Projection getProjection() {
				// Identity projection: longitude becomes x and latitude becomes y, so the
				// coordinates act directly as pixel positions.
				return new Projection() {
					public Point toPixels(GeoPoint g, Point out) {
						out.set(g.getLongitudeE6(), g.getLatitudeE6());
						return out;
					}

					public GeoPoint fromPixels(int x, int y) {
						return new GeoPoint(y, x);
					}
				};
			}
		}, false);
		// The run of points at 5000 ends the first path, and the return to 100 starts a second
		// one, so drawPath is called twice.
		assertEquals(2, lines[0]);

		// The whole route of a restored map whose route is no longer to be had: no stops, no crash.
		assertTrue(new RouteOverlay(tl, map.getIntExtra("eu.evteza.STOP_ID", 0), "X99", "MTA NYCT", "Nowhere",
				map.getStringExtra("eu.evteza.SCHD"), null, false, true, 0, 1).segments.isEmpty());
	}

	@Test
	public void departureWithoutTimesTakesItsRouteFromNow() throws Exception {
		RouteViewerTest.seed("<Stops>" + RouteViewerTest.stop("910GBEDFDM", "Bedford Rail Station", "Ashburnham Road", "GRLS") + "</Stops>", null, null);
		// now is taken once, before the taps; each LIVE time must fall within two minutes (120000
		// ms) of it.
		Time now = new Time();
		now.setToNow();
		for (String atco : new String[] { "MTA_400103", "910GBEDFDM" }) {
			// Clearing both times leaves nothing to time the route from, so the route is requested
			// from the current time.
			Intent next = tap(atco, "2", false, d -> d.scheduledTime = d.expectedTime = null);
			Time t = new Time();
			t.parse3339(next.getStringExtra("eu.evteza.LIVE"));
			assertEquals(now.toMillis(false), t.toMillis(false), 120000);
		}
	}

	@Test
	public void departureWithoutRouteShowsToast() throws Exception {
		// X99 has no route, so the tap ends in the no-route toast and no activity starts.
		assertNull(tap("MTA_400103", "2", false, d -> d.service = "X99"));
		assertEquals(board.getString(R.string.message_no_route), ShadowToast.getTextOfLatestToast());
	}
}
