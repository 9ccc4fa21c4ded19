package unnamed;

import android.content.Context;

/**
 * Each directory is deleted separately; none of the three steps depends on another, so their order
 * is free.
 */
public class CacheCleaner {
	/// <summary>
	/// 清除缓存
	/// </summary>
	public static void clearCache(Context context) {
		//clear image cache
		FileUtil.deleteDir(DeviceUtils.getImageCacheDir(context));
		
		//clear sharepreferecnes cache
		FileUtil.deleteDir(DeviceUtils.getPreferencesDir());
		
		//clear temp folder
		FileUtil.deleteDir(DeviceUtils.getTempDir());
		
	}

	/** Bytes held by the directories that clearCache deletes. */
	public static long getCacheSize(Context context) {
		return FileUtil.getDirSize(DeviceUtils.getImageCacheDir(context)) + FileUtil.getDirSize(DeviceUtils.getPreferencesDir())
				+ FileUtil.getDirSize(DeviceUtils.getTempDir());
	}
}
