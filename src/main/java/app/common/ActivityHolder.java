/*
 * Keeps every activity passed to add until it is passed to remove, and separately the activity
 * most recently given to register, which is the one on screen. exit first lets mainActivity close
 * its pages, then finishes a snapshot of the list plus mainActivity and the front activity, and
 * finally kills the process. Null entries and activities already finishing are skipped, so an
 * activity that appears twice in the snapshot is finished only once.
 */
package app.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import app.ui.BaseActivity;
import app.ui.MainActivity;

/**
 * Keeps the app's open activities and the one in front, and closes them all when the app exits.
 */
public final class ActivityHolder {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null and needs no
	 * locking.
	 */
	private static final ActivityHolder instance = new ActivityHolder();

	/** set by MainActivity when it is created */
	public static MainActivity mainActivity;

	private static BaseActivity front;

	private final List<Activity> activities = new ArrayList<Activity>();

	public static ActivityHolder getInstance() {
		return instance;
	}

	/** called from BaseActivity.onResume: remembers the activity in front */
	public static void register(BaseActivity activity) {
		front = activity;
	}

	public static BaseActivity getFront() {
		return front;
	}

	public void add(Activity activity) {
		activities.add(activity);
	}

	public void remove(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * Lets the main screen close its pages, finishes every known activity and ends the process.
	 */
	public void exit(int code) {
		if (mainActivity != null) {
			mainActivity.exit();
		}
		// The loop works on this copy, so a remove() call made while activities are being finished
		// changes only the held list and not the one being iterated.
		List<Activity> all = new ArrayList<Activity>(activities);
		all.add(mainActivity);
		all.add(front);
		activities.clear();
		for (Activity activity : all) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		// Nothing after this call runs, so any cleanup must happen before it.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
