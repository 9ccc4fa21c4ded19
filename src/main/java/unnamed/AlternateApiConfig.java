/*
 * Supplies one fixed server configuration: a static ServerConfig is filled once when the class
 * initialises, and every instance wraps that same object through ConfigWrapper.
 */
package unnamed;

import com.rallefen.pmh.R;
import com.rallefen.pmh.library.PMHApplication;

public class AlternateApiConfig extends ConfigWrapper {
	private static ServerConfig settings = new ServerConfig();

	static {
		settings.setEnvName("示例应用");
		settings.setApiUrl("http://api.service-a.example/");
		settings.setStatUrl("http://stat.service-a.example/");
		settings.setSecure(true);
		settings.setDebug(true);
		settings.setApiType(1);
		settings.setDebugLog(true);
		// Reads the test tracking id from app resources, so the application instance must exist
		// before this class is first used.
		settings.setTrackingId(PMHApplication.getInstance().getResources().getString(R.string.google_trackingId_test));
		settings.setCrashReport(true);
		settings.setAutoUpdate(true);
	}

	public AlternateApiConfig() {
		super(settings);
	}
}
