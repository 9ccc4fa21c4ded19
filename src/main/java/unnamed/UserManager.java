/*
 * Reads and updates the locally stored user. getCurrentUser and getUserId read from
 * UserDataAccess, the login flag lives in SettingsManager, and saveUserInfo merges a server reply
 * into the stored user before setting that flag. All members are static, so the class keeps no
 * state of its own.
 */
package unnamed;

import com.rallefen.framework.app.PDWApplicationBase;
import com.google.gson.reflect.TypeToken;
import com.rallefen.pmh.model.viewmodel.UserInfoModel;
import com.rallefen.pmh.model.viewmodel.UserViewModel;
import com.rallefen.pmh.model.viewmodel.WeiboInfoModel;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.json.JSONException;

/**
 * 用户管理器
 *
 */
public class UserManager {
	public static String getUserId() {
		UserViewModel userViewModel = getCurrentUser();
		// Returns an empty string rather than null when there is no stored user.
		String userId = userViewModel!=null && userViewModel.UserInfo!=null ? userViewModel.UserInfo.UserId :"";
		return userId;
	}
	
	public static UserViewModel getCurrentUser() {
		UserViewModel userViewModel = UserDataAccess.getInstance().getLocalUserInfo();
		// A stored user without UserInfo counts as no user, so callers see null in both cases.
		userViewModel = userViewModel!=null && userViewModel.UserInfo!=null ? userViewModel :null;
		return userViewModel;
	}

    public static boolean isLoggedIn() {
        return SettingsManager.getInstance().isLoggedIn();
    }

    public static void setLoggedIn(boolean isLoggedIn) {
        SettingsManager.getInstance().setLoggedIn(isLoggedIn);
    }

    public static int getLoginStatus() {
        return SettingsManager.getInstance().getLoginStatus();
    }

    /**
     * Stricter than getCurrentUser: the stored UserInfo must also carry a non-empty UserId.
     */
    public static boolean hasUser(){
        UserViewModel userViewModel = UserDataAccess.getInstance().getLocalUserInfo();
        return userViewModel!=null && userViewModel.UserInfo!=null  && !StringUtils.isEmpty(userViewModel.UserInfo.UserId);
    }


   public static void clearSessionStates(){
        // Wipes the whole preference store named for session states in the application context.
        PreferenceUtil.clear(PDWApplicationBase.appContext, "com.rallefen.system.sessionstates");
    }
	
	public static void saveUserInfo(String userPwd, String realName, int sex, String phone, ServerResponse result) throws JSONException, MessageException {
		UserViewModel curView = new UserViewModel();
		// UserInfo and WeiboList are decoded separately from the reply's data, and a reply without
		// UserInfo leaves it null.
		curView.UserInfo = (UserInfoModel) result.getDataObject("UserInfo", new TypeToken<UserInfoModel>(){}.getType());
		curView.WeiboList = (List<WeiboInfoModel>) result.getDataObject("WeiboList", new TypeToken<List<WeiboInfoModel>>(){}.getType());
		if(null!=curView.UserInfo){
			curView.UserInfo.LoginStatus = 1;
		}
		UserViewModel localView = UserDataAccess.getInstance().getLocalUserInfo();
		// When a stored user is present, only name, sex and mobile change on that stored record.
		// The reply's mobile wins over phone when it is not empty; for example, an empty reply
		// mobile keeps the phone argument.
		if( localView!=null && localView.UserInfo != null && !StringUtils.isEmpty(localView.UserInfo.UserId)){
			localView.UserInfo.RealName =  realName;
			localView.RealName =  realName;
			localView.Sex = sex;
			localView.UserInfo.Sex = sex;
			localView.UserInfo.Mobile = curView.UserInfo != null && !StringUtils.isEmpty(curView.UserInfo.Mobile) ? curView.UserInfo.Mobile : phone;

            UserSessionStore.saveLocalUserInfo(localView);
			
			// The text fetched for the API host is stored as the SessionID session state.
			String sessionId = HttpClientUtil.fetchText(getApiHost());
			UserSessionStore.saveSessionState("SessionID", sessionId);
		}else{
			// With no UserInfo in the reply there is no user to save, and the guest stays logged out.
			if (null == curView.UserInfo) {
				return;
			}
			// Otherwise the reply becomes the stored user: the password is attached, the old
			// record is cleared first, and LoginType is set to 0.
			curView.UserInfo.UserPWD = userPwd;
            UserSessionStore.clearUserInfo();

			curView.LoginType = 0;

            UserSessionStore.saveLocalUserInfo(curView);

			LogUtil.logDebug("UserMgr", "保存用户登录信息 ： " + curView.toString());
			
		}

        // Reached on every path except the early return, so the flag is set only when a user was
        // saved or updated.
        setLoggedIn(true);
	}


	public static String getApiHost(){
		// Fallback host, returned when the base URL cannot be parsed; in that case the exception
		// is logged first.
		String apiHost = "api.service.example";
        try {
            URL url = new URL(ServerApiUrls.getBaseUrl());
            apiHost = url.getHost();
        } catch (MalformedURLException e) {
            LogUtil.logException("UserMgr", e);
        }
		return apiHost;
	}
}
