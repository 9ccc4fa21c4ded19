/*
 * Keeps one process-wide list of activities that callers add and remove themselves, guarded by the
 * instance lock, so any of them can later be finished from one place.
 */
package unnamed;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity管理栈
 */
public class ActivityStack {

	private static ActivityStack instance;

	private final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}

	public synchronized void pushActivity(Activity activity) {
		activities.add(activity);
	}

	public synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 关闭除keep类以外的所有Activity
	 */
	public void finishAllExcept(Class<?> keep) {
		finishActivitiesExcept(new Class<?>[] { keep });
	}

	/**
	 * 关闭不属于keep中任何一类的所有Activity
	 */
	public void finishActivitiesExcept(Class<?>[] keep) {
		List<Activity> toFinish = new ArrayList<Activity>();
		synchronized (this) {
			for (Activity activity : activities) {
				boolean kept = false;
				for (Class<?> c : keep) {
					// Matches the exact class only; a subclass of a kept class is finished.
					if (activity.getClass().equals(c)) {
						kept = true;
					}
				}
				if (!kept) {
					toFinish.add(activity);
				}
			}
		}
		// Finishing runs on a copy after the lock is released, so list changes made meanwhile do
		// not disturb this loop.
		for (Activity activity : toFinish) {
			activity.finish();
		}
	}
}
