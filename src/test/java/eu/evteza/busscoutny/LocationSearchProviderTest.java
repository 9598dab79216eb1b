/*
 * Tests the app's search content provider by querying it through the application's
 * ContentResolver, where a path prefix ("", "fv/", "rail/" or "jp/") chooses which fixed rows and
 * lookups a suggestion query returns. Helpers build the queries, read one column of a cursor and
 * add favourite stops to a fresh StopDatabase, which setUp releases before each test. setUp also
 * registers the provider, so it exists before any lookup thread touches it. A Geocoder shadow,
 * active only in the tests that name it, answers from static fields that setUp resets. Column 3 of
 * a suggestion row holds the id the tests compare: a letter code, a stop id, or an index read back
 * through the geocoder path.
 */
package eu.evteza.busscoutny;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;

/** The search provider's rows for each path, address lookups (platform Geocoder and the geocoding JSON) and reverse geocoding. */
@RunWith(RobolectricTestRunner.class)
public class LocationSearchProviderTest {

	/**
	 * Every query appends its path to this base; the trailing slash lets paths such as "jp/" and
	 * "geocoder/0" join directly.
	 */
	static final String AUTH = "content://eu.evteza.busscoutny.search/";

	/** The device's geocoder answering what the test set: for answers the stand-in's places can't give (incomplete, none, failure). */
	@Implements(Geocoder.class)
	public static class PlatformGeocoder {
		/**
		 * Static, so it outlives a test; setUp clears it, and each name lookup returns a copy of
		 * it.
		 */
		static List<Address> byName = new ArrayList<Address>();
		/**
		 * When true, reverse lookups throw IOException, as a device without a network would; setUp
		 * resets it to false.
		 */
		static boolean offline;

		/**
		 * The result count and the bounding-box arguments are ignored: every address the test set
		 * is returned.
		 */
		@Implementation
		protected List<Address> getFromLocationName(String name, int max, double a, double b, double c, double d) {
			return new ArrayList<Address>(byName);
		}

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) throws java.io.IOException {
			if (offline) throw new java.io.IOException("offline");
			// Online reverse lookups find nothing, which aPointWithoutAnAddressIsAnUnknownLocation
			// relies on.
			return new ArrayList<Address>();
		}
	}

	/**
	 * Builds an Address in Locale.US with its lines at indexes 0, 1 and so on, in order; country
	 * or admin may be null, which makes an incomplete result.
	 */
	static Address address(String country, String admin, double lat, double lng, String... lines) {
		Address a = new Address(Locale.US);
		a.setCountryCode(country);
		a.setAdminArea(admin);
		a.setLatitude(lat);
		a.setLongitude(lng);
		for (int i = 0; i < lines.length; i++) a.setAddressLine(i, lines[i]);
		return a;
	}

	/**
	 * Reads column col from every row after the cursor's current position, then closes it, so a
	 * cursor passed here can't be read again.
	 */
	static List<String> column(Cursor c, int col) {
		List<String> l = new ArrayList<String>();
		while (c.moveToNext()) l.add(c.getString(col));
		c.close();
		return l;
	}

	/**
	 * The query text is the single selection argument for the selection " ?", and limit=50 rides
	 * on the URI; typesOfEachUri shows that a suggestion path with no selection arguments throws
	 * IllegalArgumentException.
	 */
	static Cursor suggest(String path, String query) {
		return RuntimeEnvironment.getApplication().getContentResolver()
				.query(Uri.parse(AUTH + path + "search_suggest_query?limit=50"), null, " ?", new String[] { query }, null);
	}

	/**
	 * getInstance comes first because the static insertStop and addFavStop act on the instance it
	 * opens; coordinates are in micro-degrees (40710000 is 40.71 degrees), and the returned id is
	 * the one that follows "R" in a favourite row.
	 */
	static int favourite(String atco, String name) {
		StopDatabase.getInstance(RuntimeEnvironment.getApplication());
		int id = StopDatabase.insertStop(atco, name, "Street", 40710000, -74010000, "N", "BCT", "", "M55", "A", false);
		StopDatabase.addFavStop(id);
		return id;
	}

	/** The cursors the app's database makes from now on: it is opened again with a factory that keeps them. */
	static List<Cursor> cursorsMade() throws Exception {
		List<Cursor> made = new ArrayList<Cursor>();
		// The helper is a private field, so it is read by reflection; renaming it breaks this
		// helper.
		java.lang.reflect.Field helper = StopDatabase.class.getDeclaredField("dbHelper");
		helper.setAccessible(true);
		SQLiteOpenHelper h = (SQLiteOpenHelper) helper.get(StopDatabase.getInstance(RuntimeEnvironment.getApplication()));
		// Closing first makes the next getInstance open a new database with the new factory; an
		// open one would keep making cursors without it.
		h.close();
		h.setOpenParams(new SQLiteDatabase.OpenParams.Builder().setCursorFactory((db, driver, table, query) -> {
			// Each cursor is made as usual but also kept, so the test can later check isClosed on
			// it.
			Cursor c = new SQLiteCursor(driver, table, query);
			made.add(c);
			return c;
		}).build());
		StopDatabase.getInstance(RuntimeEnvironment.getApplication());
		return made;
	}

	@org.junit.After
	public void closeDatabase() {
		StopDatabase.releaseInstance();
	}

	@Before
	public void setUp() {
		// Starts the local backend the provider's web lookups reach; it is called in every setUp.
		backend.BackendServer.ensureStarted();
		// A fresh database for each test (the instance is static and would keep the last test's).
		StopDatabase.releaseInstance();
		// A device makes the provider on the main thread at start; Robolectric makes it on first use, which
		// could be an address search task's thread (its Handler then fails): make it here, as TransportLocatorTest does.
		org.robolectric.Robolectric.setupContentProvider(LocationSearchProvider.class,
				RuntimeEnvironment.getApplication().getString(R.string.search_authority));
		// The shadow's static state would otherwise carry over from the previous test.
		PlatformGeocoder.byName.clear();
		PlatformGeocoder.offline = false;
	}

	@Test
	public void emptyQueryGivesTheFixedRowsOfEachPath() {
		int fav = favourite("MTA_400101", "BROADWAY/LIBERTY ST");
		// "I" always comes first, then each favourite as "R" plus its stop id, here the id that
		// favourite() returned.
		assertEquals(Arrays.asList("I", "R" + fav), column(suggest("", ""), 3));
		assertEquals(Arrays.asList("I", "M"), column(suggest("fv/", ""), 3));
		assertEquals(Arrays.asList("X"), column(suggest("rail/", ""), 3));
		// The planner's prefilled " " (one end) keeps the location row, "  " (both ends) drops it.
		column(suggest("jp/", " "), 3);
		// The provider keeps the planner state between queries, so the order of these calls
		// matters: the empty query after " " still includes "I", while the one after "  " leaves
		// it out.
		assertEquals(Arrays.asList("I", "M", "R" + fav), column(suggest("jp/", ""), 3));
		column(suggest("jp/", "  "), 3);
		assertEquals(Arrays.asList("M", "R" + fav), column(suggest("jp/", ""), 3));
		// A query that matches no stop name gives no rows at all, not the fixed rows.
		assertEquals(0, suggest("", "w").getCount());
	}

	@Test
	public void fiveFavouritesAreListedThenAMoreRow() throws Exception {
		// Six favourites, MTA_400111 to MTA_400116.
		for (int i = 1; i <= 6; i++) favourite("MTA_40011" + i, "STOP " + i);
		// Called after the inserts, so only the suggestion query's cursors are recorded.
		List<Cursor> made = cursorsMade();
		List<String> ids = column(suggest("", ""), 3);
		// One "I" row, five favourites and the "F" row make 7, with "F" at index 6; the sixth
		// favourite is left out.
		assertEquals(7, ids.size());
		assertEquals("F", ids.get(6));
		// The favourites' cursor is closed once its rows are copied.
		assertFalse(made.isEmpty());
		for (Cursor c : made) assertTrue(c.isClosed());
	}

	@Test
	public void stopsMatchByNamePrefix() {
		Cursor c = suggest("", "Wall St");
		assertTrue(c.moveToFirst());
		assertEquals("Wall St", c.getString(1));
		// For a stop row, column 0 is the stop's id and column 3 is "S" followed by that same id.
		assertEquals("S" + c.getLong(0), c.getString(3));
	}

	@Test
	public void platformGeocoderAddressesAreRowsAndGeocoderRowsByIndex() {
		// This test runs without the PlatformGeocoder shadow.
		Cursor c = suggest("jp/", "trinity church");
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("Trinity Church", c.getString(1));
		assertEquals("75 Broadway, New York", c.getString(2));
		// A geocoder row's id is its index in the result list, "0" for the first.
		assertEquals("0", c.getString(3));
		// The row fetched by index gives the coordinates in micro-degrees: 40708100 is 40.7081
		// degrees.
		Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(AUTH + "jp/geocoder/0"), null, null, null, null);
		assertTrue(row.moveToFirst());
		assertEquals(40708100, row.getInt(row.getColumnIndex("LATITUDE")));
		assertEquals(-74012000, row.getInt(row.getColumnIndex("LONGITUDE")));
		// Index 3 is past the single result, so the query gives an empty cursor rather than an
		// error.
		assertEquals(0, RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(AUTH + "geocoder/3"), null, null, null, null).getCount());
	}

	@Test
	@Config(shadows = PlatformGeocoder.class)
	public void incompletePlatformResultSwitchesToTheGeocodingJson() {
		// No country code: the provider asks the geocoding web service (the backend stand-in) instead.
		PlatformGeocoder.byName.add(address(null, null, 40.7, -74.0, "Somewhere"));
		Cursor c = suggest("jp/", "wall street");
		assertTrue(c.moveToFirst());
		assertEquals("11 Wall St", c.getString(1));
		// The detail text keeps its leading space.
		assertEquals(" New York", c.getString(2));
		// The index from a "jp/" lookup is read back under the "fv/" prefix, so the results can be
		// read under another path.
		Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(AUTH + "fv/geocoder/" + c.getString(3)), null, null, null, null);
		assertTrue(row.moveToFirst());
		assertEquals(40706800, row.getInt(row.getColumnIndex("LATITUDE")));
		// Later lookups stay with the web service; places outside the service area are left out.
		ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(0, suggest("jp/", "oxford circus").getCount());
	}

	@Test
	public void aLookupThatWaitsForItsTurnStillLooksUp() throws Exception {
		// This lookup starts the pause; column() reads the cursor and closes it.
		column(suggest("jp/", "trinity church"), 1);
		// The next lookup, on a provider thread, waits until the pause after the first one ends.
		Cursor[] later = new Cursor[1];
		// The second query runs on its own thread because it blocks until the pause ends, and the
		// pause only ends once this thread moves the main looper on.
		Thread t = new Thread(() -> later[0] = suggest("jp/", "wall street"));
		t.start();
		// The 300 ms sleep gives the thread time to start waiting before 400 ms of looper time
		// pass.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		t.join();
		assertEquals(Arrays.asList("Wall Street"), column(later[0], 1));
	}

	@Test
	public void reverseGeocodingNamesAPointByTheNearestPlace() {
		ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
		// The point goes in the path as zero-padded latitude and then longitude in micro-degrees:
		// "040712500" and "-74005900" are 40.7125 and -74.0059.
		Cursor c = r.query(Uri.parse(AUTH + "revgeocoder/040712500-74005900"), null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("City Hall Park", c.getString(1));
		// Column 3 is the latitude of the place found (40712700), not that of the point asked for.
		assertEquals(40712700, c.getInt(3));
	}

	@Test
	@Config(shadows = PlatformGeocoder.class)
	public void aPointWithoutAnAddressIsAnUnknownLocation() {
		// With the shadow online, the reverse lookup returns no address at all.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(AUTH + "revgeocoder/040700000-74000000"), null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("Unknown location", c.getString(1));
		// In micro-degrees, as in every other row.
		assertEquals(40700000, c.getInt(3));
		assertEquals(-74000000, c.getInt(4));
	}

	@Test
	public void typesOfEachUri() {
		ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
		assertEquals(SearchManager.SUGGEST_MIME_TYPE, r.getType(Uri.parse(AUTH + "search_suggest_query")));
		// The geocoder path reports its own directory type, not the suggestion type.
		assertEquals("vnd.android.cursor.dir/vnd.eu.evteza.jplanner", r.getType(Uri.parse(AUTH + "jp/geocoder")));
		// A shortcut query is answered with an empty cursor.
		assertEquals(0, r.query(Uri.parse(AUTH + "search_suggest_shortcut/x"), null, null, null, null).getCount());
		try {
			r.query(Uri.parse(AUTH + "jp/search_suggest_query"), null, null, null, null);
			fail("no selection arguments");
		} catch (IllegalArgumentException expected) {
		}
	}
}
