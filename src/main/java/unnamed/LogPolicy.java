/*
 * Stores an integer log policy in the setting preferences under LogPolicy, accepting only 0 to 4
 * and defaulting to 1 when none was saved.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class LogPolicy {

	public static void setPolicy(Context context, int policy) {
		// setPolicy and savePolicy both check the range, so out-of-range values are logged and
		// never written.
		if (policy >= 0 && policy <= 4) {
			savePolicy(context, policy);
		}else {
			LogUtil.logErrorWithToast("LogPolicy", "策略不正确", false);
		}
	}
	
	
	public static void savePolicy(Context context, int policy) {
		if (policy >= 0 && policy <= 4) {
		   SharedPreferences sharedPreferences = AgentUtils.getSettingSharedPreferences(context);    
		   Editor configEditor = sharedPreferences.edit().putInt("LogPolicy", policy);
		   configEditor.commit();
		}else {
			LogUtil.logErrorWithToast("LogPolicy", "策略不正确", false);
		}
	}
	
	public static int getPolicy(Context context) {
		SharedPreferences sharedPreferences = AgentUtils.getSettingSharedPreferences(context);    
		return sharedPreferences.getInt("LogPolicy", 1);
	}
	
}
