/*
 * Robolectric tests that drive TransportOptionsManager through its mode list. rows() fetches the
 * list and builds its row views, box() reads a row's check box, and tap() clicks a row. Each test
 * compares what the boxes show with the stored "jpOptions" bits and with transportModes, across a
 * back press, a redraw and a recreate.
 */
package eu.evteza.busscoutny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The planner's transport options: a tap toggles a mode, back saves them. */
@RunWith(RobolectricTestRunner.class)
public class TransportOptionsManagerTest {

	@After
	public void closeDatabase() {
		StopDatabase.releaseInstance();
	}

	static ListView rows(TransportOptionsManager m) {
		ListView list = m.findViewById(R.id.ptListView);
		// Robolectric lays out no children by itself, so without populateItems getChildAt would
		// find no rows to read or click.
		shadowOf(list).populateItems();
		return list;
	}

	static CheckBox box(ListView list, int i) {
		return list.getChildAt(i).findViewById(R.id.mode_check_box);
	}

	static void tap(ListView list, int i) {
		list.performItemClick(list.getChildAt(i), i, i);
	}

	@Test
	public void tappingAModeTogglesItAndBackSavesIt() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putInt("jpOptions", 2 | 8).commit();
		ActivityController<TransportOptionsManager> c = Robolectric.buildActivity(TransportOptionsManager.class, new Intent()).setup();
		ListView list = rows(c.get());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(c.get().getString(R.string.mot_name_uground), ((TextView) list.getChildAt(0).findViewById(R.id.mode_text)).getText().toString());
		assertTrue(box(list, 0).isChecked());
		assertFalse(box(list, 1).isChecked());

		// Row 1 maps to bit 4 and row 0 to bit 2. Checking row 1 turns 10 into 14, then clearing
		// row 0 gives 12, and bit 8 is left alone.
		tap(list, 1);
		tap(list, 0);
		assertTrue(box(list, 1).isChecked());
		assertFalse(box(list, 0).isChecked());
		// Nothing is saved before back is pressed.
		assertEquals(2 | 8, prefs.getInt("jpOptions", 0));
		c.get().onBackPressed();
		assertEquals(4 | 8, prefs.getInt("jpOptions", 0));
		// None of these keys was stored before the back press, so these values come from the
		// activity's own saving.
		assertEquals(1, prefs.getInt("maxWalkTime", -1));
		assertEquals(2, prefs.getInt("maxChanges", -1));
		assertEquals(1, prefs.getInt("walkSpeed", -1));
	}

	@Test
	public void aToggledRowRedrawsInItsNewState() {
		ActivityController<TransportOptionsManager> c = Robolectric.buildActivity(TransportOptionsManager.class, new Intent()).setup();
		ListView list = rows(c.get());
		tap(list, 1);
		// The row scrolls off screen and back: the list draws it again.
		((android.widget.BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		// Row 1 is read again from freshly built views, so its box has to follow the mode state,
		// not the view that was clicked.
		assertFalse(box(rows(c.get()), 1).isChecked());
		tap(list, 1);
		assertTrue(box(rows(c.get()), 1).isChecked());
		assertEquals(1023, c.get().transportModes);
	}

	@Test
	public void unsavedChoicesSurviveRotation() {
		ActivityController<TransportOptionsManager> c = Robolectric.buildActivity(TransportOptionsManager.class, new Intent()).setup();
		tap(rows(c.get()), 1);
		c.recreate();
		// 1023 & ~4 is 1019: the unsaved untick of row 1 comes through recreate() even though
		// nothing was written.
		assertEquals(1023 & ~4, c.get().transportModes);
		assertFalse(box(rows(c.get()), 1).isChecked());
		assertTrue(box(rows(c.get()), 0).isChecked());
	}
}
