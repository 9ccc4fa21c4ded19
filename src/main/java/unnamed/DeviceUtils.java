package unnamed;

import android.content.Context;
import android.os.Environment;

import com.rallefen.framework.app.PDWApplicationBase;

import java.io.File;

/**
 * 应用目录
 */
public class DeviceUtils {

	/**
	 * 图片缓存目录
	 */
	public static File getImageCacheDir(Context context) {
		if (FileUtil.isExternalStorageAvailable()) {
			return new File(Environment.getExternalStorageDirectory(), AppVersion.getString("image_dir"));
		}
		return context.getCacheDir();
	}

	/**
	 * SharedPreferences目录
	 */
	public static File getPreferencesDir() {
		return new File(PDWApplicationBase.appContext.getApplicationInfo().dataDir, "shared_prefs");
	}

	/**
	 * 临时目录
	 */
	public static File getTempDir() {
		return new File(PDWApplicationBase.appContext.getCacheDir(), "temp");
	}
}
