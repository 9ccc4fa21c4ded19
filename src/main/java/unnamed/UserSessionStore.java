/*
 * Keeps the logged-in user in local storage. The user and its UserInfo go to the
 * com.rallefen.system.sessionstates preferences, the mobile number to its own preferences file,
 * and the user id to the system item store. saveSessionState adds single keys to the same session
 * file, and clearOrderName empties a separate order_name file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.framework.business.model.SystemItem;
import com.rallefen.pmh.library.PMHApplication;
import com.rallefen.pmh.model.viewmodel.UserViewModel;

/**
 * 将用户相关信息保存到本地
 */
public class UserSessionStore {

	/**
	 * 清除用户登录信息
	 */
	public static void clearUserInfo() {
		// Logging out removes the stored UserId and the whole session-state file; the mobile
		// number in com.rallefen.system.mobile is kept.
		SystemItemService.getInstance().removeSystemItem("UserId");
		PreferenceUtil.clear(PDWApplicationBase.getInstance(), "com.rallefen.system.sessionstates");
	}

	public static void clearOrderName() {
		PreferenceUtil.clear(PDWApplicationBase.getInstance(), "com.rallefen.system.order_name");
	}

	/**
	 * 保存用户信息到shareprefernces中
	 * 
	 * @param user
	 */
	public static boolean saveLocalUserInfo(UserViewModel user) {
		// Returns true only for a non-null user saved without an exception; an exception after the
		// first save returns false, but the earlier writes remain.
		boolean bFlag = false;
		if (user != null) {
			LogUtil.logDebug("UserDb", "saveLocalUserInfo---user:" + user.toString());
			try {

				PreferenceUtil.saveObject(PMHApplication.getContext(), "com.rallefen.system.sessionstates", user);
				
				if (user.UserInfo != null) {
					PreferenceUtil.saveObject(PMHApplication.getContext(), "com.rallefen.system.sessionstates", user.UserInfo);
					if (!StringUtils.isEmpty(user.UserInfo.Mobile))
					{
						// commit writes synchronously, so the mobile number is stored before the
						// UserId item is saved.
						SharedPreferences preferences = PMHApplication.getContext().getSharedPreferences("com.rallefen.system.mobile", 
								Context.MODE_PRIVATE);
						SharedPreferences.Editor editor =  preferences.edit();
						editor.putString("com.rallefen.system.mobile", user.UserInfo.Mobile);
						editor.commit();
					}
					if (!StringUtils.isEmpty(user.UserInfo.UserId))
					{
						SystemItem systemItem = new SystemItem();
						systemItem.ItemKey = "UserId";
						systemItem.ItemValue = user.UserInfo.UserId;
						SystemItemService.getInstance().saveSystemItem(systemItem);
					}			
				}
				
				bFlag = true;
			} catch (Exception ex) {
				LogUtil.logWarnThrowable("UserDb", ex);
			}
		}
		return bFlag;
	}

	/**
	 * 保存会话状态
	 * 
	 * @param key
	 * @param state
	 */
	public static boolean saveSessionState(String key, Object state) {
		// Returns false when PreferenceUtil.saveValue throws, and the exception is logged.
		boolean bFlag = false;
		try {
			PreferenceUtil.saveValue(PDWApplicationBase.appContext, "com.rallefen.system.sessionstates", key,
					state);
			bFlag = true;
		} catch (Exception ex) {
			LogUtil.logWarnThrowable("UserDb", ex);
		}
		return bFlag;
	}
}
