package eu.evteza.busscoutny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Report a problem: the form is sent to the backend off the main thread, and optionally by e-mail. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackDialogTest {

	@After
	public void closeDatabase() {
		StopDatabase.releaseInstance();
	}

	Activity activity;
	File log;

	@Before
	public void setUp() throws Exception {
		backend.BackendServer.ensureStarted();
		log = File.createTempFile("feedback", ".log");
		log.delete();
		System.setProperty("backend.feedbackLog", log.getPath());
		activity = Robolectric.setupActivity(Activity.class);
	}

	@Test
	public void aReportReachesTheBackendAndCanBeRepeatedByEmail() throws Exception {
		FeedbackDialog d = new FeedbackDialog(activity, "Rue Émile", "490000077");
		d.show();
		((Spinner) d.findViewById(R.id.reportType)).setSelection(2);
		((EditText) d.findViewById(R.id.service)).setText("7");
		((EditText) d.findViewById(R.id.detail)).setText("The bus did not stop");
		((CheckBox) d.findViewById(R.id.repeatAsEmail)).setChecked(true);
		d.findViewById(R.id.submitButton).performClick();
		assertFalse(d.isShowing());
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Details: The bus did not stop"));

		for (long end = System.currentTimeMillis() + 20000; ShadowToast.getTextOfLatestToast() == null
				&& System.currentTimeMillis() < end; Thread.sleep(20)) ShadowLooper.idleMainLooper();
		assertEquals(activity.getString(R.string.message_report_logged), ShadowToast.getTextOfLatestToast());
		String line = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertTrue(line, line.trim().endsWith("android_id\t2\tRue Émile\t7\tThe bus did not stop"));
	}

	@Test
	public void cancelSendsNothing() {
		FeedbackDialog d = new FeedbackDialog(activity, "", "490000077");
		d.show();
		d.findViewById(R.id.cancelButton).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(d.isShowing());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(log.exists());
	}
}
