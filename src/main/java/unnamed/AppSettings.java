package unnamed;

/**
 * The server environment the app uses. The saved settings cross names: isDebug is the debug-log
 * switch (the config's secure flag), isTracking adds the version to API URLs (the config's debug
 * log flag), getMode is the config's api type and isSecure the config's debug flag.
 */
public class AppSettings {
	private ApiConfig config;

	/**
	 * Keeps the given config; no preset is selected here.
	 */
	public AppSettings(ApiConfig config) {
		this.config = config;
	}

	public ApiConfig getConfigItem() {
		return config;
	}

	public void setConfig(ApiConfig config) {
		this.config = config;
	}

	/**
	 * Subclasses pick a preset config here.
	 */
	public void selectConfig() {
	}

	public void reload() {
		selectConfig();
	}

	public String getBaseUrl() {
		return config.getBaseUrl();
	}

	public String getStatUrl() {
		return config.getStatUrl();
	}

	public boolean isSecure() {
		return config.isDebug();
	}

	public boolean isDebug() {
		return config.isSecure();
	}

	public boolean isTracking() {
		return config.isDebugLogEnabled();
	}

	public int getMode() {
		return config.getApiType();
	}

	public boolean isEmailEnabled() {
		return config.isCrashReportEnabled();
	}
}
