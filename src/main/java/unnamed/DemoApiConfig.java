/*
 * Supplies the demo environment's server settings, held in one static ServerConfig that is filled
 * at class initialisation and shared by every instance through ConfigWrapper.
 */
package unnamed;

import com.rallefen.pmh.R;
import com.rallefen.pmh.library.PMHApplication;

public class DemoApiConfig extends ConfigWrapper{
	private static ServerConfig settings = new ServerConfig();

	static {
		settings.setEnvName("demo");
		settings.setApiUrl("http://demoapi.service-a.example/");
		settings.setStatUrl("http://demostat.service-a.example/");
		settings.setSecure(true);
		settings.setDebug(true);
		settings.setApiType(1);
		settings.setDebugLog(true);
		// Needs the application instance when the class first loads, since the tracking id comes
		// from its resources.
		settings.setTrackingId(PMHApplication.getInstance().getResources().getString(R.string.google_trackingId_test));
		settings.setCrashReport(true);
		settings.setAutoUpdate(true);
	}

	public DemoApiConfig() {
		super(settings);
	}
}
