/*
 * Supplies the IDC environment's settings from one static ServerConfig, filled once at class
 * initialisation and shared by every instance through ConfigWrapper.
 */
package unnamed;

import com.rallefen.pmh.R;
import com.rallefen.pmh.library.PMHApplication;

public class IdcApiConfig extends ConfigWrapper {
	private static ServerConfig settings = new ServerConfig();

	static {
		settings.setEnvName("IDC");  // 英文
		settings.setApiUrl("http://api.service-b.example/");
		settings.setStatUrl("http://stat.service-b.example/");
		settings.setSecure(false);
		settings.setDebug(false);
		settings.setApiType(1);
		settings.setDebugLog(true);
		// Uses the IDC tracking id resource, read from the application instance when the class
		// first loads.
		settings.setTrackingId(PMHApplication.getInstance().getResources().getString(R.string.google_trackingId_idc));
		settings.setCrashReport(true);
		settings.setAutoUpdate(true);
	}

	public IdcApiConfig() {
		super(settings);
	}

}
