/*
 * Builds server endpoint URLs from the base address in the application's settings, adding a
 * version segment when tracking is enabled.
 */
package unnamed;

import com.rallefen.framework.app.PDWApplicationBase;

public class ServerApiUrls {

    public static String getApiUrl(String subPath){
    	String api_Version = AppVersion.getValue("api_version")+"";
    	
		String urlString = "";
    	AppSettings appSettings = PDWApplicationBase.getInstance().getAppSettings();	
		// With tracking on, the URL is base + "v" + api_version + "/" + subPath; for example,
		// version 2 and "login" give base + "v2/login".
		if(appSettings.isTracking()){
			urlString = getBaseUrl() + "v" + api_Version + "/" + subPath;		//base address/v1/api
		} else {
			urlString = getBaseUrl() + subPath;
		}
		
		LogUtil.logDebug("ServerAPIConstant: ", urlString);
		return urlString;
    }
    
    public static String getBaseUrl(){
    	String base = "";
		
		AppSettings appSettings = PDWApplicationBase.getInstance().getAppSettings();	
		if(appSettings != null){
			base = appSettings.getBaseUrl();
		}
		
		// 地址为空时重新加载设置后再取
		if(StringUtils.isEmpty(base)){
			// The settings are reloaded once and the base address is read again.
			appSettings.reload();
			base = appSettings.getBaseUrl();
		}

		return base;
    }

    
}
