/*
 * Takes two optional system properties: launchChoice, stored as the start preference before
 * launch, and screenshot, the PNG path, which defaults to target/app-start.png. The order of steps
 * matters. The backend, the clock and the preference are set before the first activity is created.
 * About five seconds of alternating main-looper idling and real sleeping then pass. Only after
 * that does Host.settle give the activity to draw and report.
 */
package eu.evteza.busscoutny;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app with Robolectric as its host: the launcher's MAIN intent to AppEntryPoint, then each
 * activity the app starts in turn (Host). Prints the title of the screen in front and writes a PNG of it.
 * Not a test (surefire does not pick it up by name): run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Started before any activity exists that could send it a request.
		backend.BackendServer.ensureStarted();
		// A device's clock shows the real time; Robolectric's starts in 1970.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		String choice = System.getProperty("launchChoice");
		if (choice != null) {
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString("launchChoice", choice).commit();
		}
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), AppEntryPoint.class);
		Host host = new Host();
		host.start(intent);
		// 100 rounds of a 50 ms idle and a 50 ms sleep make about 5 s of simulated looper time and
		// about 5 s of wall time. This lets work on real threads finish and post back as well.
		for (int i = 0; i < 100; i++) {
			// Lets the screen's background tasks (database, backend requests) finish and post back.
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		Activity front = host.settle();
		View root = front.getWindow().getDecorView();
		// A view not yet laid out has width or height 0, and createBitmap rejects a zero size, so
		// each side is at least 1 pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		String file = System.getProperty("screenshot", "target/app-start.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("in front: " + front.getClass().getSimpleName() + " \"" + front.getTitle() + "\", screenshot " + file);
	}
}
