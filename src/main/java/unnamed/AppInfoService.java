/*
 * Sends app-level requests to the server (feedback, app list, single app info and version check),
 * each posting form parameters that include the stored mobile type and app sign. setCredentials
 * must run before any request, because checkCredentials throws when either value is null. The app
 * list and single app info responses are written to a local database through DbSession, and that
 * stored copy is read back when a request yields nothing. Feedback and version check results are
 * not stored.
 */
package unnamed;

import android.util.Pair;

import com.rallefen.framework.app.BottomTab;
import com.rallefen.framework.business.model.AppInfo;
import com.rallefen.framework.business.model.VersionInfo;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * app应用相关信息<br/>
 * 应用设置信息<br/>
 */
public class AppInfoService{
	/**
	 * Created lazily on the first getInstance call and shared by all callers afterwards.
	 */
	private static AppInfoService instance;
	/**
	 * Both credential fields stay null until setCredentials is called, and every request sends
	 * their current values.
	 */
	private String mobileType;
	private String appSign;

	private AppInfoService() {
		// 单例，防止实例化
	}
	
	public static AppInfoService getInstance(){
		// 单例
		if(null == instance){
			instance = new AppInfoService();
		}
		return instance;
	}
	
	
	//设置公共信息
	public void setCredentials(String mobileType,String appSign){
		this.mobileType = mobileType;
		this.appSign = appSign;
	}
	
	/**
	 * The messages mention init(), but in the code shown here the values are set by
	 * setCredentials.
	 */
	private void checkCredentials() throws MessageException {
		// 验证必要的操作条件
		if(null == mobileType) {
			throw new MessageException("please invoke init() to set mobiletype first.");
		}
		if(null == appSign) {
			throw new MessageException("please invoke init() to set appsign first.");
		}
	}


	/**
	 * 记录用户意见反馈信息<br/>
	 * @param terminalSign 终端唯一标识
	 * @param content 用户意见反馈内容
	 * @param cellPhone 联系方式，可为空
	 */
	public ServerResponse submitFeedback(String terminalSign, String content,
			String cellPhone) throws MessageException {
		// Passing a null URL makes the overload below use the default Sys/RecordFeedback endpoint.
		return submitFeedback(null, terminalSign, content, cellPhone);
	}

	/**
	 * 记录用户意见反馈信息<br/>
	 * @param apiUrlPrms        自定义请求URL，为空时使用默认地址
	 * @param terminalSign 终端唯一标识
	 * @param content 用户意见反馈内容
	 * @param contactInfo 联系方式，可为空
	 */
	public ServerResponse submitFeedback(String apiUrlPrms,String terminalSign, String content,
			String contactInfo) throws MessageException {
		ServerResponse response = null;

		checkCredentials();

		String url = null;
		// A null or zero-length custom URL falls back to the built default, so "" behaves the same
		// as null.
		if(null == apiUrlPrms || apiUrlPrms.length() < 1) {
			url = ApiUrlBuilder.buildApiUrl("Sys/RecordFeedback");
		} else 
			url = apiUrlPrms;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("TerminalSign", terminalSign));
		params.add(new BasicNameValuePair("MobileType", mobileType));
		// ContactInfo is left out of the form entirely when it is null or empty, rather than being
		// sent blank.
		if (contactInfo != null && !"".equals(contactInfo) ){
			params.add(new BasicNameValuePair("ContactInfo", contactInfo));
		}
		params.add(new BasicNameValuePair("Content", content));
		params.add(new BasicNameValuePair("AppSign", appSign));
		try {
			// Any request failure is logged and swallowed, so callers receive null for failures
			// and must check for it.
			response = HttpClientUtil.requestWithParams(url, null, params);
		} catch (Exception e) {
			LogUtil.logWarnThrowable("AppInfoService", e);
		}

		return response;

	}
	
	/**
	 * 获取应用列表信息，请求失败时加载本地缓存
	 * @return
	 * @throws MessageException 
	 */
	public List<AppInfo> getAppList() throws MessageException{
		// Missing credentials are thrown to the caller here because the check sits outside the try
		// block, unlike in getAppInfo.
		checkCredentials();
		String url = ApiUrlBuilder.buildApiUrl("Sys/GetAppList");
		List<AppInfo> appInfos = null;
		try {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("MobileType", mobileType));
			params.add(new BasicNameValuePair("AppSign", appSign));
			ServerResponse response = HttpClientUtil.requestWithParams(url, null, params);
			if(response != null && response.isSuccess()){
				// The anonymous TypeToken subclass keeps the generic List<AppInfo> type, so Gson
				// can parse the "AppList" field into AppInfo elements.
				Type type = new TypeToken<List<AppInfo>>(){}.getType();
				appInfos = (List<AppInfo>) response.getDataObject("AppList", type);
			}
		}catch(MessageException e) {
			LogUtil.logWarnThrowable("AppInfoService", e);
		}catch (Exception e) {
			LogUtil.logWarnThrowable("AppInfoService", e);
		}
		// A null list covers a failed request, an unsuccessful response and a parse error, and in
		// each case the cached rows are returned. A non-null list replaces the cache. If the
		// server returns an empty list, the rows are deleted and saveAppList saves nothing, so the
		// cache ends up empty.
		if(appInfos == null){
			// 加载缓存
			appInfos = loadCachedAppList();
		}else{
			clearAppList();
			saveAppList(appInfos);
		}
		return appInfos;
	}
	
	private void saveAppList(List<AppInfo> appList){
		if(appList == null || appList.size() == 0){
			LogUtil.logErrorWithToast("AppInfoService", "保存一个非完整appinfo list到本地时，list为空，返回", false);
			return;
		}
		
		// Each element opens and closes its own DbSession through saveAppInfo.
		for(int i = 0 ; i < appList.size() ; i ++){
			saveAppInfo(appList.get(i));
		}
	}
	
	private void saveAppInfo(AppInfo appInfo){
		if(appInfo == null){
			LogUtil.logErrorWithToast("AppInfoService", "保存一个非完整appinfo到本地时，appinfo为空，返回", false);
			return;
		}
		
		DbSession db = BaseDataManager.getDbHelper();
		
		db.open();
		try {
			db.save(appInfo);
		} catch (ConfigException e) {
			LogUtil.logWarnThrowable("AppInfoService", e);
		}finally{
			db.close();
		}
		
	}
	
	private void clearAppList(){
		DbSession db = BaseDataManager.getDbHelper();
		db.open();
		db.delete(AppInfo.class, null, null);
		db.close();
	}
	
	private List<AppInfo> loadCachedAppList(){
		List<AppInfo> appList = null;
		DbSession db = BaseDataManager.getDbHelper();
		db.open();
		try{
			appList = db.queryList(AppInfo.class, null, null);
		}catch(Exception e){
			LogUtil.logWarnThrowable("AppInfoService", e);
		}finally{
			db.close();
		}
		return appList;
	}
	
	/**
	 * 获取应用信息，请求失败时加载本地缓存
	 * 
	 * @param appSign
	 *            应用标识
	 */
	public AppInfo getAppInfo(String appSign) {
		AppInfo appInfo = null;
		try {
			// The credential check runs inside the try block, so a missing value becomes a toast
			// instead of an exception, and this method never throws.
			checkCredentials();
			String url = ApiUrlBuilder.buildApiUrl("Sys/GetAppInfo");

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("MobileType", mobileType));
			// The appSign parameter shadows the field, so the requested app's sign is sent here
			// instead of the stored credential.
			params.add(new BasicNameValuePair("AppSign", appSign));
			ServerResponse response = HttpClientUtil.requestWithParams(url, null, params);
			if(response!= null && response.isSuccess()){
				appInfo = response.getDataObject("AppInfo", AppInfo.class);
			}
		} catch (MessageException e) {
			// 不抛出异常
			BottomTab.showToastOnActive(e.getMessage());
		} catch (Exception e) {
			// 不抛出异常
			LogUtil.logWarnThrowable("AppInfoService", e);
		}
		
		// When the request produced nothing, cacheAppInfo only logs and returns, so any existing
		// cached row is left unchanged.
		cacheAppInfo(appInfo);
		return appInfo == null ? loadCachedAppInfo(appSign) : appInfo;
	}
	
	private void cacheAppInfo(AppInfo appInfo){
		if(appInfo == null){
			LogUtil.logErrorWithToast("AppInfoService", "保存完整appinfo时，appinfo为空返回", false);
			return;
		}
		
		DbSession db = BaseDataManager.getDbHelper();
		
		db.open();
		try {
			// The row is matched on the app_sign column against appInfo.AppSign, which keeps one
			// stored row per app sign.
			db.saveOrUpdate(AppInfo.class, appInfo, "app_sign=? ", new String[]{appInfo.AppSign});
		} catch (ConfigException e) {
			LogUtil.logWarnThrowable("AppInfoService", e);
		}finally{
			db.close();
		}
	}
	
	private AppInfo loadCachedAppInfo(String appSign){
		AppInfo appInfo = null;
		DbSession db = BaseDataManager.getDbHelper();
		
		db.open();
		try {
			appInfo = db.queryFirst(AppInfo.class, "app_sign=?", new String[]{appSign});
		} catch (ConfigException e) {
			LogUtil.logWarnThrowable("AppInfoService", e);
		}finally{
			db.close();
		}
		
		// A stored row whose AppDetails or AppSize is null or "" is treated as not cached, and
		// null is returned, the same as when no row exists.
		if(appInfo == null || isEmpty(appInfo.AppDetails) || isEmpty(appInfo.AppSize)){
			LogUtil.logErrorWithToast("AppInfoService", "未缓存当前应用" + (appInfo == null ? null : appInfo.AppDetails)
					+ "   :" + (appInfo == null ? null : appInfo.AppSize), false);
			return null;
		}
		
		return appInfo;
	}
	
	private boolean isEmpty(Object obj){
		// "".equals(obj) is true only for an empty String, so any other non-null object counts as
		// non-empty.
		return obj == null || "".equals(obj);
	}

	
	// 检查版本更新
	// return : 请求成功时返回 (版本信息, true)，否则返回 (null, false)
	public Pair<VersionInfo, Boolean> checkVersion(String apiUrlPrms, String currentVersionNo) throws JSONException, IOException,
	NetworkUnavailableException, MessageException, ClientProtocolException  {
		String url = null;
		if(StringUtils.isEmpty(apiUrlPrms))
			url = ApiUrlBuilder.buildApiUrl("Sys/CheckVersion");
		else 
			url = apiUrlPrms;
		
		checkCredentials();
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("VersionNo", currentVersionNo));
		params.add(new BasicNameValuePair("MobileType", mobileType));
		params.add(new BasicNameValuePair("AppSign", appSign));
		// Unlike the other requests, any exception from this call propagates to the caller.
		ServerResponse response = HttpClientUtil.requestWithParams(url, null, params);
		// The Boolean reports only whether the server accepted the request, and the first element
		// carries the parsed "VersionInfo" field.
		if(response != null && response.isSuccess()){
			return new Pair<VersionInfo, Boolean>(response.getDataObject("VersionInfo", VersionInfo.class) , true);
		}else{
			return new Pair<VersionInfo, Boolean>(null, false);
		}
	}
	
}
