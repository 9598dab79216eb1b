/*
 * Drives the app's launch chain with Robolectric activity controllers and never runs the screens
 * that get started. AppEntryPoint reads the launchChoice preference and starts its first screen
 * for a result. MapManager forwards its intent to TransportLocator and keeps a count of active
 * instances, and TubeMapActivity forwards its intent to MapManager. The assertions read each
 * started intent from the starting activity's shadow. MapManager.activeCount and
 * TransportLocator.stackPointer are static and outlive a test, so the tests that rely on them zero
 * them first.
 */
package eu.evteza.busscoutny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The app's start: AppEntryPoint picks the first screen from the settings, MapManager hands on to the map. */
@RunWith(RobolectricTestRunner.class)
public class AppEntryPointTest {

	/**
	 * Runs after every test, passed or failed, so the StopDatabase instance is released even when
	 * an assertion throws.
	 */
	@After
	public void closeDatabase() {
		StopDatabase.releaseInstance();
	}

	/**
	 * Launches AppEntryPoint with the given action and returns the first intent it started for a
	 * result. A null choice writes nothing, so the entry point sees whatever the preferences
	 * already hold. commit writes synchronously, so onCreate already sees a stored value.
	 */
	static ShadowActivity.IntentForResult launch(String action, String launchChoice) {
		if (launchChoice != null)
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString("launchChoice", launchChoice).commit();
		Intent intent = new Intent(action).setClass(RuntimeEnvironment.getApplication(), AppEntryPoint.class);
		// setup takes the activity through create, start and resume, so anything it starts in
		// those steps is already queued on its shadow.
		AppEntryPoint a = Robolectric.buildActivity(AppEntryPoint.class, intent).setup().get();
		return shadowOf(a).getNextStartedActivityForResult();
	}

	@Test
	public void launcherOpensTheScreenTheStartSettingNames() {
		ShadowActivity.IntentForResult started = launch(Intent.ACTION_MAIN, null);
		assertEquals(MapManager.class.getName(), started.intent.getComponent().getClassName());
		assertEquals("ACTION_STOPS", started.intent.getAction());
		assertEquals(0, started.requestCode);

		// The preference holds a string that the entry point reads as a number. Each value picks
		// one first screen, and "1" gives the same map screen as no value at all.
		assertEquals(JourneyPlanViewer.class.getName(), launch(Intent.ACTION_MAIN, "2").intent.getComponent().getClassName());
		assertEquals(JourneyListViewer.class.getName(), launch(Intent.ACTION_MAIN, "3").intent.getComponent().getClassName());
		started = launch(Intent.ACTION_MAIN, "1");
		assertEquals(MapManager.class.getName(), started.intent.getComponent().getClassName());
		assertEquals("ACTION_STOPS", started.intent.getAction());
		// A value that is not a number keeps the default.
		assertEquals("ACTION_STOPS", launch(Intent.ACTION_MAIN, "x").intent.getAction());
	}

	@Test
	public void theFirstScreenReturningEndsTheApp() {
		AppEntryPoint a = Robolectric.buildActivity(AppEntryPoint.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		// Delivers RESULT_OK for the intent the entry point started, as if the first screen had
		// returned; the entry point then has to finish.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void mapManagerStartsTheMapAndPassesAReturnBack() {
		// Both values are static and would otherwise carry over from an earlier test.
		MapManager.activeCount = 0;
		TransportLocator.stackPointer = 0;
		// The int extra checks that MapManager passes the caller's extras on to TransportLocator
		// unchanged.
		Intent in = new Intent("ACTION_STOPS").setClass(RuntimeEnvironment.getApplication(), MapManager.class).putExtra("x", 7);
		MapManager m = Robolectric.buildActivity(MapManager.class, in).setup().get();
		Intent next = shadowOf(m).getNextStartedActivity();
		assertEquals(TransportLocator.class.getName(), next.getComponent().getClassName());
		assertEquals("ACTION_STOPS", next.getAction());
		assertEquals(7, next.getIntExtra("x", 0));
		assertEquals(1, MapManager.activeCount);

		// A return launch leaves the count as it was, hands its intent back and closes.
		Intent back = new Intent("ACTION_MAP_RETURN").setClass(RuntimeEnvironment.getApplication(), MapManager.class);
		MapManager r = Robolectric.buildActivity(MapManager.class, back).setup().get();
		assertTrue(r.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
		assertEquals(0, MapManager.activeCount);
		assertFalse(m.isFinishing());
	}

	@Test
	public void whenTheMapReturnsMapManagerPopsOrRestartsTheApp() {
		MapManager.activeCount = 0;
		TransportLocator.stackPointer = 0;
		ActivityController<MapManager> c = Robolectric.buildActivity(MapManager.class,
				new Intent("ACTION_STOPS").setClass(RuntimeEnvironment.getApplication(), MapManager.class)).setup();
		// Takes the intent started during setup off the queue, so the reads after each resume see
		// only what that resume started.
		shadowOf(c.get()).getNextStartedActivity();
		// With stackPointer at 1, a pause and resume (the map coming back to MapManager) makes it
		// start an ACTION_POP intent.
		TransportLocator.stackPointer = 1;
		c.pause().resume();
		assertEquals("ACTION_POP", shadowOf(c.get()).getNextStartedActivity().getAction());
		// At 0 it restarts AppEntryPoint with FLAG_ACTIVITY_CLEAR_TOP, which clears the activities
		// above it in the task, and then finishes itself.
		TransportLocator.stackPointer = 0;
		c.pause().resume();
		Intent restart = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(AppEntryPoint.class.getName(), restart.getComponent().getClassName());
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(c.get().isFinishing());
		assertEquals(0, MapManager.activeCount);
	}

	@Test
	public void tubeMapHandsItsIntentToTheMapOnceThenCloses() {
		// The service extra is a string under the key eu.evteza.SERVICE and has to arrive at
		// MapManager as the same string.
		Intent in = new Intent("ACTION_TUBE").setClass(RuntimeEnvironment.getApplication(), TubeMapActivity.class)
				.putExtra("eu.evteza.SERVICE", "7");
		ActivityController<TubeMapActivity> c = Robolectric.buildActivity(TubeMapActivity.class, in).setup();
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(MapManager.class.getName(), next.getComponent().getClassName());
		assertEquals("ACTION_TUBE", next.getAction());
		assertEquals("7", next.getStringExtra("eu.evteza.SERVICE"));
		// TubeMapActivity stays open after starting MapManager and finishes only when it is
		// resumed again, once the map has returned to it.
		assertFalse(c.get().isFinishing());
		c.pause().resume();
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void reEnteringTheAppStartsAFreshEntryPoint() {
		ActivityController<AppEntryPoint> c = Robolectric.buildActivity(AppEntryPoint.class, new Intent(Intent.ACTION_MAIN)).setup();
		shadowOf(c.get()).getNextStartedActivity();
		// A second MAIN intent to the running entry point makes it finish and start a fresh
		// AppEntryPoint.
		c.newIntent(new Intent(Intent.ACTION_MAIN));
		assertTrue(c.get().isFinishing());
		assertEquals(AppEntryPoint.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
	}
}
