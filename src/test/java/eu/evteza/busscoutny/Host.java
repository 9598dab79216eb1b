/*
 * Every change of front activity goes through one resumed slot: the old activity is paused and
 * stopped before the next is restarted or built and resumed, all through the ActivityController
 * kept for each activity. start() and back() act, then call settle(), which repeats until a pass
 * changes nothing.
 */
package eu.evteza.busscoutny;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, which Robolectric does not play (it keeps no activity stack): for the start example and the
 * tests. It keeps the tasks, starts what the app starts as the manifest's launch modes say (a running
 * single-instance or singleTop activity gets the intent in onNewIntent; a single-instance activity has a task of
 * its own, and what it starts goes to the app's task), hands results back, and on Back resumes the activity that
 * Android would resume.
 */
final class Host {
	/**
	 * Each task lists its activities bottom to top, and front() is the last activity of the last
	 * task.
	 */
	private final List<List<Activity>> tasks = new ArrayList<List<Activity>>(); // the front task last
	/**
	 * An activity leaves this map when it is destroyed, which finished() uses to tell whether a
	 * caller is still alive.
	 */
	private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<Activity, ActivityController<? extends Activity>>();
	/**
	 * The caller is null and the request code -1 for launcher starts.
	 */
	private final Map<Activity, Object[]> callers = new HashMap<Activity, Object[]>(); // {caller, request code}
	/**
	 * At most one activity; null between sending one to the back and resuming the next.
	 */
	private Activity resumed;

	Host() {
		// Android makes the manifest's content providers on the main thread when the app starts.
		Robolectric.setupContentProvider(LocationSearchProvider.class, RuntimeEnvironment.getApplication().getString(R.string.search_authority));
	}

	/** Starts an activity as the launcher does, then what it starts in turn; returns the activity in front. */
	Activity start(Intent intent) {
		// A launcher start has no caller and request code -1, so no result is ever handed back
		// from it.
		deliver(intent, null, -1);
		settle();
		return front();
	}

	/** The activity in front, or null when the app has closed. */
	Activity front() {
		return tasks.isEmpty() ? null : last(last(tasks));
	}

	/** Presses Back on the activity in front. */
	Activity back() {
		front().onBackPressed();
		settle();
		return front();
	}

	/** Runs what the main thread has posted, then starts, finishes and resumes what the app asked for. */
	Activity settle() {
		// Each step can cause more work: a resumed activity may start another, which may finish at
		// once.
		for (boolean changed = true; changed; ) {
			ShadowLooper.idleMainLooper();
			changed = false;
			// Each recorded start is delivered with the current front activity as its caller.
			for (IntentForResult next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null; changed = true) {
				deliver(next.intent, front(), next.requestCode);
			}
			// Walks copies because finished() removes from both the task and the task list.
			for (List<Activity> task : new ArrayList<List<Activity>>(tasks)) {
				for (Activity a : new ArrayList<Activity>(task)) {
					if (a.isFinishing()) {
						finished(task, a);
						changed = true;
					}
				}
			}
			// The front changed, for instance after a finish: the old activity is stopped, and the
			// new front is restarted from stopped and resumed.
			if (front() != null && front() != resumed) {
				toBack();
				resumed = front();
				controllers.get(resumed).restart().resume();
				changed = true;
			}
		}
		return front();
	}

	private void deliver(Intent intent, Activity caller, int requestCode) {
		Class<? extends Activity> type;
		int mode;
		try {
			// An intent without a component, or naming a class that cannot be loaded, ends here in
			// an IllegalStateException.
			type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		List<Activity> task = null;
		// A running task whose root is this type gets the intent; otherwise a new task is made
		// below.
		if (mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE) {
			for (List<Activity> t : tasks) {
				if (type.isInstance(t.get(0))) {
					newIntent(t, t.get(0), intent);
					return;
				}
			}
		} else {
			// The caller's task; the app's task when the caller has a task of its own (single instance) or is the launcher.
			for (List<Activity> t : tasks) {
				// Takes the first task that is not single-instance, replaced by any task
				// containing the caller. Example: with tasks [app, S] and the caller in
				// single-instance S, task stays app.
				if (!singleInstance(t) && (task == null || t.contains(caller))) task = t;
			}
			Activity top = task == null ? null : last(task);
			if (top != null && top.getClass() == type && !top.isFinishing() && mode == ActivityInfo.LAUNCH_SINGLE_TOP) {
				newIntent(task, top, intent);
				return;
			}
		}
		// Whether new or found, the task is moved to the front.
		if (task == null) task = new ArrayList<Activity>();
		tasks.remove(task);
		tasks.add(task);
		toBack();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
		task.add(controller.get());
		controllers.put(controller.get(), controller);
		callers.put(controller.get(), new Object[] { caller, requestCode });
		// Set before setup() so settle() treats this activity as already resumed.
		resumed = controller.get();
		controller.setup();
	}

	private void newIntent(List<Activity> task, Activity target, Intent intent) {
		tasks.remove(task);
		tasks.add(task);
		// A target that is not resumed is stopped and is restarted; a resumed one is paused first,
		// as before any onNewIntent.
		if (target != resumed) {
			toBack();
			controllers.get(target).restart();
		} else {
			controllers.get(target).pause();
		}
		resumed = target;
		controllers.get(target).newIntent(intent).resume();
	}

	private void finished(List<Activity> task, Activity a) {
		task.remove(a);
		if (task.isEmpty()) tasks.remove(task);
		ActivityController<? extends Activity> controller = controllers.remove(a);
		// Only the resumed activity needs pausing and stopping; toBack() has already stopped the
		// others.
		if (a == resumed) {
			controller.pause().stop();
			resumed = null;
		}
		controller.destroy();
		Object[] caller = callers.remove(a);
		// Results go back only for a request code of 0 or more and a caller not yet destroyed;
		// onActivityResult is protected, so it is called by reflection.
		if (caller[0] != null && (Integer) caller[1] >= 0 && controllers.containsKey(caller[0])) {
			ReflectionHelpers.callInstanceMethod(Activity.class, caller[0], "onActivityResult", ClassParameter.from(int.class, caller[1]),
					ClassParameter.from(int.class, shadowOf(a).getResultCode()), ClassParameter.from(Intent.class, shadowOf(a).getResultIntent()));
		}
	}

	private void toBack() {
		if (resumed != null && controllers.containsKey(resumed)) controllers.get(resumed).pause().stop();
		resumed = null;
	}

	/**
	 * A task counts as single-instance by the launch mode of its root activity.
	 */
	private static boolean singleInstance(List<Activity> task) {
		try {
			return task.get(0).getPackageManager().getActivityInfo(task.get(0).getComponentName(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static <T> T last(List<T> list) {
		return list.get(list.size() - 1);
	}
}
