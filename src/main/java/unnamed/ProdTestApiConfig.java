/*
 * Supplies the test environment's settings from one static ServerConfig, filled once at class
 * initialisation and shared by every instance through ConfigWrapper.
 */
package unnamed;

import com.rallefen.pmh.R;
import com.rallefen.pmh.library.PMHApplication;

public class ProdTestApiConfig extends ConfigWrapper {
	private static ServerConfig settings = new ServerConfig();

	static {
		settings.setEnvName("测试");  // 中文
		settings.setApiUrl("http://test.api.service-b.example/");
		settings.setStatUrl("http://test.stat.service-b.example/");
		settings.setSecure(true);
		settings.setDebug(true);
		settings.setApiType(1);
		settings.setDebugLog(true);
		// Reads the test tracking id from the application resources, which must be reachable when
		// the class first loads.
		settings.setTrackingId(PMHApplication.getInstance().getResources().getString(R.string.google_trackingId_test));
		settings.setCrashReport(true);
		settings.setAutoUpdate(true);
	}

	public ProdTestApiConfig() {
		super(settings);
	}

}
