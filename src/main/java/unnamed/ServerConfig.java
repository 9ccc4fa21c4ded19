/*
 * A plain mutable holder for one environment's settings. Each field is written through its setter
 * and read back through its getter, with no checks and no links between fields.
 */
package unnamed;

/**
 * The settings of one server environment: API and statistics addresses and the switches that go
 * with them.
 */
public class ServerConfig {
	/**
	 * The strings stay null until they are set.
	 */
	private String envName;
	private String apiUrl;
	private String statUrl;
	/**
	 * All five switches start false until they are set.
	 */
	private boolean secure;
	private boolean debug;
	/**
	 * This flag is set with setDebugLog and read with isDebugLogEnabled. It is kept apart from
	 * debug.
	 */
	private boolean debugLog;
	private boolean crashReport;
	private boolean autoUpdate;
	/**
	 * Unset, this is 0, Java's int default. The code here gives no meaning to its values.
	 */
	private int apiType;
	private String trackingId;

	public String getEnvName() {
		return envName;
	}

	public void setEnvName(String envName) {
		this.envName = envName;
	}

	public String getApiUrl() {
		return apiUrl;
	}

	public void setApiUrl(String apiUrl) {
		this.apiUrl = apiUrl;
	}

	public String getStatUrl() {
		return statUrl;
	}

	public void setStatUrl(String statUrl) {
		this.statUrl = statUrl;
	}

	public boolean isSecure() {
		return secure;
	}

	public void setSecure(boolean secure) {
		this.secure = secure;
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public boolean isDebugLogEnabled() {
		return debugLog;
	}

	public void setDebugLog(boolean debugLog) {
		this.debugLog = debugLog;
	}

	public boolean isCrashReportEnabled() {
		return crashReport;
	}

	public void setCrashReport(boolean crashReport) {
		this.crashReport = crashReport;
	}

	public boolean isAutoUpdateEnabled() {
		return autoUpdate;
	}

	public void setAutoUpdate(boolean autoUpdate) {
		this.autoUpdate = autoUpdate;
	}

	public int getApiType() {
		return apiType;
	}

	public void setApiType(int apiType) {
		this.apiType = apiType;
	}

	public String getTrackingId() {
		return trackingId;
	}

	public void setTrackingId(String trackingId) {
		this.trackingId = trackingId;
	}
}
