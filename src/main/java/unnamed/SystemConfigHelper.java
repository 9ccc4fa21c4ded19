/*
 * Stores the selected API configuration in the "com.rallefen.system.config" preferences file and
 * rebuilds it from there. saveSystemConfig writes the base URL, debug flag, mode, stat URL,
 * tracking flag and app version name, and applies the debug flag to LogUtil at once;
 * loadSystemConfig reads these keys back, except the version name, into an OtherApiConfig wrapped
 * in a new ApiConfigSelector.
 */
package unnamed;

import android.content.pm.PackageManager;

import com.rallefen.pmh.library.PMHApplication;

/**
 * 系统配置助手类
 */
public class SystemConfigHelper {
	/**
	 * <p>
	 * 保存ConfigScheme
	 * </p>
	 * @param apiConfigInfo
	 */
	public static void saveSystemConfig(ApiConfigSelector apiConfigInfo){
		// loadSystemConfig reads back the same keys from the same "com.rallefen.system.config" file, so
		// a key renamed here must be renamed there too.
		PreferenceUtil.saveValue(PMHApplication.getInstance(), "com.rallefen.system.config", ConfigKeys.apiRootUrl, apiConfigInfo.getBaseUrl());
		
		// The same isDebug value is copied into LogUtil.verboseEnabled at the end, so logging
		// changes without a reload.
		PreferenceUtil.saveValue(PMHApplication.getInstance(), "com.rallefen.system.config", ConfigKeys.systemConfigDebugLogEnable, apiConfigInfo.isDebug());
		
		// The mode is stored under the statusOkValue key and read back with getInt.
		PreferenceUtil.saveValue(PMHApplication.getInstance(), "com.rallefen.system.config", ConfigKeys.statusOkValue, apiConfigInfo.getMode());

		PreferenceUtil.saveValue(PMHApplication.getInstance(), "com.rallefen.system.config", ConfigKeys.logUrl, apiConfigInfo.getStatUrl());
		
		PreferenceUtil.saveValue(PMHApplication.getInstance(), "com.rallefen.system.config", ConfigKeys.systemConfigUrlAddVersionName, apiConfigInfo.isTracking());
		
		String versionName = "";
		try {
			// If the version lookup throws, a warning is logged and the initial value is saved
			// instead.
			versionName = AppVersion.getVersionName();
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.logWarnThrowable("SYSTEMCONFIG_LOG_URL", e);
		}
		
		PreferenceUtil.saveValue(PMHApplication.getInstance(), "com.rallefen.system.config", ConfigKeys.systemConfigVersionName, versionName);
		
		// apply config to log
		LogUtil.verboseEnabled = apiConfigInfo.isDebug();
		
	}
	
	/**
	 * <p>
	 * 读取ConfigScheme
	 * </p>
	 * @return ConfigScheme
	 */
	public static ApiConfigSelector loadSystemConfig() {
		OtherApiConfig apiConfigInfo = new OtherApiConfig();

		apiConfigInfo.setApiUrl(PreferenceUtil.getString(PMHApplication.getInstance(),
				"com.rallefen.system.config", ConfigKeys.apiRootUrl));
		apiConfigInfo.setStatUrl(PreferenceUtil.getString(PMHApplication.getInstance(),
				"com.rallefen.system.config", ConfigKeys.logUrl));

		// Each key feeds the setter named here: the debug log key goes to setSecure, statusOkValue
		// to setApiType and the UrlAddVersionName key to setDebugLog.
		apiConfigInfo.setSecure(PreferenceUtil.getBoolean(PMHApplication.getInstance(), "com.rallefen.system.config",
				ConfigKeys.systemConfigDebugLogEnable));
		apiConfigInfo.setApiType(PreferenceUtil.getInt(PMHApplication.getInstance(), "com.rallefen.system.config",
				ConfigKeys.statusOkValue));
		apiConfigInfo.setDebugLog(PreferenceUtil.getBoolean(PMHApplication.getInstance(), "com.rallefen.system.config",
				ConfigKeys.systemConfigUrlAddVersionName));
		
		ApiConfigSelector selectItem = new ApiConfigSelector(apiConfigInfo);
		return selectItem;
	}
}
