/*
 * Drives the app from its launcher entry through a Host and the helpers from TransportLocatorTest,
 * such as tap, balloon, waitForItem and waitFor. The tests check that going from the map to
 * departures, My places or the journey planner and pressing Back brings back the same map, panel
 * and chosen points. Each test begins with a fresh StopDatabase, the backend running and
 * Robolectric's SystemClock set to the wall clock. The last test builds a MapManager directly from
 * a return intent while another one is counted as active.
 */
package eu.evteza.busscoutny;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.widget.Button;

import com.google.android.maps.GeoPoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static eu.evteza.busscoutny.TransportLocatorTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Back from a screen the map opened: MapManager resumes and pops the map's saved state (driven from the app's start). */
@RunWith(RobolectricTestRunner.class)
public class MapReturnTest {

	@Before
	public void setUp() {
		backend.BackendServer.ensureStarted();
		StopDatabase.releaseInstance();
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
	}

	@After
	public void tearDown() {
		StopDatabase.releaseInstance();
	}

	/** The app started from the launcher, its map at street level by a stop. */
	static TransportLocator startAtTheStopsMap(Host host) {
		// The launcher entry passes on to the map, so the activity host.start returns is the
		// TransportLocator.
		TransportLocator tl = (TransportLocator) host.start(new Intent(Intent.ACTION_MAIN).setClass(app(), AppEntryPoint.class));
		// Zoom 17, centred at 40.7085, -74.0115 in micro-degrees, keeps stop MTA_400102 in view
		// for the taps below.
		tl.mapController.setZoom(17);
		tl.mapController.setCenter(new GeoPoint(40708500, -74011500));
		return tl;
	}

	@Test
	public void backFromTheBoardThePlannerAndMyPlacesReturnsToTheSavedMap() throws Exception {
		Host host = new Host();
		TransportLocator tl = startAtTheStopsMap(host);
		tap(tl, waitForItem(tl, "MTA_400102"), 0, 0);
		// The centre is read after the tap, because the return is checked against the map as the
		// tap left it.
		GeoPoint centre = tl.mapView.getMapCenter();
		balloon(tl).findViewById(R.id.balloon_get_departures).performClick();
		DeparturesListViewer board = (DeparturesListViewer) host.settle();
		waitFor(() -> !board.departures.isEmpty());
		// While the board is up, the map holds no overlays.
		assertTrue(tl.overlays.isEmpty());
		assertSame(tl, host.back());
		// A stackPointer back at 0 shows the saved map state was popped on return.
		assertEquals(0, TransportLocator.stackPointer);
		assertEquals(centre, tl.mapView.getMapCenter());
		assertEquals(17, tl.mapView.getZoomLevel());
		assertEquals(app().getString(R.string.text_tap_a_stop), tl.getTitle());
		waitForItem(tl, "MTA_400102");
		// Panning loads the stops that come into view.
		drag(tl, new GeoPoint(40703500, -74011000));
		MapStopOverlayItem pearl = waitForItem(tl, "MTA_400107");

		// The journey panel's start comes from My places.
		StopDatabase.addFavStop(pearl.stopId);
		shadowOf(tl).clickMenuItem(R.id.menu_launch_planner);
		tl.findViewById(R.id.fromText).performClick();
		// My places is reached through the geocoder/F URI, sent to TransportLocator as a VIEW
		// intent.
		host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("content://" + app().getString(R.string.search_authority) + "/geocoder/F"))
				.setClass(app(), TransportLocator.class));
		FavouritesListViewer places = (FavouritesListViewer) host.settle();
		shadowOf(FavouritesListViewerTest.list(places)).performItemClick(0);
		assertSame(tl, host.settle());
		assertEquals("PEARL ST/BROAD ST", ((Button) tl.findViewById(R.id.fromText)).getText().toString());
		assertEquals(pearl.stopId, tl.fromPoint.stopId);

		// The planner opened from the panel.
		tl.mapController.setCenter(new GeoPoint(40702800, -74013200));
		tap(tl, waitForItem(tl, "MTA_400103"), 0, 0);
		balloon(tl).findViewById(R.id.balloon_to_here).performClick();
		tl.findViewById(R.id.getPlansButton).performClick();
		// Waits until the journey task is cleared and the plan screen is on top.
		waitFor(() -> tl.journeyTask == null && host.settle() instanceof JourneyPlanViewer);
		assertSame(tl, host.back());
		assertTrue(tl.journeyPanelOpen);
		assertEquals(pearl.stopId, tl.fromPoint.stopId);

		// Back closes the panel, then on the bottom map closes the app.
		host.back();
		waitFor(() -> !tl.journeyPanelOpen);
		// Back on the bottom map finishes it: the host has nothing left to return, and no
		// MapManager stays active.
		assertNull(host.back());
		assertEquals(0, MapManager.activeCount);
	}

	@Test
	public void backBeforeTheBoardLoadsLeavesTheMapUp() throws Exception {
		Host host = new Host();
		TransportLocator tl = startAtTheStopsMap(host);
		MapStopOverlayItem stop = waitForItem(tl, "MTA_400102");
		// The board's fetch is held in flight (a slow network) while Back is pressed.
		List<Runnable> held = new ArrayList<Runnable>();
		// Each AsyncTask's work is stored in held instead of being run, so the board's fetch stays
		// pending.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		tap(tl, stop, 0, 0);
		balloon(tl).findViewById(R.id.balloon_get_departures).performClick();
		DeparturesListViewer board = (DeparturesListViewer) host.settle();
		assertSame(tl, host.back());
		// The normal executor is restored before the held work runs, so later tasks run as usual.
		ShadowPausedAsyncTask.overrideExecutor(null);
		assertTrue(board.isFinishing());
		// The held fetch runs only once the board is finishing; the map must stay on top after the
		// fetch completes.
		for (Runnable r : held) AsyncTask.THREAD_POOL_EXECUTOR.execute(r);
		waitFor(() -> board.fetchTask.getStatus() == AsyncTask.Status.FINISHED);
		assertSame(tl, host.settle());

		// The same board opened again loads.
		tap(tl, waitForItem(tl, "MTA_400102"), 0, 0);
		balloon(tl).findViewById(R.id.balloon_get_departures).performClick();
		DeparturesListViewer again = (DeparturesListViewer) host.settle();
		waitFor(() -> !again.departures.isEmpty());
	}

	@Test
	public void aReturnLaunchThatMakesANewMapManagerHandsItsIntentBack() {
		// One MapManager already counts as active, so the new one built from the return intent
		// finishes at once and passes the journey id on as its result.
		MapManager.activeCount = 1;
		Intent back = new Intent("ACTION_MAP_RETURN").putExtra("eu.evteza.JOURNEY_ID", 7L);
		MapManager mm = Robolectric.buildActivity(MapManager.class, back).setup().get();
		assertTrue(mm.isFinishing());
		assertEquals(7L, shadowOf(mm).getResultIntent().getLongExtra("eu.evteza.JOURNEY_ID", -1));
	}
}
