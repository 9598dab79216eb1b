/*
 * Checks the stop database singleton against a fresh Robolectric database for each test. setUp
 * opens the instance and tearDown releases it, so no test sees another's rows. Helpers count rows
 * through raw SQL and insert throwaway stops keyed by their atco code. The tests cover the subway
 * stations and lines seeded at first launch, favourite renumbering around a gap, history pruning
 * to a week, and insertStop's reuse of a row whose atco is already known.
 */
package eu.evteza.busscoutny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The stop database: seeding, and the favourite / history rules the stop lists rest on. */
@RunWith(RobolectricTestRunner.class)
public class StopDatabaseTest {

	@Before
	public void open() {
		StopDatabase.getInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void close() {
		StopDatabase.releaseInstance();
	}

	/**
	 * Reads column 0 of the first row only, so sql must always yield a row, as a COUNT(*) does; an
	 * empty cursor would make getInt fail.
	 */
	private static int count(String sql, String... args) {
		Cursor c = StopDatabase.db.rawQuery(sql, args);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	private static int stop(String atco) {
		// The name is derived from the atco, so "T0" becomes "T0 name"; the returned int is the
		// stop's row id, which the favourite and history calls take.
		return StopDatabase.insertStop(atco, atco + " name", "street", 40700000, -74000000, "N", "BCT", "", null, null, false);
	}

	@Test
	public void launchCreatesTheDatabaseWithTheSubwayStationsAndLines() {
		// Releases and deletes the database that setUp opened, so the launch below must build and
		// seed it from nothing rather than reopen an existing file.
		StopDatabase.releaseInstance();
		RuntimeEnvironment.getApplication().deleteDatabase(RuntimeEnvironment.getApplication().getString(R.string.db_name));
		// Running AsyncTasks inline makes the seeding finish inside setup(), before the assertions
		// read the tables.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Robolectric.buildActivity(AppEntryPoint.class, new Intent(Intent.ACTION_MAIN)).setup();
		assertTrue(StopDatabase.db.isOpen());
		// One MSW stop per station row, and one LUG route section per station table.
		assertEquals(SubwayStations.stationRows.length, count("SELECT COUNT(*) FROM Stops WHERE Type='MSW'"));
		assertEquals(SubwayStations.stationTables.length, count("SELECT COUNT(*) FROM RouteSections WHERE OperatorCode='LUG'"));
		// Each row of a station table is one link, so the expected route count is the sum of the
		// table lengths: tables of 3 and 4 rows give 7.
		int links = 0;
		for (Object[][] table : SubwayStations.stationTables) {
			links += table.length;
		}
		Cursor routes = StopDatabase.getTflRoutes(StopDatabase.routeLinkColumns);
		assertEquals(links, routes.getCount());
		routes.close();
		// The seeded stations must be found by name search straight after launch, with the station
		// name in column 1.
		Cursor found = StopDatabase.searchStops("Times Sq", "20", false);
		assertTrue(found.moveToFirst());
		assertEquals("Times Sq - 42 St", found.getString(1));
		found.close();
	}

	@Test
	public void moveFavStopRenumbersTheRowsBetween() {
		int[] ids = new int[5];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = stop("T" + i);
			StopDatabase.addFavStop(ids[i]);
		}
		// a gap in Sequence, as a removed favourite leaves
		StopDatabase.deleteStopFromTable("FavStops2", ids[2]);
		Cursor c = StopDatabase.getFavStopsCursor(FavouritesListViewer.STOP_COLUMNS, 0, true);
		// After the deletion the order is ids 0, 1, 3, 4. Moving position 0 to position 2 shifts
		// the rows between it up by one, giving 1, 3, 0, 4.
		StopDatabase.moveFavStop(0, 2, c);
		c.close();
		assertEquals(List.of(ids[1], ids[3], ids[0], ids[4]), FavouritesListViewerTest.favourites());
		c = StopDatabase.getFavStopsCursor(FavouritesListViewer.STOP_COLUMNS, 0, true);
		// Moving the last position, 3, to the front pushes the others down: 1, 3, 0, 4 becomes 4,
		// 1, 3, 0.
		StopDatabase.moveFavStop(3, 0, c);
		c.close();
		assertEquals(List.of(ids[4], ids[1], ids[3], ids[0]), FavouritesListViewerTest.favourites());
	}

	@Test
	public void historyKeepsTheLastSevenDaysAtTheStartOfAMonth() {
		// 3 March 2031, 12:00 UTC (the same date in any time zone): the cutoff is 24 February
		SystemClock.setCurrentTimeMillis(1930305600000L);
		int recent = stop("RECENT");
		int old = stop("OLD");
		// Both rows are written straight into HstStops, with one timestamp inside the seven-day
		// window and one outside it. Only the later addHistoryStop call can prune them.
		StopDatabase.db.execSQL("INSERT INTO HstStops VALUES(?,'2031-02-27 10:00:00')", new Object[] { recent });
		StopDatabase.db.execSQL("INSERT INTO HstStops VALUES(?,'2031-02-20 10:00:00')", new Object[] { old });
		StopDatabase.addHistoryStop(stop("NEW"));
		assertEquals(1, count("SELECT COUNT(*) FROM HstStops WHERE StopsROWID=?", String.valueOf(recent)));
		assertEquals(0, count("SELECT COUNT(*) FROM HstStops WHERE StopsROWID=?", String.valueOf(old)));
	}

	@Test
	public void insertStopGivesTheExistingRowForAKnownAtco() {
		// The second insert reuses the atco, so it returns the first row id. The reads below show
		// Desc1 kept from the first insert while Type takes the second insert's value.
		int first = StopDatabase.insertStop("L1X", "Pin", "Here", 1, 2, "F", "L0", "", null, null, false);
		assertEquals(first, StopDatabase.insertStop("L1X", "Other", "There", 1, 2, "F", "L1", "", null, null, true));
		Cursor c = StopDatabase.getStopById(first, new String[] { "Desc1", "Type" });
		c.moveToFirst();
		assertEquals("Pin", c.getString(0));
		assertEquals("L1", c.getString(1));
		c.close();
	}
}
