package eu.evteza.busscoutny;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JourneyPlanViewerTest {

	static final String AUTH = "content://eu.evteza.busscoutny.search/";

	@Before
	public void start() {
		backend.BackendServer.ensureStarted();
	}

	static int stop(String atco, String name, String street, int lat, int lng) {
		StopDatabase.getInstance(RuntimeEnvironment.getApplication());
		return StopDatabase.insertStop(atco, name, street, lat, lng, "S", "BCT", "", "M55", "A", false);
	}

	static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void smoke() throws Exception {
		int a1 = stop("MTA_400120", "CHAMBERS ST/CHURCH ST", "Chambers St", 40714700, -74008600);
		int a2 = stop("MTA_400105", "SOUTH FERRY/STOP A", "South Ferry Loop", 40701100, -74013400);
		JourneyPlanViewer a = Robolectric.buildActivity(JourneyPlanViewer.class, new Intent("ACTION_NEW")).setup().get();
		Cursor c = a.getContentResolver().query(Uri.parse(AUTH + "jp/search_suggest_query"), null, " ?", new String[] { "" }, null);
		while (c.moveToNext()) System.out.println("row " + c.getString(0) + " " + c.getString(1) + " " + c.getString(3));
		long t0=System.currentTimeMillis();
		c = a.getContentResolver().query(Uri.parse(AUTH + "jp/search_suggest_query"), null, " ?", new String[] { "wall st" }, null);
		System.out.println("row took " + (System.currentTimeMillis()-t0));
		while (c.moveToNext()) System.out.println("row " + c.getString(0) + " " + c.getString(1) + " " + c.getString(3));
		a.findViewById(R.id.fromText).performClick();
		a.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(AUTH + "jp/geocoder/S" + a1)));
		a.findViewById(R.id.toText).performClick();
		a.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(AUTH + "jp/geocoder/S" + a2)));
		System.out.println(((Button) a.findViewById(R.id.fromText)).getText() + " -> " + ((Button) a.findViewById(R.id.toText)).getText());
		a.findViewById(R.id.getPlansButton).performClick();
		waitFor(() -> a.fetchTask == null);
		ListView lv = a.findViewById(R.id.listView);
		System.out.println("dep " + a.departureTime.format3339(false) + " tz " + java.util.TimeZone.getDefault().getID() + " now " + new java.util.Date());
		for (Object o : a.itineraries) System.out.println("J " + ((Journey) o).departTime.format3339(false) + " " + ((Journey) o).timeLabel);
		System.out.println("journeyId " + a.journeyId + " items " + lv.getAdapter().getCount() + " dialog " + ShadowDialog.getLatestDialog());
		lv.measure(0, 0); lv.layout(0, 0, 480, 800);
		for (int i = 0; i < lv.getChildCount(); i++) {
			System.out.println(((TextView) lv.getChildAt(i).findViewById(R.id.startText)).getText() + " | " + ((TextView) lv.getChildAt(i).findViewById(R.id.endText)).getText() + " | " + ((TextView) lv.getChildAt(i).findViewById(R.id.lineAbbr)).getText());
		}
	}
}
