/*
 * Drives the saved-journey list and the one-itinerary screen under Robolectric, on top of the
 * planner tests' fixture. setUp plans two journeys, Chambers St to South Ferry and back, so the
 * list starts with exactly two rows. closeDatabase releases the database and cancels the planners'
 * location waits after each test. The checks go through the screens' own clicks and menu items,
 * then read back the started intents, the laid-out rows and the database. The itinerary check
 * edits the Notes and Legs tables directly before opening the viewer, so the rows it reads come
 * from those edits.
 */
package eu.evteza.busscoutny;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** My journeys (JourneyListViewer) and one itinerary's legs (ItineraryViewer), over journeys planned through the planner. */
@RunWith(RobolectricTestRunner.class)
public class JourneyListViewerTest {

	/**
	 * A plain instance of the planner tests whose setUp and closeDatabase are called by hand, so
	 * both classes share one fixture: the same stop ids in chambers and southFerry and the same
	 * list of opened planners.
	 */
	JourneyPlanViewerTest planner = new JourneyPlanViewerTest();
	JourneyPlanViewer there, back;

	@org.junit.After
	public void closeDatabase() {
		planner.closeDatabase();
	}

	@Before
	public void setUp() throws Exception {
		planner.setUp();
		// Each planned() call waits for its fetch to finish, so both journeys and their
		// itineraries are saved before any test body runs.
		there = JourneyPlanViewerTest.planned(JourneyPlanViewerTest.open(new Intent("ACTION_NEW")), planner.chambers, planner.southFerry);
		back = JourneyPlanViewerTest.planned(JourneyPlanViewerTest.open(new Intent("ACTION_NEW")), planner.southFerry, planner.chambers);
	}

	@Test
	public void savedJourneysAreListedAndOpenInThePlanner() {
		JourneyListViewer v = Robolectric.setupActivity(JourneyListViewer.class);
		ListView lv = JourneyPlanViewerTest.list(v, android.R.id.list);
		assertEquals(2, lv.getCount());
		// The list order is not fixed here, so the outbound row is found by its item id; if row 0
		// is not there.journeyId, row 1 must be, as the count is 2.
		int row = lv.getItemIdAtPosition(0) == there.journeyId ? 0 : 1;
		assertEquals("CHAMBERS ST/CHURCH ST", JourneyPlanViewerTest.text(lv.getChildAt(row), R.id.fromDesc1));
		assertEquals("SOUTH FERRY/STOP A", JourneyPlanViewerTest.text(lv.getChildAt(row), R.id.toDesc1));
		assertTrue(JourneyPlanViewerTest.text(lv.getChildAt(row), R.id.deptime).startsWith(v.getString(R.string.text_to_depart)));
		// The id passed is the journey id, which the viewer must put into the started intent's
		// JOURNEY_ID extra.
		lv.performItemClick(lv.getChildAt(row), row, lv.getItemIdAtPosition(row));
		Intent open = shadowOf(v).getNextStartedActivity();
		assertEquals(JourneyPlanViewer.class.getName(), open.getComponent().getClassName());
		assertEquals("ACTION_NEW", open.getAction());
		assertEquals(there.journeyId, open.getLongExtra("eu.evteza.JOURNEY_ID", -1));
	}

	@Test
	public void deleteSeveralClearNewAndMap() {
		JourneyListViewer v = Robolectric.setupActivity(JourneyListViewer.class);
		v.onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		ListView choices = d.getListView();
		// Only the first choice is ticked; a row view fresh from the dialog's adapter is passed as
		// the clicked view.
		choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so anything the positive button posted has run before the list is
		// read again.
		ShadowLooper.idleMainLooper();
		ListView lv = JourneyPlanViewerTest.list(v, android.R.id.list);
		assertEquals(1, lv.getCount());
		// Whichever journey is still listed, the other is the deleted one, and its itineraries now
		// read back as null.
		assertNull(StopDatabase.getItineraries(lv.getItemIdAtPosition(0) == there.journeyId ? back.journeyId : there.journeyId));
		v.onOptionsItemSelected(new RoboMenuItem(R.id.menu_clear));
		// Clear removes the remaining journey too, leaving an empty list.
		assertEquals(0, JourneyPlanViewerTest.list(v, android.R.id.list).getCount());
		v.onOptionsItemSelected(new RoboMenuItem(R.id.menu_new));
		assertEquals("ACTION_NEW", shadowOf(v).getNextStartedActivity().getAction());
		v.onOptionsItemSelected(new RoboMenuItem(R.id.menu_launch_map));
		Intent map = shadowOf(v).getNextStartedActivity();
		assertEquals(MapManager.class.getName(), map.getComponent().getClassName());
		assertEquals("ACTION_STOPS", map.getAction());
	}

	@Test
	public void itineraryShowsLegNotesAndAWalkHasNoDepartures() {
		// Index 1 is the plan that walks to the M15 first, whose legs are walk, bus, walk.
		Journey walkAndBus = (Journey) there.itineraries.get(1);
		StopDatabase.db.execSQL("INSERT INTO Notes(Nid,Ntx) VALUES(901,'Board at the front')");
		// Every leg of that itinerary, walks included, now carries note 901, but only the bus
		// row's note is checked.
		StopDatabase.db.execSQL("UPDATE Legs SET Note=901 WHERE ItinId=?", new Object[] { walkAndBus.journeyId });
		ItineraryViewer v = Robolectric.buildActivity(ItineraryViewer.class,
				new Intent().putExtra("eu.evteza.ITINERARY", walkAndBus.journeyId)).setup().get();
		ListView lv = JourneyPlanViewerTest.list(v, android.R.id.list);
		// One row per leg in order, so row 0 is the first walk and row 1 is the bus.
		assertEquals(3, lv.getCount());
		// The bus row's text comes from the mot_texta_bus format with the line, 12, the boarding
		// stop and the end stop; changing any of them or the format breaks this equality.
		assertEquals(v.getString(R.string.mot_texta_bus, "M15 to SOUTH FERRY", 12, "PEARL ST/BROAD ST", "SOUTH FERRY"),
				JourneyPlanViewerTest.text(lv.getChildAt(1), R.id.planItemDescription));
		// A walk has no departures (a ride's stop opens them: JourneyPlanViewerTest).
		lv.performItemClick(lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
		// The refusal is a toast; no activity is started for a walk.
		assertEquals(v.getString(R.string.text_departures_not_available), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals("Board at the front", JourneyPlanViewerTest.text(lv.getChildAt(1), R.id.notes));
		assertEquals(android.view.View.VISIBLE, lv.getChildAt(1).findViewById(R.id.notes).getVisibility());
		// Deleting the notes clears them from the shown legs.
		v.onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete_notes));
		// The list is measured and laid out again so its rows are rebuilt from the refreshed legs
		// before the note's visibility is read.
		lv = JourneyPlanViewerTest.list(v, android.R.id.list);
		assertEquals(android.view.View.GONE, lv.getChildAt(1).findViewById(R.id.notes).getVisibility());
	}
}
