/*
 * Opens the Preferences activity, taps its rows as the user does and answers its dialogs. It then
 * checks the stored values, the tables each clear action empties, and the ad-free and road-free
 * status that billing records give. setUp and tearDown release the static database and clear
 * BillingHelper's purchases, so no test sees another's records. The helpers run the main looper
 * after each open, tap and button press, because the screen's dialogs and work are posted there.
 */
package eu.evteza.busscoutny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import eu.evteza.busscoutny.billing.util.BillingHelper;
import eu.evteza.busscoutny.billing.util.PurchaseRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The settings screen: its settings, the clear actions, going ad-free and the purchase history. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	/**
	 * One day in milliseconds, used to place purchase times in the past.
	 */
	static final long DAY = 86400000L;
	Context ctx;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		StopDatabase.releaseInstance();
		BillingHelper.clearPurchases();
	}

	@After
	public void tearDown() {
		BillingHelper.clearPurchases();
		StopDatabase.releaseInstance();
	}

	static Preferences open() {
		Preferences p = Robolectric.buildActivity(Preferences.class, new Intent()).setup().get();
		// setup() leaves posted work pending; idling runs it before the test reads the screen.
		ShadowLooper.idleMainLooper();
		return p;
	}

	/** Taps the row of the setting, as the user does. */
	static void tap(Preferences p, String key) {
		ListView list = p.getListView();
		// Rows are matched to the preference by identity in the root adapter, and the item id
		// comes from the same adapter, so the click targets that exact row.
		ListAdapter rows = p.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) == p.findPreference(key)) {
				list.performItemClick(null, i, rows.getItemId(i));
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		// Fails with the key when no row holds that preference.
		fail("no row " + key);
	}

	static AlertDialog dialog() {
		// The most recent dialog shown, so it must be read after the tap or press that opens one.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	static int count(String table) {
		// table may carry a WHERE clause, as several callers pass one.
		Cursor c = StopDatabase.db.rawQuery("SELECT COUNT(*) FROM " + table, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void settingsAreStoredAsTheAppReadsThem() {
		Preferences p = open();
		for (String key : new String[] {"launchChoice", "mapTapChoice", "fontSet", "routeViewerPref"}) {
			ListPreference list = (ListPreference) p.findPreference(key);
			// parseInt throws on any value that isn't a number, failing the test.
			for (CharSequence v : list.getEntryValues()) Integer.parseInt(v.toString());
		}
		for (String key : new String[] {"autoDownload", "autoAddresses", "zoomStreet", "useCustomDatePicker", "groupStops",
				"busAccess", "metroAccess", "trainAccess", "ferryAccess", "cacheRoutes", "planeAccess", "telecabineAccess",
				"showWholeRoute", "preferCountdown", "preferArrows", "showOperator"})
			assertTrue(key, p.findPreference(key) instanceof CheckBoxPreference);
		// Keys read with getInt or getLong must not be written as strings by this screen.
		for (String key : new String[] {"jpOptions", "maxWalkTime", "maxChanges", "walkSpeed", "rsort", "lastJourney", "selStop"})
			assertNull(key, p.findPreference(key));

		// Choosing the journey planner as start screen makes the next launch open it.
		ListPreference start = (ListPreference) p.findPreference("launchChoice");
		// Index 2 of launchChoice's values is the journey planner choice, as the assertion below
		// checks.
		start.setValue(start.getEntryValues()[2].toString());
		AppEntryPoint a = Robolectric.buildActivity(AppEntryPoint.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		assertEquals(JourneyPlanViewer.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void clearActionsAskFirstThenEmptyTheirDataAndSaySo() {
		Preferences p = open();
		StopDatabase.getInstance(ctx);
		// "plain" is referenced only by the saved journey in J17, while "fav" is a favourite.
		int plain = StopDatabase.insertStop("A1", "Plain", "", 1, 1, "N", "BCT", null, null, null, false);
		int fav = StopDatabase.insertStop("A2", "Fav", "", 2, 2, "N", "BCT", null, null, null, false);
		StopDatabase.addFavStop(fav);
		// Two route sections: one for operator XYZ and one for operator LUG; only the LUG one
		// should remain after clearing routes.
		StopDatabase.db.execSQL("INSERT INTO RouteSections(LineName,OperatorCode,StartDate,EndDate,Route,RouteSection) VALUES('7','XYZ','a','a','r','s')");
		StopDatabase.db.execSQL("INSERT INTO RouteSections(LineName,OperatorCode,StartDate,EndDate,Route,RouteSection) VALUES('SU1','LUG','a','a','r','s')");
		StopDatabase.db.execSQL("INSERT INTO J17(jA,jB,jDT,jOp) VALUES(" + plain + "," + fav + ",0,0)");

		tap(p, "clearStops");
		assertEquals(p.getString(R.string.text_check_delete_stops), message(dialog()));
		// Answering no leaves both stops in place.
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, count("Stops WHERE Atco IN ('A1','A2')"));
		tap(p, "clearStops");
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(p.getString(R.string.message_clear_stops), ShadowToast.getTextOfLatestToast());
		// Stops used by a favourite or a saved journey stay.
		assertEquals(2, count("Stops WHERE Atco IN ('A1','A2')"));

		tap(p, "clearRoutes");
		assertEquals(p.getString(R.string.text_check_delete_routes), message(dialog()));
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(p.getString(R.string.message_clear_routes), ShadowToast.getTextOfLatestToast());
		assertEquals(1, count("RouteSections WHERE OperatorCode='LUG' AND Route='r'"));
		assertEquals(0, count("RouteSections WHERE OperatorCode='XYZ'"));

		tap(p, "clearJourneys");
		assertEquals(p.getString(R.string.text_check_delete_journeys), message(dialog()));
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(p.getString(R.string.message_clear_journeys), ShadowToast.getTextOfLatestToast());
		assertEquals(0, count("J17"));
		// With the journeys gone, clearing stops again removes "plain", which only the journey
		// kept; "fav" stays, so 1 is left.
		StopDatabase.clearStops();
		assertEquals(1, count("Stops WHERE Atco IN ('A1','A2')"));

		tap(p, "clearAll");
		assertEquals(p.getString(R.string.text_check_delete_all), message(dialog()));
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(p.getString(R.string.message_clear_all), ShadowToast.getTextOfLatestToast());
		// Clear all also empties the favourites, so neither stop survives.
		assertEquals(0, count("FavStops2"));
		assertEquals(0, count("Stops WHERE Atco IN ('A1','A2')"));
	}

	@Test
	public void goAdFreeSaysBillingIsNotSupported() {
		Preferences p = open();
		tap(p, "goAdFree");
		assertEquals(p.getString(R.string.message_billing_not_supported), message(dialog()));
		// 0 is the status when no purchase counts, for both products.
		assertEquals(0, Preferences.getAdFreeStatus(ctx, true));
		assertEquals(0, Preferences.getRoadFreeStatus(ctx, true));
	}

	@Test
	public void purchaseHistoryRecoversAStorePurchase() {
		Preferences p = open();
		tap(p, "showPurchaseHistory");
		AlertDialog d = dialog();
		assertEquals(p.getString(R.string.message_no_history), message(d));
		// Only a store purchase (recorded here by the test) can be recovered.
		BillingHelper.recordPurchase(new PurchaseRecord("order1", "12_months_ad_free_mgd", 0,
				System.currentTimeMillis() - 10 * DAY, Preferences.developerPayload()));
		// Pressing the button on the no-history dialog restores the recorded purchase: ad-free
		// becomes 5, and road-free stays 0 for an ad-free-only product.
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals(5, Preferences.getAdFreeStatus(ctx, true));
		assertEquals(0, Preferences.getRoadFreeStatus(ctx, true));
		d.dismiss();
		ShadowLooper.idleMainLooper();

		tap(p, "showPurchaseHistory");
		ListView rows = dialog().findViewById(R.id.purchase_history);
		// Lays out the list's rows so that getChildAt returns them.
		shadowOf(rows).populateItems();
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("ACTIVE UNTIL", ((TextView) rows.getChildAt(0).findViewById(R.id.product_status)).getText().toString());
		assertEquals(p.getString(R.string.product_title_mgd_12a), ((TextView) rows.getChildAt(0).findViewById(R.id.product_title)).getText().toString());
	}

	@Test
	public void openingSettingsRestoresTheStorePurchases() {
		// Recorded before open(), so opening the screen restores it; this product gives status 5
		// for both ad-free and road-free.
		BillingHelper.recordPurchase(new PurchaseRecord("order2", "12_months_dep_and_rf_mgd", 0,
				System.currentTimeMillis() - DAY, Preferences.developerPayload()));
		open();
		assertEquals(5, Preferences.getAdFreeStatus(ctx, true));
		assertEquals(5, Preferences.getRoadFreeStatus(ctx, true));
	}
}
