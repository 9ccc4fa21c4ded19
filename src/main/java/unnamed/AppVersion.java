/*
 * Reads package and manifest details through the application context. The manifest meta-data is
 * loaded once into a static Bundle that every getter shares; version name and code are read from
 * the package info on each call, and the two running checks ask ActivityManager.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.rallefen.framework.app.PDWApplicationBase;

import java.util.List;

/**
 * The app's manifest meta-data, its package version and whether it is running.
 */
public class AppVersion {
	/**
	 * Stays null until the first lookup succeeds; a failed lookup is not cached, so the next call
	 * tries again.
	 */
	private static Bundle metaData;

	private static Bundle getMetaData() {
		if (metaData == null) {
			try {
				Context context = PDWApplicationBase.appContext;
				ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				// A manifest with no meta-data is cached as an empty Bundle, so it is not looked
				// up again.
				metaData = info.metaData != null ? info.metaData : new Bundle();
			} catch (PackageManager.NameNotFoundException e) {
				LogUtil.logWarnThrowable("AppVersion", e);
				return new Bundle();
			}
		}
		return metaData;
	}

	/**
	 * The meta-data value as text, whatever its type; null when absent.
	 */
	public static String getString(String key) {
		Object value = getMetaData().get(key);
		// String.valueOf turns any type into text, e.g. an integer 5 becomes "5".
		return value == null ? null : String.valueOf(value);
	}

	public static int getInt(String key) {
		// A missing key gives 0, the Bundle default; getConfigFloat likewise gives 0.0.
		return getMetaData().getInt(key);
	}

	public static float getConfigFloat(String key) {
		return getMetaData().getFloat(key);
	}

	public static Object getValue(String key) {
		return getMetaData().get(key);
	}

	/**
	 * The context is not used; the value comes from the channel meta-data key.
	 */
	public static String getChannel(Context context) {
		return getString("channel");
	}

	/**
	 * A value saved in the system config preferences, "" when absent.
	 */
	public static String getStoredVersion(String key) {
		return PreferenceUtil.getString(PDWApplicationBase.appContext, "com.rallefen.system.config", key);
	}

	public static String getVersionName() throws PackageManager.NameNotFoundException {
		Context context = PDWApplicationBase.appContext;
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}

	/**
	 * The version name, or null when it can't be read.
	 */
	public static String getVersionNameOrNull() {
		try {
			return getVersionName();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static int getVersionCode() throws PackageManager.NameNotFoundException {
		Context context = PDWApplicationBase.appContext;
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	}

	public static boolean isActive(Activity activity) {
		// Only checks isFinishing; an activity that is not finishing counts as active.
		return !activity.isFinishing();
	}

	/**
	 * Whether a task of this app exists.
	 */
	public static boolean isAppRunning(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks at no more than 100 running tasks and matches on the package of each task's base
		// activity.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
		if (tasks != null) {
			for (ActivityManager.RunningTaskInfo task : tasks) {
				if (task.baseActivity != null && context.getPackageName().equals(task.baseActivity.getPackageName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Whether this app's process is in the foreground.
	 */
	public static boolean isAppForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				// Matches the process named exactly like the package and answers from the first
				// match; no process of that name gives false.
				if (process.processName.equals(context.getPackageName())) {
					return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}
}
