/*
 * Gives callers one no-argument hook to run once a report has succeeded.
 */
package unnamed;

/**
 * 日志上报成功回调
 */
public interface ReportCallback {
	void onReportSuccess();
}
