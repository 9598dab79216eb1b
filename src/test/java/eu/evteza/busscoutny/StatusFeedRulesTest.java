/*
 * Feeds status XML straight into the New York and London status screens. It checks the parsed line
 * statuses, their order, the groups they land in and what the rows show. Each test starts a screen
 * through TubeStatusViewerTest's helpers, parses one or two feeds and reads the static
 * lineStatuses arrays, which hold one list per group; a second parse replaces the first one's
 * entries. setUp pins the default zone and makes AsyncTasks run inline, and tearDown restores the
 * zone.
 */
package eu.evteza.busscoutny;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.xml.sax.InputSource;

/** The status feed parse, the status ranking and the line grouping that both status screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class StatusFeedRulesTest {

	/**
	 * The default zone before the test, restored in tearDown so other tests keep the JVM's zone.
	 */
	private TimeZone zone;

	@Before
	public void setUp() {
		zone = TimeZone.getDefault();
		// New York is four hours behind UTC in May, so the feed time 13:05Z reads as 09:05.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		backend.BackendServer.ensureStarted();
		// AsyncTasks run at once on the calling thread, so parsing and display finish before each
		// assertion.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
		StopDatabase.releaseInstance();
	}

	private static InputSource feed(String xml) {
		return new InputSource(new StringReader(xml));
	}

	private static String status(ArrayList list, int i) {
		return ((LineStatus) list.get(i)).status;
	}

	/**
	 * Total entries over all groups, used to check that nothing from an earlier fetch is left.
	 */
	private static int entries(ArrayList[] lists) {
		int n = 0;
		for (ArrayList l : lists) {
			n += l.size();
		}
		return n;
	}

	@Test
	public void nyFeedFillsTheGroupsByKeyAndReplacesTheLastFetch() throws Exception {
		TubeStatusViewer a = TubeStatusViewerTest.startNy();
		String body = "<H T=\"2024-05-01T13:05:00Z\"/><I L=\"R\" A=\"Severe Delays\" B=\"Ferry &lt;b&gt;link&lt;/b&gt;\"/>"
				+ "<I L=\"N\" A=\"Minor Delays\" B=\"x\"/><M id=\"5\" type=\"text\" repeat=\"false\">Hi</M><A>NONE</A><B>http://127.0.0.1/ad</B>";
		// The first fetch uses a prefixed namespace: every < becomes <s:, then each <s:/ goes back
		// to </s:, so <A>NONE</A> turns into <s:A>NONE</s:A>. The extra X line appears only in
		// this fetch.
		a.parseStatus(feed("<s:S xmlns:s=\"urn:s\">" + body.replace("<", "<s:").replace("<s:/", "</s:") + "<s:I L=\"X\" A=\"Suspended\" B=\"y\"/></s:S>"));
		a.parseStatus(feed("<S>" + body + "</S>"));
		a.showStatus(null);

		// Two entries, not three: the plain second fetch replaced the first and dropped X.
		assertEquals(2, entries(TubeStatusViewerNY.lineStatuses));
		// R is the Staten Island Railway (the last group), N the N/Q/R group.
		assertEquals("Severe Delays", status(TubeStatusViewerNY.lineStatuses[10], 0));
		assertEquals("Minor Delays", status(TubeStatusViewerNY.lineStatuses[7], 0));
		assertEquals("Hi", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A NONE gives adType -1, and B sets the ad URL.
		assertEquals(-1, AdManager.getInstance().adType);
		assertEquals("http://127.0.0.1/ad", AdManager.getInstance().adUrl);
		// The feed time is shown in the device's zone.
		assertEquals("Status @ 09:05", ((TextView) a.findViewById(R.id.asAtText)).getText().toString());
		// The escaped details decode to HTML, and the shown text drops the tags.
		assertEquals("Ferry link", TubeStatusViewerTest.tapAndReadDetails((ExpandableListView) a.findViewById(R.id.tubeStatusList), 10));
	}

	@Test
	public void worstStatusLeadsAndEmptyDetailsMeanGoodService() throws Exception {
		TubeStatusViewer a = TubeStatusViewerTest.startNy();
		a.parseStatus(feed("<S><I L=\"A\" A=\"Good Service\" B=\"\"/><I L=\"A\" A=\"Minor Delays\" B=\"m\"/>"
				+ "<I L=\"A\" A=\"Suspended\" B=\"s\"/><I L=\"A\" A=\"Reduced Service\" B=\"r\"/>"
				+ "<I L=\"G\" A=\"Part Closure\"/><I L=\"G\" A=\"Good Service\" B=\"g\"/>"
				+ "<I L=\"7\" A=\"Severe Delays\" B=\"d\"/><I L=\"7\" A=\"Shuttle Buses\" B=\"b\"/></S>"));
		a.showStatus(null);

		// Group 3 holds the four A entries, worst first.
		ArrayList ace = TubeStatusViewerNY.lineStatuses[3];
		assertEquals("Suspended", status(ace, 0));
		assertEquals("Reduced Service", status(ace, 1));
		assertEquals("Minor Delays", status(ace, 2));
		assertEquals("Good Service", status(ace, 3));
		// A status the ranks don't know sorts ahead of the ranked ones.
		assertEquals("Shuttle Buses", status(TubeStatusViewerNY.lineStatuses[2], 0));

		ExpandableListView list = a.findViewById(R.id.tubeStatusList);
		assertEquals("Suspended", TubeStatusViewerTest.statusText(list, 3));
		// The G's worst entry has no details, so the row shows good service without the icon.
		assertEquals("Part Closure", status(TubeStatusViewerNY.lineStatuses[5], 0));
		// The status row text comes from the details, not from the worst entry's own status.
		assertEquals("Good Service", TubeStatusViewerTest.statusText(list, 5));
		assertEquals(View.GONE, TubeStatusViewerTest.groupRow(list, 5).findViewById(R.id.alertButton).getVisibility());
	}

	@Test
	public void londonFeedFillsTheLinesByLetterAndReplacesTheLastFetch() throws Exception {
		TubeStatusViewerLJP a = TubeStatusViewerTest.startLjp();
		String body = "<H T=\"2024-05-01T13:05:00Z\"/><I L=\"H\" A=\"Part Closure\" B=\"Works\"/>"
				+ "<I L=\"W\" A=\"Planned Closure\" B=\"Sunday\"/><M id=\"6\" type=\"res\" repeat=\"true\"/>";
		// parseStatusFeed is static and takes the screen. As in the New York test, the first
		// fetch's Q line must be gone after the second fetch.
		TubeStatusViewerLJP.parseStatusFeed(a, feed("<S>" + body + "<I L=\"Q\" A=\"Suspended\" B=\"q\"/></S>"));
		TubeStatusViewerLJP.parseStatusFeed(a, feed("<S>" + body + "</S>"));

		assertEquals(2, entries(TubeStatusViewerLJP.lineStatuses));
		assertEquals("Part Closure", status(TubeStatusViewerLJP.lineStatuses[5], 0));
		assertEquals("Planned Closure", status(TubeStatusViewerLJP.lineStatuses[12], 0));
		// The raw time string is kept as sent, while updateTime formats it in the pinned zone.
		assertEquals("2024-05-01T13:05:00Z", a.updateTimeString);
		assertEquals("09:05", a.updateTime.format("%H:%M"));
	}
}
