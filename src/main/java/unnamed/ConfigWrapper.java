/*
 * Adapts a ServerConfig to the ApiConfig interface by forwarding every getter to the wrapped
 * settings object; only setApiUrl writes back into it.
 */
package unnamed;

public class ConfigWrapper implements ApiConfig {
	/**
	 * Held by reference: subclasses pass their static ServerConfig, so all instances of one
	 * subclass read and write the same object.
	 */
	private ServerConfig settings;

	public ConfigWrapper(ServerConfig settings) {
		this.settings = settings;
	}

	@Override
	public String getBaseUrl() {
		return settings.getApiUrl();
	}

	@Override
	public String getStatUrl() {
		return settings.getStatUrl();
	}

	@Override
	public boolean isSecure() {
		return settings.isSecure();
	}

	@Override
	public boolean isDebug() {
		return settings.isDebug();
	}

	@Override
	public String getEnvName() {
		return settings.getEnvName();
	}

	@Override
	public boolean isDebugLogEnabled() {
		return settings.isDebugLogEnabled();
	}

	@Override
	public String getTrackingId() {
		return settings.getTrackingId();
	}

	@Override
	public boolean isCrashReportEnabled() {
		return settings.isCrashReportEnabled();
	}

	@Override
	public boolean isAutoUpdateEnabled() {
		return settings.isAutoUpdateEnabled();
	}

	@Override
	public int getApiType() {
		return settings.getApiType();
	}

	/**
	 * Mutates the shared settings, so the new URL is seen by every wrapper built on the same
	 * ServerConfig.
	 */
	public void setApiUrl(String baseUrl) {
		settings.setApiUrl(baseUrl);
	}
}
