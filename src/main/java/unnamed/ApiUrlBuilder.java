/*
 * Builds versioned API URLs by joining the base URL from the application settings, a "v" plus a
 * version, and the caller's path prefix. The version is the api_version config value when it is
 * positive, else the installed app's version name, else a fixed default.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.rallefen.framework.app.PDWApplicationBase;

public class ApiUrlBuilder {

	private static final String DEFAULT_VERSION = "3.14.1";

	public static String buildApiUrl(String prefix) {
		
		String version = DEFAULT_VERSION;
		float apiVersion = AppVersion.getConfigFloat("api_version");
		
		// Config floats print with a decimal point, so an api_version of 2 gives the version text
		// "2.0", and prefix "user" then yields base + "v2.0/user".
		if (apiVersion > 0) {
			version = new StringBuilder().append(apiVersion).toString();
		} else {
			try {
				version = new StringBuilder().append(AppVersion.getVersionName()).toString();
			} catch (PackageManager.NameNotFoundException e) {
				LogUtil.logException("ServerAPIConstant", e);
			}
		}
		
		String apiUrl = new StringBuilder().append(getConfigId()).append("v").append(version).append("/").append(prefix).toString();
		LogUtil.logDebug("ServerAPIConstant: ", apiUrl);
		return apiUrl;
	}

	private static String getConfigId() {		
		String configId = "";				
		
		AppSettings config = PDWApplicationBase.getInstance().getAppSettings();
		// With no settings object the base stays empty, so the URL starts directly with "v".
		if(config != null){
			configId = config.getBaseUrl();
		}
		
		SharedPreferences preferences = PDWApplicationBase.appContext.getSharedPreferences("com.rallefen.system.config", Context.MODE_PRIVATE);		
		String cachedVersionName = preferences.getString("system_config_version_name", "");
		
		String currentVersionName = "";
		try {
			currentVersionName = AppVersion.getVersionName();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}		
		
		if(("".equals(configId) || "".equals(cachedVersionName) || !currentVersionName.equals(cachedVersionName)) && config != null){
			configId = config.getBaseUrl();
		}
		
		return configId;
	}

}
