/*
 * Checks InfoMessage's shouldShow and show for the repeat values user, true and false on a bare
 * activity. The stop database instance is released before and after each test so no earlier state
 * carries over.
 */
package eu.evteza.busscoutny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Messages from the feeds: shown every time, once, or until the user says never again. */
@RunWith(RobolectricTestRunner.class)
public class InfoMessageTest {
	Activity activity;

	@Before
	public void setUp() {
		StopDatabase.releaseInstance();
		activity = Robolectric.setupActivity(Activity.class);
	}

	@After
	public void closeDatabase() {
		StopDatabase.releaseInstance();
	}

	/**
	 * Content is set after construction and may be null, as for the res type below.
	 */
	static InfoMessage message(String id, String type, String repeat, String content) {
		InfoMessage m = new InfoMessage(id, type, repeat);
		m.content = content;
		return m;
	}

	@Test
	public void aMessageIsShownWithOkAndForUserModeNeverShowAgain() {
		InfoMessage m = message("31", "text", "user", "Line 7 is closed this weekend");
		// With repeat user, shouldShow stays true even after showing. Only "Never show again" ends
		// it, and then a new message with the same id 31 is not shown either.
		assertTrue(m.shouldShow(activity));
		m.show(activity);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Line 7 is closed this weekend", shadowOf(d).getMessage().toString());
		assertEquals("Never show again", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// Still shown next time until the user opts out.
		assertTrue(m.shouldShow(activity));
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(d.isShowing());
		assertFalse(message("31", "text", "user", "again").shouldShow(activity));
	}

	@Test
	public void repeatSaysHowOftenAMessageIsShown() {
		// With repeat true, shouldShow is true on every call. The negative button is hidden, and
		// with type res and no content the shown text is the id.
		InfoMessage always = message("32", "res", "true", null);
		assertTrue(always.shouldShow(activity));
		assertTrue(always.shouldShow(activity));
		always.show(activity);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("32", shadowOf(d).getMessage().toString());
		assertEquals(View.GONE, d.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(d.isShowing());

		InfoMessage once = message("33", "text", "false", "x");
		// With repeat false, the second shouldShow call is already false, without any show(); the
		// other id 34 is still shown.
		assertTrue(once.shouldShow(activity));
		assertFalse(once.shouldShow(activity));
		assertTrue(message("34", "text", "false", "y").shouldShow(activity));
	}
}
