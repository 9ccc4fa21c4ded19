package unnamed;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * The result a service method hands to its screen. status: "1" success, "0" failed (data holds
 * the server's message), "3" not logged in, "100" no network or an unreadable answer; null until
 * set. code: the server's "code", or "100" beside status "1" when the data came from the local
 * cache.
 */
public class ApiResponse extends ItemData {
	public String status;
	public String code;

	/**
	 * Posts the form to the api. On success data is read as type, or stays the server's data when
	 * type is null; a failure keeps the server's message. No answer or an error gives status and
	 * code "100".
	 */
	public static ApiResponse post(String api, List<NameValuePair> params, Type type) {
		ApiResponse apiResponse = new ApiResponse();
		try {
			ServerResponse result = HttpClientUtil.postForm(ServerApiUrls.getApiUrl(api), params);
			if (result != null) {
				apiResponse.data = result.isSuccess() && type != null ? result.getDataObject(type) : result.data;
				apiResponse.status = result.status;
				apiResponse.code = result.code;
			} else {
				apiResponse.status = "100";
				apiResponse.code = "100";
			}
		} catch (Exception e) {
			apiResponse.status = "100";
			apiResponse.code = "100";
			LogUtil.logWarnThrowable(api, e);
		}
		return apiResponse;
	}
}
