/*
 * Calls pieces of DeparturesListViewer directly: parseDepartures on hand-written feed XML,
 * refreshDisplay on a parsed rail board, and the static GroupKeyComparator constants on Departure
 * objects built by dep. The parse test reads the viewer's fields (fetchedDepartures, incidents,
 * activityHooks, now, truncated) right after the call, with no fetch running. Times are
 * android.text.format.Time values compared through toMillis, so two times count as equal when they
 * name the same instant.
 */
package eu.evteza.busscoutny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.format.Time;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.xml.sax.InputSource;

/** The rules the departures board rests on: the feed parse and the sort orders. */
@RunWith(RobolectricTestRunner.class)
public class DepartureRulesTest {

	/**
	 * One test inserts a stop, so the shared database is released after every test.
	 */
	@After
	public void closeDatabase() {
		StopDatabase.releaseInstance();
	}

	/**
	 * Parses an RFC 3339 timestamp; callers compare the result only through toMillis, so the zone
	 * the Time ends up holding does not matter.
	 */
	static Time time(String rfc3339) {
		Time t = new Time();
		t.parse3339(rfc3339);
		return t;
	}

	/**
	 * Sets only service, destination, platform and the two times; other fields keep their
	 * defaults. A null time string leaves that time null instead of being parsed.
	 */
	static Departure dep(String service, String destination, String platform, String sched, String exp) {
		Departure d = new Departure();
		d.service = service;
		d.destination = destination;
		d.platform = platform;
		d.scheduledTime = sched == null ? null : time(sched);
		d.expectedTime = exp == null ? null : time(exp);
		return d;
	}

	@Test
	public void feedIsParsedIntoDeparturesIncidentsAndMessages() {
		// get() without setup() only constructs the activity, so no lifecycle method runs and no
		// fetch starts; parseDepartures works on the bare object.
		DeparturesListViewer viewer = Robolectric.buildActivity(DeparturesListViewer.class).get();
		String feed = "<board><T>2024-05-01T10:15:00Z</T>"
				+ "<V><V1>73</V1><V2>Arriva</V2><V3>Stoke Newington</V3><V4>2024-05-01T10:20:00Z</V4>"
				+ "<V5>2024-05-01T10:22:00Z</V5><V6>1234</V6><V7>C1</V7><V8>LIVE</V8><JS>1</JS></V>"
				+ "<V><V1>38</V1><V2>Go</V2><V3>Victoria</V3><V4>2024-05-01T10:25:00Z</V4><V7>X2</V7><JS>-1</JS></V>"
				+ "<I L=\"S\" A=\"Lift closed\" B=\"No step-free access\"/>"
				+ "<M id=\"7\" type=\"text\" repeat=\"user\">Hello</M><A>NONE</A></board>";
		viewer.parseDepartures(new InputSource(new StringReader(feed)));

		assertEquals(2, viewer.fetchedDepartures.size());
		Departure first = (Departure) viewer.fetchedDepartures.get(0);
		assertEquals("73", first.service);
		assertEquals("Arriva", first.operator);
		assertEquals("Stoke Newington", first.destination);
		// Compared as milliseconds, so both sides are the same instant whatever zone each Time
		// holds.
		assertEquals(time("2024-05-01T10:20:00Z").toMillis(false), first.scheduledTime.toMillis(false));
		assertEquals(time("2024-05-01T10:22:00Z").toMillis(false), first.expectedTime.toMillis(false));
		assertEquals("1234", first.operatorCode);
		assertEquals("C1", first.platform);
		assertEquals("LIVE", first.statusText);
		assertEquals(1, first.status);
		Departure second = (Departure) viewer.fetchedDepartures.get(1);
		assertNull("no <V5> means no live estimate", second.expectedTime);
		assertEquals(-1, second.status);
		// the board time is the feed's own clock
		assertEquals(time("2024-05-01T10:15:00Z").toMillis(false), viewer.now.toMillis(false));
		assertEquals(1, viewer.incidents.size());
		assertEquals("Lift closed", ((LineStatus) viewer.incidents.get(0)).status);
		assertEquals("Hello", ((InfoMessage) viewer.activityHooks.get(0)).content);
		assertTrue("a feed without <Q/> is truncated", viewer.truncated);

		viewer.parseDepartures(new InputSource(new StringReader("<board><T>2024-05-01T10:16:00Z</T><Q/></board>")));
		assertTrue("each parse starts from empty lists", viewer.fetchedDepartures.isEmpty() && viewer.incidents.isEmpty());
		assertFalse(viewer.truncated);
	}

	@Test
	public void railRowsShowPlatformOperatorAndLateness() {
		backend.BackendServer.ensureStarted();
		// Runs AsyncTasks inline on the calling thread, so the board's background work finishes
		// within setup.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		StopDatabase.getInstance(RuntimeEnvironment.getApplication());
		// The returned row id is passed as the STOP_ID extra, which the viewer uses to find the
		// stop.
		int id = StopDatabase.insertStop("910GLNDNBDG", "London Bridge", "Tooley Street", 0, 0, "X", "GRLS", "", null, null, false);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeparturesListViewer.class).putExtra("eu.evteza.STOP_ID", id);
		DeparturesListViewer a = Robolectric.buildActivity(DeparturesListViewer.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		// Replaces the board fetched in setup with a known one. The clock is 10:00, a Brighton
		// train is due 10:10 and expected 10:17:30 on C4, and a Horsham train is due 10:05 on X12
		// with no estimate.
		a.parseDepartures(new InputSource(new StringReader("<b><T>2024-05-01T10:00:00Z</T>"
				+ "<V><V1>SN</V1><V2>Southern</V2><V3>Brighton</V3><V4>2024-05-01T10:10:00Z</V4><V5>2024-05-01T10:17:30Z</V5><V7>C4</V7><JS>2</JS></V>"
				+ "<V><V1>SN</V1><V2>Southern</V2><V3>Horsham</V3><V4>2024-05-01T10:05:00Z</V4><V7>X12</V7><JS>-1</JS></V><Q/></b>")));
		a.refreshDisplay(null);
		ListView list = (ListView) a.findViewById(R.id.departures_listview);
		// Position 1 is Brighton, because the flat rail list puts Horsham (10:05) before it
		// (10:10). Its lateness is 10:17:30 minus 10:10:00, 7.5 minutes, shown as 7, and platform
		// C4 is shown as Pl. 4.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Pl. 4", ((TextView) row.findViewById(R.id.departure_platform)).getText().toString());
		assertEquals(" - Southern", ((TextView) row.findViewById(R.id.departure_operator)).getText().toString());
		assertEquals("7 m late", ((TextView) row.findViewById(R.id.departure_comment)).getText().toString());
		// Horsham has no V5, so there is no estimate to set against the timetable and the comment
		// reads No Report.
		assertEquals("No Report", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.departure_comment)).getText().toString());
		// grouped by platform, the group says when the next train leaves
		a.railSortIndex = 3;
		a.refreshDisplay(null);
		ExpandableListView groups = (ExpandableListView) a.findViewById(R.id.departures_exp_listview);
		assertEquals(2, groups.getExpandableListAdapter().getGroupCount());
		View group = groups.getExpandableListAdapter().getGroupView(0, false, null, groups);
		assertEquals("Platform 4", ((TextView) group.findViewById(R.id.departure_service_txt)).getText().toString());
		assertEquals("next in 17 min", ((TextView) group.findViewById(R.id.departure_group_next)).getText().toString());
	}

	@Test
	public void departuresAtTheSameTimeCompareEqual() {
		// Equal departures have to compare 0 both ways for every comparator; TimSort behind
		// Collections.sort can throw when a comparator breaks this.
		Departure a = dep("73", "Victoria", "C1", "2024-05-01T10:20:00Z", "2024-05-01T10:22:00Z");
		Departure b = dep("73", "Victoria", "C1", "2024-05-01T10:20:00Z", "2024-05-01T10:22:00Z");
		GroupKeyComparator[] all = { DeparturesListViewer.MODE_SORT_IMPL, DeparturesListViewer.MODE_TRACK_SORT_IMPL,
				DeparturesListViewer.MODE_SCHED_SORT_IMPL, DeparturesListViewer.MODE_FEST_SORT_IMPL,
				DeparturesListViewer.MODE_DEST_NOFEST_IMPL, DeparturesListViewer.MODE_SORT_LINE_IMPL };
		for (GroupKeyComparator c : all) {
			assertEquals(c.getClass().getSimpleName(), 0, c.compare(a, b));
			assertEquals(c.getClass().getSimpleName(), 0, c.compare(b, a));
		}
		Departure later = dep("73", "Victoria", "C1", "2024-05-01T10:21:00Z", "2024-05-01T10:23:00Z");
		for (GroupKeyComparator c : all) {
			// Swapping the arguments has to flip the sign, as the Comparator contract requires.
			assertEquals(-Integer.signum(c.compare(later, a)), Integer.signum(c.compare(a, later)));
		}
	}

	@Test
	public void linesSortBeforeTimesAndKeepTheirGroup() {
		List<Departure> board = new ArrayList<>();
		// Feed order is Victoria 10:05, Central 10:09, victoria 10:02, Central 10:01. The two
		// spellings of Victoria check that grouping ignores case.
		board.add(dep("Victoria", "Brixton", "", "2024-05-01T10:05:00Z", null));
		board.add(dep("Central", "Epping", "", "2024-05-01T10:09:00Z", null));
		board.add(dep("victoria", "Walthamstow", "", "2024-05-01T10:02:00Z", null));
		board.add(dep("Central", "Ealing", "", "2024-05-01T10:01:00Z", null));
		// the subway board: by line, ignoring case, feed order within a line
		Collections.sort(board, DeparturesListViewer.MODE_SORT_LINE_IMPL);
		// Central sorts before Victoria. Collections.sort is stable, so Epping (fed second) stays
		// ahead of Ealing (fed fourth) even though Ealing leaves earlier.
		assertEquals("Epping", board.get(0).destination);
		assertEquals("Ealing", board.get(1).destination);
		// Brixton and Walthamstow share one group although their lines differ in case.
		assertTrue(DeparturesListViewer.MODE_SORT_LINE_IMPL.isSameGroup(board.get(2), board.get(3)));
		// the grouped bus board: by line, then by scheduled time
		Collections.sort(board, DeparturesListViewer.MODE_DEST_NOFEST_IMPL);
		// Within each line the order is now by scheduled time: Ealing 10:01, Epping 10:09,
		// Walthamstow 10:02, Brixton 10:05. Walthamstow lands at index 2 only if Victoria and
		// victoria count as one line; a case-sensitive order would put Brixton there.
		assertEquals("Ealing", board.get(0).destination);
		assertEquals("Walthamstow", board.get(2).destination);
		// The group label for platform C4 drops the letter, as the row text Pl. 4 does.
		assertEquals("Platform 4", DeparturesListViewer.MODE_FEST_SORT_IMPL.getLabel(dep("x", "y", "C4", null, null)));
	}
}
