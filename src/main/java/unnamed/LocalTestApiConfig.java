/*
 * Supplies the local test environment's settings from one static ServerConfig, filled once at
 * class initialisation and shared by every instance through ConfigWrapper.
 */
package unnamed;

import com.rallefen.pmh.R;
import com.rallefen.pmh.library.PMHApplication;

public class LocalTestApiConfig extends ConfigWrapper {
	private static ServerConfig settings = new ServerConfig();

	static {
		settings.setEnvName("测试");  // 中文
		settings.setApiUrl("http://192.168.6.75:100/V3.22/");
		settings.setStatUrl("http://test.stat.service-b.example/");
		settings.setSecure(true);
		settings.setDebug(true);
		settings.setApiType(1);
		// Debug logging is off here while debug mode stays on; each flag is read separately
		// through its own getter.
		settings.setDebugLog(false);
		settings.setTrackingId(PMHApplication.getInstance().getResources().getString(R.string.google_trackingId_test));
		settings.setCrashReport(true);
		settings.setAutoUpdate(true);
	}

	public LocalTestApiConfig() {
		super(settings);
	}
}
