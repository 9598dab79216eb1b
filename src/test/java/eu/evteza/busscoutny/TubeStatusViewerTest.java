/*
 * Robolectric tests for the New York status screen TubeStatusViewer and the London screen
 * TubeStatusViewerLJP, run against BackendServer on the loopback port with AsyncTask work executed
 * inline. start() takes an activity through setup and drains the main looper. groupRow() measures
 * and lays out the ExpandableListView so that group rows exist as views, and statusText() and
 * tapAndReadDetails() use it to read a group's status, or to expand the group and read its first
 * child. The tests check the groups and texts shown, the thirty-second refresh gate moved forward
 * with ShadowSystemClock, that recreate() reuses kept data without a new fetch, and the connection
 * dialog after a failed fetch.
 */
package eu.evteza.busscoutny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

/** The New York subway status screen, as the map's and planner's menus start it, and the London line status screen, started by its class. */
@RunWith(RobolectricTestRunner.class)
public class TubeStatusViewerTest {

	@Before
	public void setUp() {
		// The viewers' requests go to the loopback server on port 8089. ensureStarted starts it at
		// most once per JVM, so calling it before every test costs little.
		backend.BackendServer.ensureStarted();
		// AsyncTask background work then runs inline on the thread that executes the task, so the
		// tests never wait on worker threads.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		StopDatabase.releaseInstance();
	}

	static <T extends android.app.Activity> T start(ActivityController<T> c) {
		T a = c.setup().get();
		// Runs whatever setup queued on the main thread, so the assertions see the screen after
		// that work has been handled.
		ShadowLooper.idleMainLooper();
		return a;
	}

	static TubeStatusViewer startNy() {
		return start(Robolectric.buildActivity(TubeStatusViewer.class,
				new Intent(RuntimeEnvironment.getApplication(), TubeStatusViewer.class)));
	}

	/** The row of group g, laid out as the list draws it. */
	static View groupRow(ExpandableListView list, int g) {
		// Robolectric does no layout of its own. Measuring and laying out at an exact 480 by 4000
		// pixels creates the row views, and the tall height lets rows further down the list get
		// views too.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		// A packed group position becomes a flat list position, and subtracting the first visible
		// position turns it into a child index. For example, flat 3 with the first visible at 0
		// gives getChildAt(3).
		return list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)) - list.getFirstVisiblePosition());
	}

	static String statusText(ExpandableListView list, int g) {
		return ((TextView) groupRow(list, g).findViewById(R.id.status)).getText().toString();
	}

	/** Taps the row of group g and answers the first child row's text. */
	static String tapAndReadDetails(ExpandableListView list, int g) {
		View row = groupRow(list, g);
		list.performItemClick(row, list.getPositionForView(row), 0);
		assertTrue(list.isGroupExpanded(g));
		// The group is laid out again after the click, and its first child takes the next flat
		// position. For example, a group row at flat 1 puts the details row at 2.
		int child = list.getPositionForView(groupRow(list, g)) + 1;
		return ((TextView) list.getChildAt(child - list.getFirstVisiblePosition()).findViewById(R.id.reason)).getText().toString();
	}

	@Test
	public void listsTheLineGroupsWithTheBackendStatus() {
		TubeStatusViewer a = startNy();
		ExpandableListView list = a.findViewById(R.id.tubeStatusList);

		assertEquals(11, list.getExpandableListAdapter().getGroupCount());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertTrue(((TextView) a.findViewById(R.id.asAtText)).getText().toString().matches("Status @ \\d\\d:\\d\\d"));
		// The 4/5/6 group: its three route markers, the status, the alert icon and the details.
		assertEquals(3, ((LinearLayout) groupRow(list, 1).findViewById(R.id.service)).getChildCount());
		assertEquals("Minor Delays", statusText(list, 1));
		assertEquals(View.VISIBLE, groupRow(list, 1).findViewById(R.id.alertButton).getVisibility());
		assertEquals("Trains are running with delays after a signal problem at Fulton St.", tapAndReadDetails(list, 1));
		assertEquals("Reduced Service", statusText(list, 7));
		// A line with good service has no details: no icon.
		assertEquals("Good Service", statusText(list, 0));
		assertEquals(View.GONE, groupRow(list, 0).findViewById(R.id.alertButton).getVisibility());
	}

	@Test
	public void refreshFetchesAgainOnlyAfterThirtySeconds() {
		TubeStatusViewer a = startNy();
		NyStatusFetchTask first = a.fetchTask;

		assertTrue(shadowOf(a).clickMenuItem(R.id.menu_refresh));
		// The same task object stays in fetchTask, so this refresh started no new fetch.
		assertSame(first, a.fetchTask);
		// Only the progress dialog shows, for half a second.
		assertTrue(shadowOf(a).getDialogById(R.id.DIALOG_DOWNLOADING) instanceof ProgressDialog);
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(a).getDialogById(R.id.DIALOG_DOWNLOADING));

		// 31 seconds on the clock pass the thirty-second gate. lastFetchTime is read after the
		// advance, so only a fetch made by the second refresh can raise it.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
		long before = a.lastFetchTime;
		assertTrue(shadowOf(a).clickMenuItem(R.id.menu_refresh));
		ShadowLooper.idleMainLooper();
		assertNotSame(first, a.fetchTask);
		assertTrue(a.lastFetchTime > before);
		assertEquals("Minor Delays", statusText((ExpandableListView) a.findViewById(R.id.tubeStatusList), 1));
	}

	@Test
	public void rotationRedrawsTheKeptStatus() {
		ActivityController<TubeStatusViewer> c = Robolectric.buildActivity(TubeStatusViewer.class);
		TubeStatusViewer a = start(c);

		c.recreate();
		TubeStatusViewer b = c.get();
		ShadowLooper.idleMainLooper();
		assertNotSame(a, b);
		assertEquals("now", b.currentTab);
		// The same infoMessages object reaches the new activity, not an equal copy.
		assertSame(a.infoMessages, b.infoMessages);
		assertEquals("Minor Delays", statusText((ExpandableListView) b.findViewById(R.id.tubeStatusList), 1));
	}

	@Test
	public void startFetchesOnceAndRotationFetchesNothing() {
		int[] fetches = {0};
		// A counting executor: each AsyncTask handed to it adds one, so the counts show that setup
		// fetched once and recreate() fetched nothing.
		ShadowPausedAsyncTask.overrideExecutor(r -> { fetches[0]++; r.run(); });
		ActivityController<TubeStatusViewer> c = Robolectric.buildActivity(TubeStatusViewer.class);
		start(c);
		assertEquals(1, fetches[0]);
		c.recreate();
		ShadowLooper.idleMainLooper();
		assertEquals(1, fetches[0]);
		assertNull(c.get().fetchTask);
	}

	@Test
	public void failedFetchShowsTheConnectionDialog() {
		TubeStatusViewer a = startNy();
		// Hands the task's completion an IOException directly, in place of a result, so no request
		// has to fail.
		a.fetchTask.onPostExecute(new IOException("unreachable"));

		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(a.getString(R.string.message_no_internet), shadowOf(d).getMessage().toString());
		assertEquals(View.GONE, a.findViewById(R.id.tubeStatusList).getVisibility());
		assertEquals(a.getString(R.string.message_unable_to_fetch_tfl_status), ((TextView) a.findViewById(R.id.text)).getText().toString());
		// The positive button is expected to open the system's wireless settings. The started
		// intent is read from the shadow once the main looper has run.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
	}

	static TubeStatusViewerLJP startLjp() {
		return start(Robolectric.buildActivity(TubeStatusViewerLJP.class));
	}

	static ExpandableListView list(TubeStatusViewerLJP a) {
		return a.findViewById(R.id.tubeStatusList);
	}

	@Test
	public void listsTheLinesInTheirColoursAndTheWeekendTab() {
		TubeStatusViewerLJP a = startLjp();
		assertEquals(13, list(a).getExpandableListAdapter().getGroupCount());

		View central = groupRow(list(a), 1);
		assertEquals("Central", ((TextView) central.findViewById(R.id.service)).getText().toString());
		// The Central row takes its line's colour pair: cen_bg for the row background and cen_fg
		// for the status text.
		assertEquals(a.getResources().getColor(R.color.cen_bg), ((ColorDrawable) central.getBackground()).getColor());
		assertEquals(a.getResources().getColor(R.color.cen_fg), ((TextView) central.findViewById(R.id.status)).getCurrentTextColor());
		assertEquals("Severe Delays", statusText(list(a), 1));
		assertEquals(View.VISIBLE, central.findViewById(R.id.alertButton).getVisibility());
		assertEquals("Minor Delays", statusText(list(a), 11));
		assertEquals("Good Service", statusText(list(a), 2));

		LineStatusFetchTask nowTask = a.statusTask;
		// Robolectric's TabHost has no tab buttons: select the tab as its button does.
		((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		ShadowLooper.idleMainLooper();
		assertEquals("weekend", a.currentTabTag);
		// Switching to the weekend tab replaces statusTask with a new fetch for that tab.
		assertNotSame(nowTask, a.statusTask);
		assertEquals("Part Closure", statusText(list(a), 2));
		assertEquals("Good Service", statusText(list(a), 1));
		assertEquals("No service this weekend. Use replacement buses.", tapAndReadDetails(list(a), 6));
		// The weekend feed carries a message for the user.
		assertEquals("Check the closures before you travel this weekend.",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	@Test
	public void londonRefreshWaitsThirtySecondsAndRotationKeepsTheTab() {
		ActivityController<TubeStatusViewerLJP> c = Robolectric.buildActivity(TubeStatusViewerLJP.class);
		TubeStatusViewerLJP a = start(c);
		LineStatusFetchTask first = a.statusTask;
		((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTabByTag("weekend");
		ShadowLooper.idleMainLooper();
		LineStatusFetchTask weekend = a.statusTask;
		assertNotSame(first, weekend);
		assertTrue(shadowOf(a).clickMenuItem(R.id.menu_refresh));
		// A refresh inside thirty seconds leaves the weekend task in place.
		assertSame(weekend, a.statusTask);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
		assertTrue(shadowOf(a).clickMenuItem(R.id.menu_refresh));
		ShadowLooper.idleMainLooper();
		// After the advance a new task replaces the weekend one, and group 12 shows the weekend
		// feed's status.
		assertNotSame(weekend, a.statusTask);
		assertEquals("Planned Closure", statusText(list(a), 12));

		c.recreate();
		TubeStatusViewerLJP b = c.get();
		ShadowLooper.idleMainLooper();
		// The restored screen shows the kept weekend status and sends no request.
		assertNull(b.statusTask);
		assertEquals("weekend", b.currentTabTag);
		assertEquals("weekend", ((TabHost) b.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		// listeners and updateTimeString are handed to the new activity rather than rebuilt, and
		// the listener list arrives as the same object.
		assertSame(a.listeners, b.listeners);
		assertEquals(a.updateTimeString, b.updateTimeString);
		assertEquals("Part Closure", statusText(list(b), 2));
	}

	@Test
	public void londonFailedFetchShowsTheConnectionDialog() {
		TubeStatusViewerLJP a = startLjp();
		// The same failure path for the London screen, fed the exception directly.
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
