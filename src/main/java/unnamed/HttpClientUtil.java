/*
 * Static facade over a swappable HttpEngine: each request, cookie and header method forwards to
 * the shared engine field. That field starts as DefaultHttpEngine and can be replaced for all
 * callers at once. The string helpers do not touch the engine; they build query URLs, encode form
 * parameters, and parse query strings or callback URLs into a Bundle.
 */
package unnamed;

import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.params.HttpParams;

public class HttpClientUtil {
	public static boolean enabled = true;
	
	/**
	 * Public and mutable; replacing it changes the backend for every forwarding method below.
	 */
	public static HttpEngine engine = new DefaultHttpEngine();
	
	public static void syncCookies(String url, CookieStore cookies) {
		engine.syncCookies(url, cookies);
	}
	
	public static ServerResponse requestWithParams(String url, HttpParams params, List<NameValuePair> cookies) throws NetworkUnavailableException, MessageException {
		return engine.requestWithParams(url, params, cookies);
	}
	
	public static ServerResponse requestWithTimeout(String url, int timeout, HttpParams p, List<NameValuePair> cookies) throws NetworkUnavailableException, MessageException {
		return engine.requestWithTimeout(url, timeout, p, cookies);
	}
	
	public static ServerResponse uploadFile(String url, HttpParams params, List<NameValuePair> cookies, File file) throws NetworkUnavailableException, MessageException, UnsupportedEncodingException {
		return engine.uploadFile(url, params, cookies, file);
	}
	
	public static ServerResponse postForm(String url, List<NameValuePair> params) throws NetworkUnavailableException, MessageException {
		return engine.postForm(url, params);
	}
	
	public static ServerResponse postFormWithTimeout(String url, int timeout, List<NameValuePair> params) throws NetworkUnavailableException, MessageException {
		return engine.postFormWithTimeout(url, timeout, params);
	}
	
	public static ServerResponse postFormSimple(String url, HttpParams p, List<NameValuePair> params) throws NetworkUnavailableException, MessageException {
		return engine.postForm(url, params);
	}
	
	public static ServerResponse getForm(String url, List<NameValuePair> params) throws NetworkUnavailableException {
		return engine.getForm(url, params);
	}
	
	/**
	 * Adds ? when the URL has none, or & when it already has a query not ending in ? or &, then
	 * appends the name=value pairs. For example, "a?x=1" with b=2 becomes "a?x=1&b=2", and "a"
	 * becomes "a?b=2". Values are URL-encoded but names are not; null or empty params return the
	 * URL unchanged.
	 */
	public static String buildQueryUrl(String url, List<NameValuePair> params) {
		if (params != null && params.size() > 0) {
			if (url.indexOf("?") < 0) {
				url += "?";
			} else if (!url.endsWith("?") && !url.endsWith("&")) {
				url += "&";
			}
			
			String sqs = "";
			for (int i = 0; i < params.size(); i++) {
				NameValuePair pair = params.get(i);
				sqs += "&" + pair.getName() + "=" + URLEncoder.encode(pair.getValue());
			}
			// Drops the leading & that the loop puts before the first pair.
			url += sqs.substring(1);
			
			LogUtil.logDebug("HttpClientUtil", url);
		}
		return url;
	}
	
	public static HttpResponse executeRaw(String url, HttpParams p, List<NameValuePair> cookies) throws NetworkUnavailableException {
		return engine.executeRaw(url, p, cookies);
	}
	
	public static String readResponseBody(HttpResponse resp) throws IOException {
		return engine.readResponseBody(resp);
	}
	
	public static Bundle parseCallbackUrl(String url) {
		// Rewrites the custom scheme text to http so that java.net.URL accepts the callback URL.
		url = url.replace("weiboconnect", "http");
		Bundle bundle;
		try {
			URL u = new URL(url);
			bundle = HttpClientUtil.parseQuery( u.getQuery() );
			// Fragment parameters are merged after the query ones, so a name found in both keeps
			// the fragment value; a malformed URL gives an empty Bundle.
			bundle.putAll( HttpClientUtil.parseQuery( u.getRef() ) );
		} catch (MalformedURLException e) {
			bundle = new Bundle();
		}
		return bundle;
	}
	
	public static Bundle parseQuery(String query) {
		Bundle params = new Bundle();
		if (query != null) {
			// For "a=1&b&c=x=y", a maps to "1" and b to the empty string, while c is dropped
			// because it splits into three parts. "a=" also yields an empty value, since split
			// removes trailing empty strings.
			String[] array = query.split("&");
			for( String parameter : array ) {
				String[] v = parameter.split("=");
				if(v.length == 2){
					params.putString(URLDecoder.decode(v[0]), URLDecoder.decode(v[1]));
				}else if(v.length == 1){
					params.putString(URLDecoder.decode(v[0]), "");
				}
			}
		}
		return params;
	}
	
	public static String encodeParams( FormParams pArgument ){
		if(pArgument != null){
			StringBuilder sb = new StringBuilder();
			boolean first = true;
			for( int loc = 0; loc < pArgument.size(); loc++ ) {
				if( first )
					first = false;
				else
					sb.append("&");
				// A null or empty value becomes "name="; names and values are URL-encoded, and
				// pairs are joined by & with no separator before the first.
				String url = pArgument.getValue(loc) == null || "".equals(pArgument.getValue(loc)) ? "" : URLEncoder.encode(pArgument.getValue(loc));
				sb.append(URLEncoder.encode(pArgument.getName(loc)) + "=" + url );
			}
			return sb.toString();
		}else{
			return "";
		}
	}
	
	public static void setHeader(String key, String name, String value) {
		engine.setHeader(key, name, value);
	}
	
	public static String fetchText(String requestUrl) {
		return engine.fetchText(requestUrl);
	}
	
}
