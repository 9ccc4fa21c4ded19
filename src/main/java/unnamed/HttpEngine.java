/*
 * Contract for the network backend that HttpClientUtil forwards to. It covers request, form,
 * upload and raw-execute calls, plus response reading, cookie syncing, header setting and
 * plain-text fetching. Every method returning a ServerResponse declares
 * NetworkUnavailableException, and all but getForm also declare MessageException.
 */
package unnamed;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.params.HttpParams;

public interface HttpEngine {
	ServerResponse requestWithParams(String url, HttpParams p, List<NameValuePair> cookies) throws NetworkUnavailableException, MessageException;
	ServerResponse requestWithTimeout(String url, int timeout, HttpParams p, List<NameValuePair> cookies) throws NetworkUnavailableException, MessageException;
	
	ServerResponse uploadFile(String url, HttpParams params, List<NameValuePair> cookies, File file) throws NetworkUnavailableException, MessageException, UnsupportedEncodingException;
	
	ServerResponse postForm(String url, List<NameValuePair> params) throws NetworkUnavailableException, MessageException;
	ServerResponse postFormWithTimeout(String url, int timeout, List<NameValuePair> params) throws NetworkUnavailableException, MessageException;
	
	ServerResponse getForm(String url, List<NameValuePair> params) throws NetworkUnavailableException;
	/**
	 * Returns the unwrapped HttpResponse; callers read its body through readResponseBody.
	 */
	HttpResponse executeRaw(String url, HttpParams p, List<NameValuePair> cookies) throws NetworkUnavailableException;
	
	String readResponseBody(HttpResponse resp);
	
	void syncCookies(String url, CookieStore cookies);
	
	void setHeader(String key, String name, String value);
	
	String fetchText(String requestUrl);
}
