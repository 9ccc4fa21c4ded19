/*
 * Persists the report policy and last configuration time in the settings SharedPreferences
 * returned by AgentUtils. The policy is an integer accepted only in the range 0 to 2; out-of-range
 * values are logged and not written.
 */
package unnamed;

import android.content.Context;

public class ReportPolicyStore {
	public static void setReportPolicy(Context paramContext, int paramInt) {
		if ((paramInt < 0) || (paramInt > 2)) {
			LogUtil.logErrorWithToast("ReportPolicy", "策略不正确", false);
			return;
		}
		saveReportPolicy(paramContext, paramInt);
	}

	public static void saveReportPolicy(Context paramContext, int paramInt) {
		// Checked again here because saveReportPolicy is public and can be called directly,
		// bypassing setReportPolicy.
		if ((paramInt < 0) || (paramInt > 2)) {
			LogUtil.logErrorWithToast("ReportPolicy", "策略不正确", false);
			return;
		}
		// commit() writes synchronously, so the value is on disk before this method returns.
		AgentUtils.getSettingSharedPreferences(paramContext).edit()
				.putInt("ReportPolicy", paramInt).commit();
	}

	public static void saveLastConfigTime(Context paramContext, String value) {
		AgentUtils.getSettingSharedPreferences(paramContext).edit()
				.putString("LastConfigTime", value).commit();
	}

	public static int getReportPolicy(Context ctx) {
		// Returns 0 when no policy has been saved yet.
		return AgentUtils.getSettingSharedPreferences(ctx).getInt(
				"ReportPolicy", 0);
	}

	public static String getLastConfigTime(Context ctx) {
		// Returns an empty string when no time has been saved.
		return AgentUtils.getSettingSharedPreferences(ctx).getString(
				"LastConfigTime", "");
	}
}
