/*
 * Writes purchase records and a credit count in the form the app stores them, then checks the
 * status numbers Preferences reports. An active year subscription gives 5, a lapsed one 1,
 * remaining credits 6, and anything that doesn't count gives 0. Each record's signature is built
 * with Preferences.buildSignature from the state's ordinal, the time and a payload, so changing
 * any of them breaks the match. Credits are kept under "DQ" as four digits followed by the hex of
 * StopDatabase.signer's encryption of a fixed prefix plus those digits.
 */
package eu.evteza.busscoutny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import eu.evteza.busscoutny.billing.util.PurchaseDatabase;
import eu.evteza.busscoutny.billing.util.PurchaseState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The paid status other screens read: from the signed purchase records and the signed credit count. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseStatusTest {
	static final long DAY = 86400000L;
	Context ctx;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	/** Records a purchase as the settings screen stores one, signed with the given payload. */
	void record(String order, String sku, PurchaseState state, long time, String payload) {
		// A new PurchaseDatabase for each record, closed after the insert, so no handle stays open
		// while the status is read.
		PurchaseDatabase db = new PurchaseDatabase(ctx);
		db.insertRecord(order, sku, state, time, Preferences.buildSignature(state.ordinal(), time, payload));
		db.close();
	}

	static String credits(int n) {
		// Zero-padded to four digits: 2 becomes "0002".
		String c = String.format("%04d", n);
		return c + AesCipher.toHex(StopDatabase.signer.encrypt("kjdH15+m1" + c));
	}

	@Test
	public void aYearSubscriptionIsActiveFor366DaysThenLapsed() {
		long now = System.currentTimeMillis();
		record("a", "12_months_ad_free_mgd", PurchaseState.PURCHASED, now - 365 * DAY, Preferences.developerPayload());
		// 365 days ago is still active (5), while 367 days ago has lapsed (1), so the cutoff lies
		// between them.
		assertEquals(5, Preferences.getAdFreeStatus(ctx, true));
		assertEquals(0, Preferences.getRoadFreeStatus(ctx, true));
		record("b", "12_months_rf_mgd", PurchaseState.PURCHASED, now - 367 * DAY, Preferences.developerPayload());
		assertEquals(1, Preferences.getRoadFreeStatus(ctx, true));
	}

	@Test
	public void unsignedCancelledOrAlteredRecordsDoNotCount() {
		long now = System.currentTimeMillis();
		record("d", "12_months_ad_free_mgd", PurchaseState.PURCHASED, now, "another device");
		record("e", "12_months_rf_mgd", PurchaseState.CANCELED, now, Preferences.developerPayload());
		assertEquals(0, Preferences.getAdFreeStatus(ctx, true));
		assertEquals(0, Preferences.getRoadFreeStatus(ctx, true));
		// A cancelled record whose state is changed to purchased no longer matches its signature.
		PurchaseDatabase db = new PurchaseDatabase(ctx);
		// Order "e" is written again as PURCHASED but keeps the CANCELED signature, so it still
		// doesn't count.
		db.insertRecord("e", "12_months_rf_mgd", PurchaseState.PURCHASED, now,
				Preferences.buildSignature(PurchaseState.CANCELED.ordinal(), now, Preferences.developerPayload()));
		db.close();
		assertEquals(0, Preferences.getRoadFreeStatus(ctx, true));
	}

	@Test
	public void signedCreditsGiveStatus6AndEachUseCountsDown() {
		prefs.edit().putString("DQ", credits(2)).commit();
		assertEquals(6, Preferences.getAdFreeStatus(ctx, true));
		// Each use lowers the count by one and signs it again: 2 becomes the signed "0001".
		Preferences.consumeCredit(ctx);
		assertEquals(credits(1), prefs.getString("DQ", ""));
		Preferences.consumeCredit(ctx);
		// After two uses the count is 0, and the status falls to 0.
		assertEquals(0, Preferences.getAdFreeStatus(ctx, true));
		Preferences.consumeCredit(ctx);
		// A use at 0 leaves the count at 0 rather than going below it.
		assertEquals(credits(0), prefs.getString("DQ", ""));
	}

	@Test
	public void aCreditCountWithoutItsSignatureIsDropped() {
		// The digits "0050" are joined to the signature for 49, so they don't match: the status is
		// 0 and the entry is removed.
		prefs.edit().putString("DQ", "0050" + credits(49).substring(4)).commit();
		assertEquals(0, Preferences.getAdFreeStatus(ctx, true));
		assertFalse(prefs.contains("DQ"));
	}
}
