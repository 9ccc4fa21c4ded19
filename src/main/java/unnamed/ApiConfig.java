package unnamed;

/**
 * One server environment as the settings screens and AppSettings read it.
 */
public interface ApiConfig {
	String getBaseUrl();

	String getStatUrl();

	boolean isSecure();

	boolean isDebug();

	String getEnvName();

	boolean isDebugLogEnabled();

	String getTrackingId();

	boolean isCrashReportEnabled();

	boolean isAutoUpdateEnabled();

	int getApiType();
}
