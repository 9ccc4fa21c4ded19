/*
 * Wraps the server's user endpoints for account work: login, auto-login, session checks,
 * registration, verify codes, password and profile changes, photo upload and logout. Each request
 * method builds a form-parameter list that carries the fixed AppSign value, posts it through
 * HttpClientUtil and converts the ServerResponse into an ApiResponse whose status string is "1" on
 * success, the server's own status on a rejected call, and "0", "100" or "-1" for a null response
 * or an exception. Successful calls that change the account write the merged UserViewModel back
 * through UserSessionStore and flip UserManager's logged-in flag. Session cookies are kept in a
 * preference file under the "SessionID" key, which checkSessionState replays as a header.
 * removeUserInfo tears down every local cache and cookie when the session ends. Callers get the
 * shared object through getInstance, which also refreshes the static terminal sign used to build
 * VerifyString values.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.rallefen.framework.app.PDWApplicationBase;
import com.google.gson.reflect.TypeToken;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.UserInfoModel;
import com.rallefen.pmh.model.viewmodel.UserViewModel;
import com.rallefen.pmh.model.viewmodel.WeiboInfoModel;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds no per-request state: apart from the fields below, every method works on locals. Results
 * travel back as ApiResponse objects instead of exceptions, because each request method catches
 * Exception itself.
 */
public class UserService {
	/**
	 * The single shared object, created lazily by getInstance.
	 */
	private static UserService instance;
	/**
	 * Static and shared by every caller; it is filled on the first getInstance call, so the
	 * methods that read it must run on an object obtained from getInstance.
	 */
	private static UserDataAccess userManager;
	/**
	 * Holds the result of AppVersion.getVersionNameOrNull(), which may be null. It is sent as
	 * TerminalSign and fed into buildVerifyString by the register and verify-code methods.
	 */
	private static String terminalSign;
       
	/**
	 * The application context from the base application class. It is used only to load localized
	 * error strings into result.data.
	 */
	private Context context;
    
    /**
     * The constructor is private, so getInstance is the only way to obtain this object.
     */
    private UserService(){
        context = PDWApplicationBase.appContext;
    }
    
    /**
     * Creates the shared object on first use and fills userManager only while it is still null.
     * terminalSign is re-read on every call, so each caller sees the current version name.
     */
    public static UserService getInstance(){
        if (instance == null) {
        	instance = new UserService();
        }
        
        if(userManager==null)
        	userManager=UserDataAccess.getInstance();
        
         terminalSign = AppVersion.getVersionNameOrNull();
         
        return instance;
    }
    
    /**
     * Returns whatever UserDataAccess has stored locally. No request is made, so the value can be
     * stale or null until a login or fetchUserInfo has saved a record.
     */
    public UserViewModel getCurrentUser(){
    	return userManager.getLocalUserInfo();
    }
    
    /**
     * Asks the server whether this user's password has changed. On success, data becomes Boolean
     * true only when the IsChanged field is the string "1"; any other value, including a missing
     * one, gives false. On a rejected call, data is the raw server data. A null response gives "0"
     * and an exception gives "100".
     */
    public ApiResponse checkPasswordChanged(String userId){
    	ApiResponse result=new ApiResponse();
    	try
    	{
	    	String url = ServerApiUrls.getApiUrl("User/IsChangedPWD");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("AppSign", "PMH"));
			params.add(new BasicNameValuePair("UserId", userId));
			ServerResponse jsonResult = HttpClientUtil.postForm(url, params);
    	
			if (jsonResult != null) {
				result.status=jsonResult.status;
	
				// IsChanged is read before the success check, but it is only used when the call
				// succeeded.
				String isChanged=jsonResult.getDataString("IsChanged");
				if (jsonResult.isSuccess()){					
					result.data="1".equals(isChanged)?true:false;
				} else
				{
					result.data=jsonResult.data;					
				}
			}
			else
			{
				result.status="0";
			}
    	}
    	catch (Exception ex) {  
    		result.status="100";
    		LogUtil.logWarnThrowable("UserService", ex);
        }
                
    	return result;
    }

    
    /**
     * Wraps fetchUserInfo and returns the fetched model only when the status is "1". Any other
     * status returns a fresh, empty UserViewModel, so a failed fetch does not give back null here.
     */
    public UserViewModel getUserInfo(){    	        
    	UserViewModel result=new UserViewModel();
        
    	ApiResponse response = this.fetchUserInfo();         
        if (response.status.equals("1"))
        {
           result = (UserViewModel)response.data;
        } 
        
        return result;
    }

    

    /**
     * Loads the user's profile, card flag and Weibo list from the server and saves the merged
     * result locally before returning it in data. A null response gives "100". A
     * NetworkUnavailableException gives "100" and any other exception gives "0", so callers that
     * check only for "1" treat every failure the same way.
     */
    public ApiResponse fetchUserInfo(){    	        
    	
    	String url = ServerApiUrls.getApiUrl("User/GetUserInfo");
    	ApiResponse result=new ApiResponse();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("AppSign", "PMH"));

    	try {
            // The second argument 1 is the timeout value handed to HttpClientUtil; its unit is set
            // there.
            ServerResponse jsonResult=HttpClientUtil.postFormWithTimeout(url,1, params);
    		if(jsonResult!=null){
                if (jsonResult.isSuccess()){
                             
                    UserViewModel userInfo=new UserViewModel();
                    // Each field is pulled out separately with a Gson TypeToken. The anonymous
                    // subclass keeps the generic type, which lets the List<WeiboInfoModel> cast
                    // work on the parsed list.
                    userInfo.hasNewCard=(Integer)jsonResult.getDataObject("HasNewCard", new TypeToken<Integer>(){}.getType());
                	userInfo.UserInfo=(UserInfoModel)jsonResult.getDataObject("UserInfo", new TypeToken<UserInfoModel>(){}.getType());
                	userInfo.WeiboList=(List<WeiboInfoModel>)jsonResult.getDataObject("WeiboList", new TypeToken<List<WeiboInfoModel>>(){}.getType());
                	
                	if(userInfo.UserInfo!=null)
                	{
                		// A profile that the server returns is marked as logged in before it is
                		// saved.
                		userInfo.UserInfo.LoginStatus=1;
                	}
                                	                    
                	// The server profile carries no password, so the locally stored password and
                	// LoginType are copied onto it. Without this step, the save below would erase
                	// the credentials that autoLogin and isAutoLoginValid replay.
                	UserViewModel localUserInfo=this.getCurrentUser();
                	if(localUserInfo!=null)
                	{
                		if(userInfo.UserInfo!=null)
                		{
                			// This dereferences localUserInfo.UserInfo without a null check, so a
                			// local record whose UserInfo is null would throw and end up as status
                			// "0".
                			userInfo.UserInfo.UserPWD=localUserInfo.UserInfo.UserPWD;
                		}
                		userInfo.LoginType=localUserInfo.LoginType;                		
                	}
                	
                	// The merged model is saved here as a side effect, so getUserInfo and
                	// updateLocalUserInfo both refresh local storage.
                	UserSessionStore.saveLocalUserInfo(userInfo);
                	
                	result.status="1";
                	result.data=userInfo;
                    
                }
                else
                {                
                    result.status=jsonResult.status;
                }
            } else {
                result.status = "100";
                LogUtil.logDebug("UserService", "json is error");
            }
        } catch(NetworkUnavailableException ce){
            result.status="100";
            LogUtil.logWarnThrowable("UserService", ce);
        }catch(Exception e){
        	result.status="0";
            LogUtil.logWarnThrowable("UserService", e);
        }
    
    	return result;
    }

    
    /**
     * Checks whether the stored session is still accepted by calling GetUserInfo with the saved
     * cookie set as a request header. On "1" nothing is saved. Any rejected status removes the
     * stored SessionID so it is not tried again. A null response or any exception gives "100",
     * which isAutoLoginValid counts as still valid.
     */
    public ApiResponse checkSessionState(){  
    	ApiResponse result = new ApiResponse();

    	try {

        	// The stored value is expected to have the form name=value, for example "SID=abc123",
        	// which sends header "SID" with value "abc123". A value with no "=" is skipped, and
        	// the request then goes out without a session header.
        	String sessionId=this.getSessionId("SessionID");
        	if(!StringUtils.isEmpty(sessionId))
        	{
        		// If the base URL is malformed, new URL throws and the exception branch returns
        		// "100". getHostName instead falls back to a fixed host.
        		String domain=new URL(ServerApiUrls.getBaseUrl()).getHost();
        		String[] arr=sessionId.split("=");
        		if(arr.length>1)
        		{
        			HttpClientUtil.setHeader(domain, arr[0], arr[1]);
        		}
        	}
        	

    		String url = ServerApiUrls.getApiUrl("User/GetUserInfo");

    		List<NameValuePair> params = new ArrayList<NameValuePair>();
    		params.add(new BasicNameValuePair("AppSign", "PMH"));


        	ServerResponse jsonResult=HttpClientUtil.postFormWithTimeout(url,1,params);
            if(jsonResult!=null){
                if (jsonResult.isSuccess()){
                	LogUtil.logDebug("UserService", "checkSessionState success...");
                	
                	result.status="1";

                    
                }
                else
                { 
                	LogUtil.logDebug("UserService", "checkSessionState fail... jsonResult.Status:"+jsonResult.status);
                	result.status=jsonResult.status;
                	
                	removeSessionState("SessionID");
                }
            }else{ 
                result.status="100";                
            } 
        }
        catch (NetworkUnavailableException ce){
        	result.status="100";
        	LogUtil.logWarnThrowable("UserService", ce);
        }
        catch(Exception e)
        {
        	LogUtil.logWarnThrowable("UserService", e);
        	LogUtil.logDebug("UserService", "checkSessionState Exception fail...");
        	result.status="100";
        }
    	return result;    	   	        	        
    }


    public ApiResponse login(String userAccount, String userPassword) { 
    	return loginAndRemember(userAccount,userPassword,false);        
    }

    /**
     * Logs in with account and password, which both must be non-null; an empty one returns "0"
     * with a localized tip and no request. On success the model is stored with LoginType 0, the
     * clear-text password and LoginStatus 1, and UserManager is marked logged in. Every failure
     * other than a server rejection returns "100" with the network-unavailable text.
     * isRememberLogin is a boxed Boolean, so passing null would throw when it is unboxed.
     */
    public ApiResponse loginAndRemember(String userAccount, String userPassword, Boolean isRememberLogin) { 
    	// The account and the start time are written to the debug log.
    	LogUtil.logDebug("UserService", "login() userAccount: "+userAccount+" startTimes:"+System.currentTimeMillis());
    	UserViewModel userInfo=new UserViewModel();    	
    	ApiResponse result=new ApiResponse();
    	if (userAccount.length() == 0 || userPassword.length() == 0) {
    		result.status="0";
    		result.data = context.getString(R.string.login_error_tip_account_isnull);
    		
            return result;
        }          

    	String url = ServerApiUrls.getApiUrl("User/DoLogin");
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	
	    params.add(new BasicNameValuePair("UserAccount", userAccount));
	    params.add(new BasicNameValuePair("UserPWD", userPassword));	 
	    params.add(new BasicNameValuePair("AppSign", "PMH"));
    	    	      	        	    	        	
    	try {
    		long startTime=System.currentTimeMillis();
    		LogUtil.logDebug("UserService", "start to http request times:"+startTime);
    		
    		// This request uses requestWithTimeout with the same timeout value of 1 that
    		// fetchUserInfo passes, with a null second argument.
    		ServerResponse jsonResult=HttpClientUtil.requestWithTimeout(url,1, null,params);
    		
    		LogUtil.logDebug("UserService", "end to http request times:"+(System.currentTimeMillis()-startTime));
            if(jsonResult!=null){
            	// The full raw JSON of the login reply goes to the debug log.
            	LogUtil.logDebug("UserService", " login jsonResult: "+jsonResult.rawJson);
            	
                if (jsonResult.isSuccess()){              	            
                	
                	userInfo.UserInfo=(UserInfoModel)jsonResult.getDataObject("UserInfo", new TypeToken<UserInfoModel>(){}.getType());
                	userInfo.WeiboList=(List<WeiboInfoModel>)jsonResult.getDataObject("WeiboList", new TypeToken<List<WeiboInfoModel>>(){}.getType());
                	
                	// LoginType, LoginStatus and the password are only set when the reply held a
                	// UserInfo object. Without one, an almost empty model is still saved and
                	// status is still "1".
                	if(userInfo.UserInfo!=null)
                	{
                		userInfo.LoginType=0;
                		userInfo.UserInfo.LoginStatus=1;
                		// The clear-text password is kept so that autoLogin and isAutoLoginValid
                		// can replay it later.
                		userInfo.UserInfo.UserPWD=userPassword;
                	}                	    
                	
                	// Without remember, the stored user record is cleared before the new one is
                	// saved; the order matters, because clearing after the save would erase the
                	// fresh login. With remember, the cookie text for the API host is saved under
                	// "SessionID" for checkSessionState to replay.
                	if (!isRememberLogin)
                    {
                        UserSessionStore.clearUserInfo();
                        userInfo.LoginType=0;
                    }
                    else
                    {                	
                    	UserSessionStore.saveSessionState("SessionID", HttpClientUtil.fetchText(getHostName()));
                    }
                    UserSessionStore.saveLocalUserInfo(userInfo);                
                    UserManager.setLoggedIn(true);
                                    
                    result.status="1";
                }
                else
                {  
                    result.status=jsonResult.status;  
                    result.data=jsonResult.data;
                }
            }else{
            	LogUtil.logWarn("UserService", "json is error");
                result.status="100";
                result.data = context.getString(R.string.network_is_not_available);
            } 
        }catch (Exception e)
        {
        	result.status="100";
            result.data = context.getString(R.string.network_is_not_available);
            LogUtil.logWarnThrowable("UserService", e);
        }
    	
    	return result;
    } 

    /**
     * Uploads an image file as the user's photo. It is static, so it does not use the shared
     * context field. An empty account or a null file returns an ApiResponse with its default
     * status and no request. On success, data holds the server's UserImage string. A null response
     * gives "-1", and an exception sets both status and data to "100".
     */
    public static ApiResponse uploadUserPhoto(Context context, String userAccount, File imagefile){

		ApiResponse result=new ApiResponse();
		
    	if (StringUtils.isEmpty(userAccount)||imagefile ==null) {
    		return result;
        }          

    	String url = ServerApiUrls.getApiUrl("User/UploadPhoto");
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	
	    params.add(new BasicNameValuePair("UserAccount", userAccount));
	    params.add(new BasicNameValuePair("AppSign", "PMH"));	    
	    	        	    	        	
    	try { 
    		ServerResponse jsonResult=HttpClientUtil.uploadFile(url, null, params, imagefile);        
            if(jsonResult!=null){
                if (jsonResult.isSuccess()){    
                	
                	String userImage=jsonResult.getDataString("UserImage");                	            
                	
                	result.status=jsonResult.status; 
                	result.data=userImage;                	                    

                }
                else
                {
                	result.status=jsonResult.status;
                	result.data=jsonResult.data;                        
                }
            }else{
                LogUtil.logWarn("UserService", "json is error");
                result.status = "-1";
            }
        }catch (Exception e){
            LogUtil.logWarn("UserService", "------>" + e);
            result.status = "100";
            result.data = "100";
        }

		return result;
    }
    
    
    
    
    /**
     * Weibo type "2" here and "1" in the next method are the only difference between the two
     * authorize URLs.
     */
    public String getWeiboAuthorizeUrl(){
    	return buildWeiboAuthorizeUrl("2");
    }
    
    public  String getSecondWeiboAuthorizeUrl(){
    	return buildWeiboAuthorizeUrl("1");
    }
    
    /**
     * 拼接微博授权请求地址
     * */
    private String buildWeiboAuthorizeUrl(String weiboType){
    	// Builds a GET URL by appending the encoded form parameters after "?". The URL is only
    	// returned; no request is sent here.
    	FormParams formParams=new FormParams();    	
    	formParams.put("WeiboType", weiboType);
    	formParams.put("AuthorizeType", "1");
    	formParams.put("TerminalSign", "PMH");
    	formParams.put("AppSign", "PMH");

    	
    	String url = ServerApiUrls.getApiUrl("User/WeiboAuthorizeRequest");
    	url=url+"?"+HttpClientUtil.encodeParams(formParams);
    	return url;
    }
    
    /**
     * 检测上一次登录状态，并自动进行自动登录
     * */
    public ApiResponse autoLogin(){
    	// If nothing is stored locally, the result keeps its default status and no request is
    	// made. A record with LoginType other than 0 goes through refreshSession.
    	ApiResponse result=new ApiResponse();
        
        UserViewModel userInfo=userManager.getLocalUserInfo();
        if(userInfo!=null)
        {
        	if(userInfo.LoginType!=0)
        	{	
        		//SNS用户自动登录
        		result=this.refreshSession();
        	}
        	else 
        	{
        		// This branch reads userInfo.UserInfo without a null check. It needs both a stored
        		// Mobile and a stored password, and it replays them through login, so the stored
        		// record is cleared and saved again on success.
        		if(userInfo.UserInfo.Mobile==null || userInfo.UserInfo.UserPWD==null)
        		{
        			return result;
        		}
        		
        		result = this.login(userInfo.UserInfo.Mobile, userInfo.UserInfo.UserPWD);
        		LogUtil.logDebug("UserService", " autoLogin() user: "+userInfo.UserInfo.Mobile+" result:"+result);
        	}
        }
        return result;
    }
    
    /**
     * 检查会话状态，状态为 3 时清除本地用户信息
     * */
    public ApiResponse refreshSession(){    	    	    	
    	// Status "3" from the session check is the only case that wipes local data. Any other
    	// failure, including network "100", leaves the stored user in place.
    	ApiResponse result=checkSessionState();
    	
    	if ("3".equals(result.status)){ 
    		
    		this.removeUserInfo(); 		
        }
    	
    	return result;
    }
    
    /**
     * Drops every trace of the session cookie: the stored SessionID, the HTTP client's cookie
     * store for the API host (reset with null), and all WebView cookies.
     */
    private void clearSnsLoginState()
    {
    	LogUtil.logDebug("UserService", "Sns login fail Clear CookieStore...");
    	this.removeSessionState("SessionID");
    	HttpClientUtil.syncCookies(this.getHostName(), (CookieStore) null);
		
    	// CookieSyncManager.createInstance has to run before CookieSyncManager.getInstance, which
    	// throws IllegalStateException otherwise. The final sync pushes the removal to persistent
    	// storage.
    	CookieSyncManager.createInstance(context);
		CookieManager cm=CookieManager.getInstance();
		LogUtil.logDebug("UserService", "Sns login fail Clear Cookies...");
		cm.removeAllCookie();
		CookieSyncManager.getInstance().sync(); 		
    }

    /**
     * 检测自动登录是否有效，有效的话返回true。
     * */
    public boolean isAutoLoginValid(){
    	// Decides whether the stored login is still usable and may call the network. It returns
    	// false when nothing is stored, when the record has no UserInfo, or when the needed fields
    	// are empty.
    	boolean isValid = false;                     
    	UserViewModel userInfo = userManager.getLocalUserInfo();
    	ApiResponse result=new ApiResponse();
    	if(userInfo!=null && userInfo.UserInfo!=null)
		{    		  
		  if(userInfo.LoginType!=0)
      	  {	
        	LogUtil.logDebug("UserService", "sns login...");
        	
    		// For a login with LoginType other than 0, the session is checked only when both the
    		// stored UserAccount and the saved SessionID are non-empty. Otherwise isValid stays
    		// false, but no cookies are cleared.
    		String sessionId=getInstance().getSessionId("SessionID");
    		if (!StringUtils.isEmpty(userInfo.UserInfo.UserAccount)&&!StringUtils.isEmpty(sessionId))
    		{
    				    			
			    result=checkSessionState();
				LogUtil.logDebug("UserService", "check session state code: "+result.status);
				
				// "100" counts as valid, so a network failure or exception keeps the user signed
				// in. Only a server rejection, for example "3", clears the login state.
				isValid=(result.status.equals("1") || result.status.equals("100"))?true:false;
				if (!isValid){
					getInstance().clearSnsLoginState();
		
				}
			
			}
    		
    		LogUtil.logDebug("UserService", "check autoLogin() userID:"+userInfo.UserInfo.UserId+" userName:"+userInfo.UserInfo.UserAccount);

        	
		  }    		      
		  else if(!StringUtils.isEmpty(userInfo.UserInfo.UserAccount) && !StringUtils.isEmpty(userInfo.UserInfo.UserPWD))
		  {
			
			result = login(userInfo.UserInfo.UserAccount, userInfo.UserInfo.UserPWD);
			isValid=(result.status.equals("1") || result.status.equals("100"))?true:false;
			
			LogUtil.logDebug("UserService", "check autoLogin() user: "+userInfo.UserInfo.UserAccount+" result:"+isValid+" ResultCode: "+result.status);
		  }
		}
    	return isValid;
    }

    /**
     * 手机号码注册(手机号，用户密码，手机收到验证码)
     * */
    public ApiResponse mobileRegister(String mobilePhone,String userPassword, String verifyCode){   
    	
    	ApiResponse result=new ApiResponse();    	
    	if (userPassword ==null ||userPassword.length() == 0|| verifyCode ==null ||verifyCode.length() == 0) {
    		result.status="0";
    		result.data = context.getString(R.string.login_error_tip_account_isnull);
    		
            return result;
        }          

    	String url = ServerApiUrls.getApiUrl("User/DoMobileRegister");
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	
    	params.add(new BasicNameValuePair("Mobile", mobilePhone));
	    params.add(new BasicNameValuePair("UserPWD", userPassword));
	    params.add(new BasicNameValuePair("PlatformType", "2"));
	    params.add(new BasicNameValuePair("VerifyCode", verifyCode));
	    params.add(new BasicNameValuePair("TerminalSign", terminalSign));
	    params.add(new BasicNameValuePair("AppSign", "PMH"));
	    params.add(new BasicNameValuePair("VerifyString",StringUtils.buildVerifyString(terminalSign, null)));
    	    	      	        	    	
    	try {    		
    		ServerResponse jsonResult=HttpClientUtil.requestWithParams(url, null, params);
            if(jsonResult!=null){
                
                LogUtil.logDebug("UserService", " mobileRegister jsonResult: "+jsonResult.rawJson);
                if (jsonResult.isSuccess()){                	
                	// The stored user is cleared before getUserInfo, so the record that
                	// fetchUserInfo merges and saves starts from the cleared store rather than an
                	// earlier account.
                	UserSessionStore.clearUserInfo();
                    UserViewModel userInfo=this.getUserInfo();
                    if(userInfo==null)
                    {
                    	userInfo=new UserViewModel();
                    	userInfo.UserInfo.UserAccount="";
                    }
                    
                	userInfo.UserInfo.UserPWD=userPassword;
                	userInfo.UserInfo.LoginStatus=1;
                	userInfo.LoginType=0;
                	UserSessionStore.saveLocalUserInfo(userInfo);                
                    UserManager.setLoggedIn(true);
                                      
                    result.status="1";
                }else
                {
                    result.status=jsonResult.status; 
                    result.data=jsonResult.data;
                }
            }else{
            	LogUtil.logWarn("UserService", "json is error");
            	result.status="0";
                result.data = context.getString(R.string.network_is_not_available);
            }         
        }catch (Exception e) {
        	result.status="100";
            result.data = context.getString(R.string.network_is_not_available);
            LogUtil.logWarnThrowable("UserService", e);
        }
    	
    	return result;
    }
    
    /**
     * 注册(用户名，用户密码，注册)
     * */
    public ApiResponse register(String userName,String userPassword){
    	// Delegates with a null mobile and code, so the Mobile and VerifyCode fields are left out
    	// of the request.
    	return register(null, userName, userPassword, null);
    }

    /**
     * 注册(手机号，用户名，用户密码，手机收到验证码)
     * */
    public ApiResponse register(String mobilePhone, String userName,String userPassword, String verifyCode){
    	// Registers by user name and password, adding Mobile and VerifyCode only when the mobile
    	// number is non-empty. Success follows the same clear, fetch and save steps as
    	// mobileRegister. Here LoginType 0 is written through saveSessionState instead of onto the
    	// model.
    	LogUtil.logDebug("UserService", "register() userAccount: "+userName+" Times:"+System.currentTimeMillis());
    	ApiResponse result=new ApiResponse();    	
    	if (userName.length() == 0 || userPassword.length() == 0) {
    		result.status="0";
    		result.data = context.getString(R.string.login_error_tip_account_isnull);
    		return result;
        }        
    	
    	String url = ServerApiUrls.getApiUrl("User/DoRegister");
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	
	    params.add(new BasicNameValuePair("UserAccount", userName));
	    params.add(new BasicNameValuePair("UserPWD", userPassword));
	    if (!StringUtils.isEmpty(mobilePhone)) {
	    	params.add(new BasicNameValuePair("Mobile", mobilePhone));
	    	params.add(new BasicNameValuePair("VerifyCode", verifyCode));
	    }
	    params.add(new BasicNameValuePair("PlatformType", "2"));
	    params.add(new BasicNameValuePair("TerminalSign", terminalSign));
	    params.add(new BasicNameValuePair("AppSign", "PMH"));
	    params.add(new BasicNameValuePair("VerifyString",StringUtils.buildVerifyString(terminalSign, null)));
    	    	      	        	    	
    	try {
    		long startTime=System.currentTimeMillis();
    		LogUtil.logDebug("UserService", "register() start http request time:"+startTime);
    		ServerResponse jsonResult=HttpClientUtil.requestWithParams(url, null, params);
    		LogUtil.logDebug("UserService", "register() end http request  time:"+(System.currentTimeMillis()-startTime));
            if(jsonResult!=null){
                
                LogUtil.logDebug("UserService", " register jsonResult: "+jsonResult.rawJson);
                if (jsonResult.isSuccess()){
                    UserSessionStore.clearUserInfo();
                    UserViewModel userInfo=this.getUserInfo();
                    if(userInfo==null)
                    {
                    	userInfo=new UserViewModel();
                    	userInfo.UserInfo.UserAccount=userName;
                    }
                    
                	userInfo.UserInfo.UserPWD=userPassword;
                	userInfo.UserInfo.LoginStatus=1;
                	UserSessionStore.saveLocalUserInfo(userInfo); 
                	
                	UserSessionStore.saveSessionState("LoginType", 0);
                    UserManager.setLoggedIn(true);
                                      
                    result.status="1";
                }
                else
                {
                	result.status=jsonResult.status;
                    result.data=jsonResult.data;
                }
            }else{
            	LogUtil.logWarn("UserService", "json is error");
            	result.status="0";
                result.data = context.getString(R.string.network_is_not_available);
            }
           
        } catch (Exception e) {  
            result.status="100";
            result.data = context.getString(R.string.network_is_not_available);
            LogUtil.logWarnThrowable("UserService", e);
        }
    	
    	return result;
    }
    
     /**
     * 手机号找回密码
     * */
    public ApiResponse resetPassword(String mobilePhone, String verifyCode, String newPassword){		    	
    	// Resets the password with an SMS code. All three inputs must be non-null, since length()
    	// is called on each. The VerifyString is built from terminalSign plus the mobile number.
    	// Success calls removeUserInfo, which wipes all local data and cookies, so the user has to
    	// log in again with the new password.
    	LogUtil.logDebug("UserService", "resetPassword() mobile: "+mobilePhone+" verifyCode:"+verifyCode);
    	
    	String url = ServerApiUrls.getApiUrl("User/ResetPwdByMobile");
    	ApiResponse result=new ApiResponse();
    	
    	if (mobilePhone.length() == 0 || verifyCode.length() == 0 || newPassword.length() == 0) {
    		result.status="0";
    		result.data = context.getString(R.string.login_error_tip_change_password_error);
    		return result;
        }
    	    	
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
	    params.add(new BasicNameValuePair("Mobile", mobilePhone));
        params.add(new BasicNameValuePair("VerifyCode", verifyCode));
        params.add(new BasicNameValuePair("NewPwd", newPassword));
        params.add(new BasicNameValuePair("TerminalSign", terminalSign));
        params.add(new BasicNameValuePair("AppSign", "PMH"));
        params.add(new BasicNameValuePair("VerifyString",StringUtils.buildVerifyString(terminalSign + mobilePhone, null)));
					    
        try{
        	ServerResponse jsonResult=HttpClientUtil.requestWithParams(url,null,params);
        	if(jsonResult!=null){
                
                LogUtil.logDebug("UserService", " resetPassword jsonResult: "+jsonResult.rawJson);
                if (jsonResult.isSuccess()){
                                       
                    this.removeUserInfo();  
                    
                    result.status="1";                
                }
                else
                {
                    result.status=jsonResult.status;  
                    result.data=jsonResult.data;
                }
            }else{
            	 LogUtil.logWarn("UserService", "json is error");
            	 result.status="0";
                 result.data = context.getString(R.string.network_is_not_available);
            }
        }catch (Exception e) {
        	result.status="100";
            result.data = context.getString(R.string.network_is_not_available);
            LogUtil.logWarnThrowable("UserService", e);
        }                
        return result;
    }

    /**
     * 修改密码
     * */
    public ApiResponse changePassword(String oldPassword, String newPassword){
    	// Changes the password for the current user. Empty input returns "0" with the
    	// password-mismatch tip. On success the new password is saved locally first and then used
    	// to log in again with remember on, which stores a fresh SessionID.
    	LogUtil.logDebug("UserService", "changePassword()");
    	
    	ApiResponse result=new ApiResponse();
    	String url = ServerApiUrls.getApiUrl("User/DoChangePwd");
    	
    	if ((oldPassword.length() == 0)
                || (newPassword.length() == 0))
        {
           result.status="0";
           result.data = context.getString(R.string.login_error_tip_password_noteq);
           return result;
        }
    	
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("OldPwd", oldPassword));
        params.add(new BasicNameValuePair("NewPwd", newPassword));
        params.add(new BasicNameValuePair("AppSign", "PMH"));

        try { 
            ServerResponse jsonResult = HttpClientUtil.requestWithParams(url, null, params);

            if(jsonResult!=null){
                LogUtil.logDebug("UserService", " resetPassword jsonResult: "+jsonResult.rawJson);
                if (jsonResult.isSuccess()){
                	// getCurrentUser is dereferenced without a null check. If it returns null, the
                	// exception branch reports "100" even though the server has already accepted
                	// the change.
                	UserViewModel userInfo = this.getCurrentUser();
                	userInfo.UserInfo.UserPWD = newPassword;
                	UserSessionStore.saveLocalUserInfo(userInfo);
                	if(userInfo.UserInfo.UserAccount!=null && userInfo.UserInfo.UserPWD!=null){
                		// The result of the repeated login is ignored, so this method returns "1"
                		// even if that login fails.
                		this.loginAndRemember(userInfo.UserInfo.UserAccount, userInfo.UserInfo.UserPWD, true);
                	}
                    
                	result.status="1";

                    
                }
                else
                {             	
                    result.status=jsonResult.status;   
                    result.data=jsonResult.data;
                }
            }else{
                result.status="0";
                result.data = context.getString(R.string.network_is_not_available);
            }
          
        } catch(Exception e){
            result.status="100";  
            result.data = context.getString(R.string.network_is_not_available);
            LogUtil.logWarnThrowable("UserService", e);
        }
        
    	return result;
               
    	
    }
    
    public ApiResponse changeThirdUserPassword(String userId, String userAccount, String newPassword){
    	return changeThirdUserInfo(userId,userAccount,newPassword,null);
    }
    
    /**
     * Updates the account of a third-party (SNS) user. Only the non-empty fields among UserId,
     * UserAccount, UserPwd and OldPwd are sent. On success the stored password is replaced with
     * newPassword, even when it is null. A fresh login with remember runs only when both the
     * stored account and the new password are non-empty. The logged-in flag is set in either case.
     */
    public ApiResponse changeThirdUserInfo(String userId, String userAccount, String newPassword, String oldPassword){
    	LogUtil.logDebug("UserService", "changeForThiredUser() userId: "+userId+" account:"+userAccount);
    	
    	ApiResponse result=new ApiResponse();
    	String url = ServerApiUrls.getApiUrl("User/ChangeForThirdUser");
    	
    	
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	if(!StringUtils.isEmpty(userId)){
    		params.add(new BasicNameValuePair("UserId", userId));   		
    	}
    	
    	if(!StringUtils.isEmpty(userAccount)){    	
    		params.add(new BasicNameValuePair("UserAccount", userAccount));
    	}

        if(!StringUtils.isEmpty(newPassword)){
        	params.add(new BasicNameValuePair("UserPwd", newPassword));
        }

        if(!StringUtils.isEmpty(oldPassword)){
        	params.add(new BasicNameValuePair("OldPwd", oldPassword));
        }
        
        params.add(new BasicNameValuePair("AppSign", "PMH"));

        try { 
            ServerResponse jsonResult = HttpClientUtil.requestWithParams(url, null, params);

            if(jsonResult!=null){
                LogUtil.logDebug("UserService", " resetPassword jsonResult: "+jsonResult.rawJson);
                if (jsonResult.isSuccess()){
                	UserViewModel userInfo = this.getCurrentUser();
                	userInfo.UserInfo.UserPWD = newPassword;
                	UserSessionStore.saveLocalUserInfo(userInfo);
                	
                	if(!StringUtils.isEmpty(userInfo.UserInfo.UserAccount) && !StringUtils.isEmpty(newPassword)){
                		this.loginAndRemember(userInfo.UserInfo.UserAccount, newPassword, true);
                	}

                	UserManager.setLoggedIn(true);
                	result.status="1";

                    
                }
                else
                {             	
                    result.status=jsonResult.status;   
                    result.data=jsonResult.data;
                }
            }else{
                result.status="0";
                result.data = context.getString(R.string.network_is_not_available);
            }
          
        } catch(Exception e){
            result.status="100";  
            result.data = context.getString(R.string.network_is_not_available);
            LogUtil.logWarnThrowable("UserService", e);
        }
    	
    	return result;
               
    	
    }
    
    /**
     * 获取修改密码、找回密码验证码
     * mobile 手机号码
     * verifyCodeType 发送短信的验证码的类型
     * */ 
    public ApiResponse getResetVerifyCode(String mobile, String verifyCodeType){
    	// Requests an SMS code for a password change or reset. The mobile number must pass
    	// StringUtils.isMobileNumber, and the type must not be an empty string. The VerifyString
    	// covers terminalSign plus the mobile number.
    	LogUtil.logDebug("UserService", "getVerifyCode() mobile: "+mobile+" verifyCodeType:"+verifyCodeType);
    	ApiResponse result = new ApiResponse();
    	
    	String url = ServerApiUrls.getApiUrl("User/GetVerifyCode");
    	
    	if ("".equals(mobile) || !StringUtils.isMobileNumber(mobile) || "".equals(verifyCodeType)) {
            result.status="0";
            result.data = context.getString(R.string.login_error_tip_mobile_error);
            
            return result;
        }
    	
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("Mobile", mobile));
	    params.add(new BasicNameValuePair("VerifyCodeType", verifyCodeType));
	    params.add(new BasicNameValuePair("TerminalSign", terminalSign));
	    params.add(new BasicNameValuePair("AppSign", "PMH"));
	    params.add(new BasicNameValuePair("VerifyString",StringUtils.buildVerifyString(terminalSign + mobile, null)));
	    
	    try{	    	
	    	ServerResponse jsonResult=HttpClientUtil.postForm(url, params);
	    	
	    	if(jsonResult!=null){
	    		LogUtil.logDebug("UserService", " getVerifyCode jsonResult: "+jsonResult.rawJson);
	    		if(jsonResult.isSuccess()){
	    			result.status="1";
	    		}
	    		else{
	    			result.status=jsonResult.status;
	    			result.data=jsonResult.data;
	    		}
	    	}else{
	    		LogUtil.logWarn("UserService", context.getString(R.string.network_is_not_available));
	    		result.status="0";
	    		result.data = context.getString(R.string.network_is_not_available);
	    	}
	    		    		
	    }catch(Exception ex){
	    	LogUtil.logWarnThrowable("UserService", ex);
	    	result.status="100";
	    	result.data = context.getString(R.string.network_is_not_available);
	    }
    	
    	return result;
    }
    
    /**
     * 获取手机验证码
     * */
    public ApiResponse getRegisterVerifyCode(String mobile){
    	// Same flow as getResetVerifyCode, with the code type fixed at "3".
    	LogUtil.logDebug("UserService", "getVerifyCode() mobile: "+mobile+" verifyCodeType: 3");
    	ApiResponse result = new ApiResponse();
    	
    	String url = ServerApiUrls.getApiUrl("User/GetVerifyCode");
    	
    	if ("".equals(mobile) || !StringUtils.isMobileNumber(mobile)) {
            result.status="0";
            result.data = context.getString(R.string.login_error_tip_mobile_error);
            
            return result;
        }
    	
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("Mobile", mobile));
	    params.add(new BasicNameValuePair("VerifyCodeType", "3"));
	    params.add(new BasicNameValuePair("TerminalSign", terminalSign));
	    params.add(new BasicNameValuePair("AppSign", "PMH"));
	    params.add(new BasicNameValuePair("VerifyString",StringUtils.buildVerifyString(terminalSign + mobile, null)));
	    
	    try{	    	
	    	ServerResponse jsonResult=HttpClientUtil.postForm(url, params);
	    	
	    	if(jsonResult!=null){
	    		LogUtil.logDebug("UserService", " getVerifyCode jsonResult: "+jsonResult.rawJson);
	    		if(jsonResult.isSuccess()){
	    			result.status="1";
	    		}
	    		else{
	    			result.status=jsonResult.status;
	    			result.data=jsonResult.data;
	    		}
	    	}else{
	    		LogUtil.logWarn("UserService", "json is error");
	    		result.status="0";
	    		result.data = context.getString(R.string.network_is_not_available);
	    	}
	    		    		
	    }catch(Exception ex){
	    	result.status="100";
	    	result.data = context.getString(R.string.network_is_not_available);
	    	LogUtil.logWarnThrowable("UserService", ex);
	    }
    	
    	return result;
    }
    
    public ApiResponse checkVerifyCode(String mobile, String verifyCode){
    	// Validates an SMS code against a mobile number on the server. Only empty strings are
    	// rejected locally; null values are sent as they are.
    	LogUtil.logDebug("UserService", "checkVerifyCode() mobile: "+mobile+" verifyCode:"+verifyCode);
    	ApiResponse result = new ApiResponse();
    	
    	String url = ServerApiUrls.getApiUrl("User/CheckVerifyCode");
    	
    	if ("".equals(mobile) || "".equals(verifyCode)) {
            result.status="0";
            result.data = context.getString(R.string.login_error_tip_verify_isnull);
            
            return result;
        }
    	
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("Mobile", mobile));
	    params.add(new BasicNameValuePair("VerifyCode", verifyCode));	    
	    params.add(new BasicNameValuePair("TerminalSign", terminalSign));
	    params.add(new BasicNameValuePair("AppSign", "PMH"));
	    params.add(new BasicNameValuePair("VerifyString",StringUtils.buildVerifyString(terminalSign + mobile, null)));
	    
	    try{	    	
	    	ServerResponse jsonResult=HttpClientUtil.postForm(url, params);
	    	
	    	if(jsonResult!=null){
	    		LogUtil.logDebug("UserService", " checkVerifyCode jsonResult: "+jsonResult.rawJson);
	    		if(jsonResult.isSuccess()){
	    			result.status="1";
	    		}
	    		else{
	    			result.status=jsonResult.status;
	    			result.data=jsonResult.data;
	    		}
	    	}else{
	    		LogUtil.logWarn("UserService", "json is error");
	    		result.status="0";
	    		result.data = context.getString(R.string.network_is_not_available);
	    	}
	    		    		
	    }catch(Exception ex){
	    	result.status="100";
	    	result.data = context.getString(R.string.network_is_not_available);
	    	LogUtil.logWarnThrowable("UserService", ex);
	    }
    	
    	return result;
    }
    
    /**
     * Deletes one key from the session-state preference file. It returns false only when the
     * removal throws, and the exception is dropped without logging.
     */
    public boolean removeSessionState(String key)   {
    	boolean result=false;
        try {
        	PreferenceUtil.remove(PDWApplicationBase.getContext(), "com.rallefen.system.sessionstates", key);
            result=true;
        } catch (Exception e) {
        }
        return result;
    }
    
    /**
     * 更新本地用户信息     
     * */ 
    public boolean updateLocalUserInfo()
    {
    	// Fetches the profile and returns true only when the fetch succeeded and the second save
    	// here also succeeded. fetchUserInfo has already saved the merged model, so this save
    	// repeats it.
    	boolean result=false;
    	try
        {
    		ApiResponse response=this.fetchUserInfo();
    		String sessionId=getSessionId("SessionID");
    		if(response.status.equals("1"))
    		{
    			UserViewModel userInfo=(UserViewModel)response.data;
        		if(userInfo!=null)
        		{
        			result=UserSessionStore.saveLocalUserInfo(userInfo);
        		}
        		
        		LogUtil.logDebug("UserService", "update local userInfo status:"+result);
        		// userInfo is dereferenced here even when it was null above; that throws and is
        		// caught, so the method returns false.
        		if(userInfo.UserInfo!=null)
        		{
        			// The session id is never logged as text: it shows as "***" when present and
        			// as empty otherwise.
        			LogUtil.logDebug("UserService", " userID:"+userInfo.UserInfo.UserId+" userInfo:"+userInfo.UserInfo.UserAccount+" userImage:"+userInfo.UserInfo.UserImage+" \n session:"+(StringUtils.isEmpty(sessionId)?"":"***"));
        		}
    		}
        }
        catch (Exception e)
        {
            LogUtil.logWarnThrowable("UserService", e);
        }
        return result;
    }
    
    /**
     * Reads from the same preference file that removeSessionState deletes from. It returns
     * whatever PreferenceUtil gives for a missing key.
     */
    public String getSessionId(String key)
    {
        return PreferenceUtil.getValue(PDWApplicationBase.getContext(), "com.rallefen.system.sessionstates", key);
    }

    
    
    /**
     * Wipes every piece of local account state: stored user info, order name, member-card config
     * keys, shop, order and member-card caches, the HTTP cache directory and alarms. It then marks
     * the user logged out and clears cookies. No server call is made, so the server-side session
     * is only ended by logout.
     */
    public void removeUserInfo()
    {
    	LogUtil.logDebug("UserService", "==============removeUserInfo=============");
        UserSessionStore.clearUserInfo();
        UserSessionStore.clearOrderName();
        clearConfigStore();
        clearShopDetailCache();
        clearShopListCache();
        clearOrderCache();
        clearMemberCardCache();
        clearHttpCacheDir();
        clearAlarms();
               
        UserManager.setLoggedIn(false);
        clearSnsLoginState();
    }
    
    /**
     * Removes both the order list and the order details so that no detail is left pointing at a
     * deleted order.
     */
    private void clearOrderCache(){
    	OrderDataAccess.getInstance().clearOrders();
    	OrderDataAccess.getInstance().clearOrderDetails();
    }
    
    private void clearShopDetailCache(){
        //删除商铺详情缓存
        ShopDataAccess.getInstance().deleteAllShopDetail();
    }

    private void clearShopListCache(){
        //删除商铺列表缓存
        ShopDataAccess.getInstance().clearShopList();
    }

    private void clearMemberCardCache(){
    	MemberCardDataAccess.getInstance().clearMemberCards();
    }

    /**
     * Deletes the HTTP cache directory under external storage when it is mounted, and under the
     * app's data directory otherwise. A missing or blank directory name from AppVersion skips the
     * delete entirely, which keeps the whole root folder from being deleted.
     */
    private void clearHttpCacheDir(){
        String cacheDirName = AppVersion.getString("http_cache_dir");
        String rootDir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
          String externalDir = Environment.getExternalStorageDirectory().toString();
          rootDir = externalDir + File.separator;
        }
        else
        {
          rootDir = PDWApplicationBase.getContext().getApplicationInfo().dataDir;
        }
        if ((cacheDirName != null) && (cacheDirName.trim().length() > 0))
        {
          String cachePath = rootDir + File.separator + cacheDirName;
          FileUtil.deleteFile(new File(cachePath));
        }
    }

    private void clearAlarms(){
        AlarmReminder.getInstance().clearAllAlarms();
    }
    
    private void clearConfigStore() {
        // Only these three member-card entries are removed from the config preference file; its
        // other keys are kept.
        PreferenceUtil.remove(PDWApplicationBase.getContext(), "com.rallefen.system.config", ConfigKeys.memberCardInfoAge);
        PreferenceUtil.remove(PDWApplicationBase.getContext(), "com.rallefen.system.config", ConfigKeys.memberCardInfoName);
        PreferenceUtil.remove(PDWApplicationBase.getContext(), "com.rallefen.system.config", ConfigKeys.memberCardInfoSex);

    }
    
    
    /**
     * Tells the server to end the session and returns "3" on success. That is the same status
     * refreshSession treats as a cue to wipe local data. This method does not clear local data
     * itself, so the caller has to run removeUserInfo.
     */
    public ApiResponse logout() {
    	String url = ServerApiUrls.getApiUrl("User/Logout");
    	
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("AppSign", "PMH"));
    	ApiResponse result=new ApiResponse();
    	try{
    		ServerResponse jsonResult=HttpClientUtil.requestWithParams(url, null, params);
    		if(jsonResult!=null){
    			if (jsonResult.isSuccess()){
                	result.status="3";
                    
                }else
                {
                    result.status=jsonResult.status;   
                    result.data=jsonResult.data;
                }
            }else{
            	LogUtil.logWarn("UserService", "json is error");
            	result.status="0";
                result.data = context.getString(R.string.network_is_not_available);
            }
    		    		   		    		
    	}catch(Exception ex){
    		LogUtil.logWarnThrowable("UserService", ex);
    		result.status="100";
    		result.data = context.getString(R.string.network_is_not_available);
    	}
    	
    	return result;
    }
    
    /**
     * 修改性别 和真实姓名
     * sex 整型性别
     * realName 真实姓名
     * isRealName true：修改真实姓名 false : 修改性别
     * */
    public ApiResponse  updateRealNameOrSex(String realName, int sex,boolean isRealName){
    	// Sends either the real name or the sex, never both, depending on isRealName. Sex is sent
    	// as its decimal string, for example 2 becomes "2". On success the profile is fetched
    	// again and the changed field is written onto it before saving.
    	ApiResponse result=new ApiResponse();    	
    	try
    	{    		
    		List<NameValuePair> params = new ArrayList<NameValuePair>();
    		String url;
    		if (isRealName) {
    			url = ServerApiUrls.getApiUrl("User/UpdateUserRealName");
    			params.add(new BasicNameValuePair("RealName", realName));   
    		} else {
    			url = ServerApiUrls.getApiUrl("User/UpdateUserSex");
    			params.add(new BasicNameValuePair("Sex", sex + ""));   
    		}
	    	
    		ServerResponse jsonResult=HttpClientUtil.postFormSimple(url, null,params);
	    	if (jsonResult!=null)
	    	{		    	
		    	if (jsonResult.isSuccess())
		    	{	    		
		    		// getUserInfo returns an empty model rather than null when the fetch fails. In
		    		// that case the changed field is written onto that empty model and saved, and
		    		// the local fallback below is not used.
		    		UserViewModel userInfo= this.getUserInfo();
	                if(userInfo==null)
	                {
	                	userInfo=userManager.getLocalUserInfo();
	                }
	                
	                if (isRealName) {
	                	userInfo.UserInfo.RealName=realName;
	                } else {
	                	userInfo.UserInfo.Sex=sex;
	                }
	                UserSessionStore.saveLocalUserInfo(userInfo);        
	                result.status="1";		                
	            }
		        else
		        {
		            result.status=jsonResult.status;
		            result.data=jsonResult.data;
		        }
	    	}
		    else
	    	{
		        LogUtil.logWarn("UserService", "json is error");
		        result.status="0";
	            result.data = context.getString(R.string.network_is_not_available);
	    	}
        }
        catch (Exception e)
        {
        	result.status="100";
            result.data = context.getString(R.string.network_is_not_available);
            LogUtil.logWarnThrowable("UserService", e);
        }
	    
        return result;		    
	}
    
    /**
     * Only an exact empty string is rejected locally, with no request. Null is sent as it is. This
     * method has a single return at the end instead of returning early.
     */
    public ApiResponse updateUserAccount(String userAccount){
    	LogUtil.logDebug("UserService", "updateUserAccount() userAccount: "+userAccount);
    	String url = ServerApiUrls.getApiUrl("User/UpdateUserAccount");
    	ApiResponse result = new ApiResponse();
    	
    	if ("".equals(userAccount)) {
            result.status = "0";
            result.data = context.getString(R.string.my_paidui_change_member_name_no_account);
        } else {
	    	try
	    	{		    	
		    	List<NameValuePair> params = new ArrayList<NameValuePair>();
		    	params.add(new BasicNameValuePair("UserAccount", userAccount));
		    	params.add(new BasicNameValuePair("AppSign", "PMH"));
		    	
		    	ServerResponse jsonResult=HttpClientUtil.requestWithParams(url, null, params);
		    	if(jsonResult!=null)
		    	{
		    		LogUtil.logDebug("UserService", " updateUserAccount jsonResult: "+jsonResult.rawJson);
		    		if (jsonResult.isSuccess())
		    		{
		    			UserViewModel userInfo = this.getUserInfo();
	                    if(userInfo==null)
	                    {
	                    	userInfo=userManager.getLocalUserInfo();
	                    }
	                    
	                    userInfo.UserInfo.UserAccount=userAccount;
	                    UserSessionStore.saveLocalUserInfo(userInfo);
	                    
		    			result.status="1";
		    		}
		    		else
		    		{
		    			result.status=jsonResult.status;
		    			result.data=jsonResult.data;
		    		}
		    	}
		    	else
		    	{
		    		LogUtil.logWarn("UserService", "json is error");
		    		result.status="0";
		    		result.data = context.getString(R.string.network_is_not_available);
		    	}
	        }catch (Exception e)
	        {
	        	result.status="100";
	            result.data = context.getString(R.string.network_is_not_available);
	            LogUtil.logWarnThrowable("UserService", e);
	        }
	    }
	    return result;
	}
	
	
    /**
     * Rebinds the account to a new mobile number after the server accepts the SMS code. The new
     * number is then written onto the refreshed profile and saved.
     */
    public ApiResponse  updateBindMobile(String newMobilePhone, String verifyCode){
	    	LogUtil.logDebug("UserService", "updateBindMobile() mobile: "+newMobilePhone+" verifyCode :"+verifyCode);
	    	String url = ServerApiUrls.getApiUrl("User/UpdateBindMobile");
	    	ApiResponse result = new ApiResponse();
	    	
	    	if("".equals(newMobilePhone) || "".equals(verifyCode)){
	    		result.status="0";
	    		result.data = context.getString(R.string.my_paidui_change_bound_mobile_no_verifycode_tip);
	    	}else{
		    	try
		    	{
			    	List<NameValuePair> params = new ArrayList<NameValuePair>();
			    	params.add(new BasicNameValuePair("Mobile", newMobilePhone));
			    	params.add(new BasicNameValuePair("VerifyCode", verifyCode));
			    	params.add(new BasicNameValuePair("AppSign", "PMH"));
    		    	
			    	ServerResponse jsonResult=HttpClientUtil.requestWithParams(url, null, params);
			    	if(jsonResult!=null)
			    	{				    		
			    		if (jsonResult.isSuccess())
			    		{
			    			UserViewModel userInfo = this.getUserInfo();
		                    if(userInfo==null)
		                    {
		                    	userInfo=userManager.getLocalUserInfo();
		                    }
		                    userInfo.UserInfo.Mobile=newMobilePhone;
		                    UserSessionStore.saveLocalUserInfo(userInfo);		                    
		                    
			    			result.status="1"; 
			    		}
			    		else
			    		{
			    			result.status=jsonResult.status;
			    			result.data=jsonResult.data;
			    		}
			    	}
			    	else
			    	{
			    		LogUtil.logWarn("UserService", "json is error");
			    		result.status="0";
			    		result.data = context.getString(R.string.network_is_not_available);
			    	}
		        }catch (Exception e)
		        {
		        	result.status="100";
		            result.data = context.getString(R.string.network_is_not_available);
		            LogUtil.logWarnThrowable("UserService", e);
		        }
	    	}
	    	
	    	return result;
	}
    
    /*清空用户缓存数据*/
    public void clearUserCache(){
    	userManager.clearCouponSyncFlag();
    }
    
    /**
     * Same request and result handling as checkVerifyCode, but against the card-binding endpoint.
     */
    public ApiResponse verifyBindCardMobile(String mobile, String verifyCode){
    	LogUtil.logDebug("UserService", "checkVerifyCode() mobile: "+mobile+" verifyCode:"+verifyCode);
    	ApiResponse result = new ApiResponse();
    	
    	String url = ServerApiUrls.getApiUrl("User/BindCardMobile");
    	
    	if ("".equals(mobile) || "".equals(verifyCode)) {
            result.status="0";
            result.data = context.getString(R.string.login_error_tip_verify_isnull);
            
            return result;
        }
    	
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("Mobile", mobile));
	    params.add(new BasicNameValuePair("VerifyCode", verifyCode));
	    params.add(new BasicNameValuePair("TerminalSign", terminalSign));
	    params.add(new BasicNameValuePair("AppSign", "PMH"));
	    params.add(new BasicNameValuePair("VerifyString",StringUtils.buildVerifyString(terminalSign + mobile, null)));
	    
	    try{	    	
	    	ServerResponse jsonResult=HttpClientUtil.postForm(url, params);
	    	
	    	if(jsonResult!=null){
	    		LogUtil.logDebug("UserService", " checkVerifyCode jsonResult: "+jsonResult.rawJson);
	    		if(jsonResult.isSuccess()){
	    			result.status="1";
	    		}
	    		else{
	    			result.status=jsonResult.status;
	    			result.data=jsonResult.data;
	    		}
	    	}else{
	    		LogUtil.logWarn("UserService", "json is error");
	    		result.status="0";
	    		result.data = context.getString(R.string.network_is_not_available);
	    	}
	    		    		
	    }catch(Exception ex){
	    	result.status="100";
	    	result.data = context.getString(R.string.network_is_not_available);
	    	LogUtil.logWarnThrowable("UserService", ex);
	    }
    	
    	return result;
    }
    
    public ApiResponse confirmAddCard(){
    	ApiResponse result = new ApiResponse();
    	
    	String url = ServerApiUrls.getApiUrl("User/ConfirmAddCard");
    	
	    try{	    	
	    	// The null body is cast to List<NameValuePair> so the compiler picks that postForm
	    	// overload. The request carries no parameters, not even AppSign.
	    	ServerResponse jsonResult=HttpClientUtil.postForm(url, (List<NameValuePair>)null);
	    	
	    	if(jsonResult!=null){
	    		LogUtil.logDebug("UserService", " confirmAddCard jsonResult: "+jsonResult.rawJson);
	    		if(jsonResult.isSuccess()){
	    			result.status="1";
	    		}
	    		else{
	    			result.status=jsonResult.status;
	    			result.data=jsonResult.data;
	    		}
	    	}else{
	    		LogUtil.logWarn("UserService", "json is error");
	    		result.status="0";
	    		result.data = context.getString(R.string.network_is_not_available);
	    	}
	    		    		
	    }catch(Exception ex){
	    	result.status="100";
	    	result.data = context.getString(R.string.network_is_not_available);
	    	LogUtil.logWarnThrowable("UserService", ex);
	    }
    	
    	return result;
    }
    
    public String getHostName() {
        String host = null;
        try
        {
            URL url = new URL(ServerApiUrls.getBaseUrl());
            host = url.getHost();
        }
        catch (MalformedURLException e)
        {
            LogUtil.logException("UserService", e);
            host = "api.service.example";
        }
        return host;
    }
}
