/*
 * Checks the rules the map keeps, against a fresh database and the running backend: which stops
 * load at each zoom, which marker a stop gets and how far a tap reaches. setUp also zeroes
 * MapManager.activeCount and TransportLocator.stackPointer, static state other tests leave behind.
 * Downloads are read back from the Tiles table, where each row marks a downloaded cell by its
 * south-west corner in micro-degrees. Marker choice is tested by calling
 * StopOverlayItem.resolveMarker directly, without a map.
 */
package eu.evteza.busscoutny;

import android.content.Intent;
import android.database.Cursor;

import com.google.android.maps.GeoPoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static eu.evteza.busscoutny.TransportLocatorTest.*;
import static org.junit.Assert.*;

/** The rules the map rests on: what a span loads, which marker a stop gets, and where a tap lands. */
@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {

	@Before
	public void setUp() {
		backend.BackendServer.ensureStarted();
		StopDatabase.releaseInstance();
		MapManager.activeCount = 0;
		TransportLocator.stackPointer = 0;
	}

	@After
	public void tearDown() {
		StopDatabase.releaseInstance();
	}

	static List<String> tiles() {
		List<String> l = new ArrayList<String>();
		// Each tile is read as "MinLat,MinLng" and sorted as text, so the lists compare in a fixed
		// order.
		Cursor c = StopDatabase.db.rawQuery("SELECT MinLat || ',' || MinLng FROM Tiles ORDER BY 1", null);
		while (c.moveToNext()) l.add(c.getString(0));
		c.close();
		return l;
	}

	@Test
	public void theVisibleSpanDecidesWhatLoadsAndWhichTilesDownload() throws Exception {
		TransportLocator tl = open(new Intent("ACTION_STOPS"));
		StopDatabase.getInstance(app());
		// The pin goes straight into the database, so it can show without any download.
		int pin = StopDatabase.insertStop("L1pin", "My pin", "Pin street", 40702000, -74012500, "S", "L1", "", null, null, true);
		// Close up (span of 10000 or less): group stops and their member stops, from the one 0.03 degree tile around the view.
		tl.mapController.setCenter(new GeoPoint(40701300, -74013000));
		waitForItem(tl, "MTA_400100");
		waitForItem(tl, "MTA_400105");
		assertNotNull(item(tl, "L1pin"));
		// The view's centre, 40.7013, -74.013, lies in the cell whose corner is 40.68, -74.04:
		// 40.68 + 0.03 = 40.71 covers the latitude, and -74.04 + 0.03 = -74.01 covers the
		// longitude.
		assertEquals(java.util.Arrays.asList("40680000,-74040000"), tiles());
		// Further out (up to 30000): group stops only.
		tl.mapController.setZoom(15);
		waitFor(() -> item(tl, "MTA_400105") == null && item(tl, "MTA_400100") != null);
		// Zoom 15 widens the view into the next cell east, whose corner is at -74.01.
		assertEquals(java.util.Arrays.asList("40680000,-74010000", "40680000,-74040000"), tiles());
		// Far out: only the user's pins, and nothing is downloaded.
		tl.mapController.setZoom(12);
		waitFor(() -> item(tl, "MTA_400100") == null && item(tl, "L1pin") != null);
		// The pin keeps the id that insertStop returned.
		assertEquals(pin, item(tl, "L1pin").stopId);
		// Still 2 tiles: zooming out to 12 downloads nothing new.
		assertEquals(2, tiles().size());
	}

	@Test
	public void aStopsMarkerFollowsItsTypeBearingAndIndicator() {
		// Bus stops show a bearing arrow or their indicator letter, the one the setting prefers first.
		assertEquals(R.drawable.marker_stop_s_yellow, StopOverlayItem.resolveMarker("BCT", "S", "B", true));
		assertEquals(R.drawable.marker_bus_b, StopOverlayItem.resolveMarker("BCT", "S", "B", false));
		// An unknown bearing "?" falls back to the indicator even when arrows are preferred, and
		// the indicator "??" falls back to the arrow.
		assertEquals(R.drawable.marker_bus_b, StopOverlayItem.resolveMarker("BCT", "?", "B", true));
		assertEquals(R.drawable.marker_stop_s_yellow, StopOverlayItem.resolveMarker("BCT", "S", "??", false));
		// With neither a bearing nor an indicator usable, the stand marker is used.
		assertEquals(R.drawable.marker_bus_stand, StopOverlayItem.resolveMarker("BCT", "?", "??", true));
		// Stands show their letter; other types their own marker; unknown types a green dot.
		assertEquals(R.drawable.marker_bus_a, StopOverlayItem.resolveMarker("BCS", "N", "A", true));
		assertEquals(R.drawable.marker_rail_white, StopOverlayItem.resolveMarker("GRLS", "X", null, true));
		assertEquals(R.drawable.marker_pin_green, StopOverlayItem.resolveMarker("L1", "S", null, true));
		assertEquals(R.drawable.marker_stop_dot_green, StopOverlayItem.resolveMarker("ZZZ", "S", null, true));
		// The bearing also turns Street View: 45 degrees a compass point, -45 for none.
		assertEquals(225, new StopOverlayItem("BCT", 1, "A", 0, 0, "SW", "A", true).getHeading());
		assertEquals(-45, new StopOverlayItem("BCT", 1, "A", 0, 0, "X", "A", true).getHeading());
	}

	@Test
	public void aTapLandsOnAStopWithinItsMarker() throws Exception {
		StopDatabase.getInstance(app());
		StopDatabase.insertStop("L1pin", "My pin", "Pin street", 40708000, -74011000, "S", "L1", "", null, null, true);
		TransportLocator tl = stopsMap(40708500, -74011500, "MTA_400102", "L1pin");
		// A centred stop marker takes taps on all sides of its point.
		tap(tl, item(tl, "MTA_400102"), 0, 10);
		assertEquals("BROADWAY/RECTOR ST", text(balloon(tl), R.id.balloon_item_title));
		// A pin stands on its point: a tap above the point hits it, one below misses.
		tap(tl, item(tl, "L1pin"), 0, 10);
		assertNull(balloon(tl));
		tap(tl, item(tl, "L1pin"), 0, -20);
		assertEquals("My pin", text(balloon(tl), R.id.balloon_item_title));
	}
}
