/*
 * Copies cookie text for the API host into the WebView CookieManager and reads it back.
 * resolveDomain refreshes the shared domain field before each use and falls back to a fixed host
 * when the base URL is malformed. syncCookies always pushes fresh text, while getCookies pushes
 * only while cookieManager is still unset.
 */
package unnamed;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * cookie同步管理器
 *
 */
public class LoginCookieManager {
	private static LoginCookieManager instance = null;

	private CookieSyncManager cookieSyncManager;
	private CookieManager cookieManager;

	private String domain;
	private String cookieString; 

	private LoginCookieManager() {

	}

	public static LoginCookieManager getInstance() {
		if (instance == null) {
			instance = new LoginCookieManager();
		}
		return instance;
	}

	public String resolveDomain() {
		try {
			URL apiUrl = new URL(ServerApiUrls.getBaseUrl());
			domain = apiUrl.getHost();
		} catch (MalformedURLException e) {
			LogUtil.logException("LoginMgr", e);
			domain = "api.service.example";
		}

		return domain;
	}
	/**
	 * 同步cookies
	 *
	 * @param context
	 */
	public void syncCookies(Context context) {

		resolveDomain();

		cookieSyncManager = CookieSyncManager.createInstance(context);
		cookieManager = CookieManager.getInstance();

		// This local shadows the cookieString field, which only getCookies writes.
		String cookieString = HttpClientUtil.fetchText(domain);
		LogUtil.logDebug("LoginMgr", "cookie ------> domain:" + domain);
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(domain, cookieString);
		cookieSyncManager.sync();

	}

	public String getCookies(Context context) {

		resolveDomain();

		cookieSyncManager = CookieSyncManager.createInstance(context);
		cookieSyncManager.sync();

		if (cookieManager == null) {
			cookieManager = CookieManager.getInstance();

			String cookieString = HttpClientUtil.fetchText(domain);

			cookieManager.setAcceptCookie(true);
			cookieManager.setCookie(domain, cookieString);
		}

		cookieString = cookieManager.getCookie(domain);

		return cookieString;

	}

	public void saveCookieEntry(String key, String cookie) {
        if (!StringUtils.isEmpty(cookie)) {
        	
            // Only the text before the first "=" and the text between the first and second "="
            // become name and value, so "sid=ab=c" sends sid and ab. Text without "=" is ignored.
            String[] arr = cookie.split("=");
            if (arr.length > 1){
            	
                HttpClientUtil.setHeader(key, arr[0], arr[1]);
            }
        }
    }
}
