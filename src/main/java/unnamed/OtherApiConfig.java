/*
 * Holds a configurable environment whose URLs start empty; its setters write into the one static
 * ServerConfig, so every instance sees the latest values.
 */
package unnamed;

import com.rallefen.pmh.R;
import com.rallefen.pmh.library.PMHApplication;

public class OtherApiConfig extends ConfigWrapper{
	private static ServerConfig settings = new ServerConfig();

	static {
		settings.setEnvName("其他");
		// Both URLs stay empty until setApiUrl and setStatUrl are called, so callers must set them
		// before any request.
		settings.setApiUrl("");
		settings.setStatUrl("");
		settings.setSecure(true);
		settings.setDebug(true);
		settings.setApiType(1);
		settings.setDebugLog(false);
		settings.setTrackingId(PMHApplication.getInstance().getResources().getString(R.string.google_trackingId_test));
		settings.setCrashReport(true);
		settings.setAutoUpdate(true);
	}

	public OtherApiConfig() {
		super(settings);
	}

	@Override
	public void setApiUrl(String baseUrl) {
		// Writes to the same static object the base class wraps, so the change is visible through
		// every getter.
		settings.setApiUrl(baseUrl);
	}

	public void setSecure(boolean isSecure){
		settings.setSecure(isSecure);
	}

	public void setDebugLog(boolean enable) {
		settings.setDebugLog(enable);
	}

	public void setStatUrl(String statUrl){
		settings.setStatUrl(statUrl);
	}

	public void setApiType(int apiType) {
		settings.setApiType(apiType);
	}
}
