package eu.evteza.busscoutny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

/** The London line status screen, started by its class. */
@RunWith(RobolectricTestRunner.class)
public class TubeStatusViewerLJPTest {

	@Before
	public void setUp() {
		backend.BackendServer.ensureStarted();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		StopDatabase.releaseInstance();
	}

	static TubeStatusViewerLJP startLjp() {
		return TubeStatusViewerTest.start(Robolectric.buildActivity(TubeStatusViewerLJP.class));
	}

	static ExpandableListView list(TubeStatusViewerLJP a) {
		return a.findViewById(R.id.tubeStatusList);
	}

	@Test
	public void listsTheLinesInTheirColoursAndTheWeekendTab() {
		TubeStatusViewerLJP a = startLjp();
		assertEquals(13, list(a).getExpandableListAdapter().getGroupCount());

		View central = TubeStatusViewerTest.groupRow(list(a), 1);
		assertEquals("Central", ((TextView) central.findViewById(R.id.service)).getText().toString());
		assertEquals(a.getResources().getColor(R.color.cen_bg), ((ColorDrawable) central.getBackground()).getColor());
		assertEquals(a.getResources().getColor(R.color.cen_fg), ((TextView) central.findViewById(R.id.status)).getCurrentTextColor());
		assertEquals("Severe Delays", TubeStatusViewerTest.statusText(list(a), 1));
		assertEquals(View.VISIBLE, central.findViewById(R.id.alertButton).getVisibility());
		assertEquals("Minor Delays", TubeStatusViewerTest.statusText(list(a), 11));
		assertEquals("Good Service", TubeStatusViewerTest.statusText(list(a), 2));

		LineStatusFetchTask nowTask = a.statusTask;
		// Robolectric's TabHost has no tab buttons: select the tab as its button does.
		((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		ShadowLooper.idleMainLooper();
		assertEquals("weekend", a.currentTabTag);
		assertNotSame(nowTask, a.statusTask);
		assertEquals("Part Closure", TubeStatusViewerTest.statusText(list(a), 2));
		assertEquals("Good Service", TubeStatusViewerTest.statusText(list(a), 1));
		assertEquals("No service this weekend. Use replacement buses.", TubeStatusViewerTest.tapAndReadDetails(list(a), 6));
		// The weekend feed carries a message for the user.
		assertEquals("Check the closures before you travel this weekend.",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	@Test
	public void refreshWaitsThirtySecondsAndRotationKeepsTheTab() {
		ActivityController<TubeStatusViewerLJP> c = Robolectric.buildActivity(TubeStatusViewerLJP.class);
		TubeStatusViewerLJP a = TubeStatusViewerTest.start(c);
		LineStatusFetchTask first = a.statusTask;
		((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTabByTag("weekend");
		ShadowLooper.idleMainLooper();
		LineStatusFetchTask weekend = a.statusTask;
		assertNotSame(first, weekend);
		assertTrue(shadowOf(a).clickMenuItem(R.id.menu_refresh));
		assertSame(weekend, a.statusTask);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
		assertTrue(shadowOf(a).clickMenuItem(R.id.menu_refresh));
		ShadowLooper.idleMainLooper();
		assertNotSame(weekend, a.statusTask);
		assertEquals("Planned Closure", TubeStatusViewerTest.statusText(list(a), 12));

		c.recreate();
		TubeStatusViewerLJP b = c.get();
		ShadowLooper.idleMainLooper();
		// The restored screen shows the kept weekend status and sends no request.
		assertNull(b.statusTask);
		assertEquals("weekend", b.currentTabTag);
		assertEquals("weekend", ((TabHost) b.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		assertSame(a.listeners, b.listeners);
		assertEquals(a.updateTimeString, b.updateTimeString);
		assertEquals("Part Closure", TubeStatusViewerTest.statusText(list(b), 2));
	}

	@Test
	public void failedFetchShowsTheConnectionDialog() {
		TubeStatusViewerLJP a = startLjp();
		a.statusTask.onPostExecute(new IOException("unreachable"));
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.message_no_internet), shadowOf(d).getMessage().toString());
		assertEquals(View.GONE, list(a).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.text).getVisibility());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
	}
}
