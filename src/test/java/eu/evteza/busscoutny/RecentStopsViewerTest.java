/*
 * Seeds the HstStops history with one stop opened a day ago, then opens the Recent screen to check
 * its order and its clear menu item. AsyncTasks run inline on the calling thread, so each screen's
 * loading is done before setup returns. The backend is started and the database opened for each
 * test, and the database is released afterwards.
 */
package eu.evteza.busscoutny;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** "Recent": the stops whose departures were opened. */
@RunWith(RobolectricTestRunner.class)
public class RecentStopsViewerTest {

	/**
	 * Stop ids looked up by code in the setup.
	 */
	int timesSq, heraldSq;

	@Before
	public void history() {
		backend.BackendServer.ensureStarted();
		// Runs each AsyncTask's work at once on the caller's thread, so no looper or waiting is
		// needed.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		StopDatabase.getInstance(RuntimeEnvironment.getApplication());
		timesSq = StopDatabase.findStopId("MTA_R16");
		heraldSq = StopDatabase.findStopId("MTA_R17");
		// Dated a day back, so a stop opened during the test sorts before it.
		StopDatabase.db.execSQL("INSERT INTO HstStops VALUES(?,datetime('now','-1 day'))", new Object[] { timesSq });
	}

	@After
	public void close() {
		StopDatabase.releaseInstance();
	}

	private static ListView start() {
		RecentStopsViewer activity = Robolectric.setupActivity(RecentStopsViewer.class);
		return (ListView) activity.findViewById(android.R.id.list);
	}

	@Test
	public void listsTheStopsWhoseDeparturesWereOpenedNewestFirst() {
		Intent departures = new Intent(RuntimeEnvironment.getApplication(), DeparturesListViewer.class).putExtra("eu.evteza.STOP_ID", heraldSq)
				.putExtra("eu.evteza.STOP_NAME", "34 St - Herald Sq");
		// Opening the departures board for Herald Sq records it in the history with the current
		// time.
		Robolectric.buildActivity(DeparturesListViewer.class, departures).setup();
		ListView lv = start();
		assertEquals(2, lv.getCount());
		assertEquals("34 St - Herald Sq", ((TextView) lv.getChildAt(0).findViewById(R.id.stopDesc1)).getText().toString());
		assertEquals("Times Sq - 42 St", ((TextView) lv.getChildAt(1).findViewById(R.id.stopDesc1)).getText().toString());
	}

	@Test
	public void clearEmptiesTheHistory() {
		ListView lv = start();
		RecentStopsViewer activity = (RecentStopsViewer) lv.getContext();
		shadowOf(activity).clickMenuItem(R.id.menu_clear);
		// The list's adapter is already empty once the menu action returns.
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals(activity.getString(R.string.message_clear_history), ShadowToast.getTextOfLatestToast());
	}
}
