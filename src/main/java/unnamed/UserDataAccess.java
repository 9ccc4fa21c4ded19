/*
 * Reads and prepares user-related data through a lazily created singleton bound to the application
 * context. getLocalUserInfo rebuilds the signed-in user from the session preferences file,
 * clearCouponSyncFlag drops a stored sync marker, and getLicense builds a query URL for the
 * license endpoint.
 */
package unnamed;

import android.content.Context;

import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.pmh.model.viewmodel.UserInfoModel;
import com.rallefen.pmh.model.viewmodel.UserViewModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserDataAccess {
	private static UserDataAccess sInstance;
	private Context context;

	private UserDataAccess() {
		context = PDWApplicationBase.appContext;
	}

	public static UserDataAccess getInstance() {
		if (sInstance == null) {
			sInstance = new UserDataAccess();
		}
		return sInstance;
	}

	/**
	 * 获取本地登录用户数据
	 */
	public UserViewModel getLocalUserInfo() {

		// Both objects come from the same session file by class; a missing one is replaced with an
		// empty model, so neither the result nor its UserInfo is null.
		UserViewModel user = (UserViewModel) PreferenceUtil.getObject(context,
				"com.rallefen.system.sessionstates", UserViewModel.class);
		if (user == null)
			user = new UserViewModel();

		user.UserInfo = (UserInfoModel) PreferenceUtil.getObject(context,
				"com.rallefen.system.sessionstates", UserInfoModel.class);
		if (user.UserInfo == null)
			user.UserInfo = new UserInfoModel();

		LogUtil.logDebug("UserDataAccess", "getLocalUserInfo--user:" + user);
		return user;
	}

	public void clearCouponSyncFlag() {
		SystemItemService.getInstance().removeSystemItem(
				"KEY_HAS_SYNC_MY_COUPON");
	}
	
	/**
	 * 获取授权码的服务api地址
	 */
	public String getLicense() {
		String baseUrl = ServerApiUrls.getApiUrl("user/getlisence");
		// 构造初始化参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("AppSign", "PMH"));
		// Only builds the URL with the AppSign parameter; no request is sent here.
		return HttpClientUtil.buildQueryUrl(baseUrl, params);
	}
}
