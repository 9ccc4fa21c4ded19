/*
 * Static helpers for the message endpoints: each posts form fields through HttpClientUtil to a URL
 * from ServerApiUrls and maps the ServerResponse into a new ApiResponse. Server statuses are
 * copied through on both success and failure. A null reply or a caught exception becomes status
 * "100". Only getNewMessageList parses data into typed MessageViewModel objects, and the class
 * holds no state beyond its log tag, so the methods can be called in any order.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;
import com.rallefen.pmh.model.viewmodel.MessageViewModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MessageService {

	/**
	 * Log tag for the debug lines written when a request throws.
	 */
	private static String TAG = "MessageReq";
	
	/**
	 * 得到消息列表
	 * @param pageIndex
	 */
	public static ApiResponse getNewMessageList(int pageIndex) {
		ApiResponse result = new ApiResponse();
		String url = ServerApiUrls.getApiUrl("Message/GetNewMessageList");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Page size is fixed at 15; pageIndex is sent as its decimal string, so 2 becomes "2".
		params.add(new BasicNameValuePair("PageSize", "15"));
		params.add(new BasicNameValuePair("PageIndex", pageIndex+""));
		
		try {
			ServerResponse json = HttpClientUtil.postForm(url, params);

			if (json != null) {
				if (json.isSuccess()) {
					Type type = new TypeToken<List<MessageViewModel>>(){}.getType();
					// The TypeToken keeps the element type so data is parsed as a list of
					// MessageViewModel.
					List<MessageViewModel> msgList = (List<MessageViewModel>)json.getDataObject(type);
					result.status = json.status;
					result.data = msgList;
				} else {
					result.status = json.status;
					result.data = json.data;
					if("3".equals(json.status)){
						
					}
				}
			} else {
				// A null reply is reported the same way as an exception, with status "100".
				result.status = "100";
			}

		} catch (Exception e) {
			LogUtil.logDebug(TAG, e.getMessage());
			result.status = "100";
		}
		return result;
	}
	
	/**
	 * 批量修改消息状态
	 * @param messageIds
	 */
	public static ApiResponse updateMessageStatus (String messageIds) { 
		ApiResponse result = new ApiResponse();
		String url = ServerApiUrls.getApiUrl("Message/UpdateMessageStatus");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// messageIds goes out as one field, so the caller must already have joined several IDs
		// into this string.
		params.add(new BasicNameValuePair("MessageIds", messageIds));
		
		try {
			ServerResponse json = HttpClientUtil.postForm(url, params);

			if (json != null) {
				if (json.isSuccess()) {
					// On success only status is set, and data stays as the new ApiResponse left
					// it.
					result.status = json.status;
				} else {
					result.status = json.status;
					result.data = json.data;
					if("3".equals(json.status)){
						
					}
				}
			} else {
				result.status = "100";
			}

		} catch (Exception e) {
			LogUtil.logDebug(TAG, e.getMessage());
			result.status = "100";
		}
		return result;
	}
	
	/**
	 * 是否有新消息
	 */
	public static ApiResponse hasNewMessage() {
		ApiResponse result = new ApiResponse();
		String url = ServerApiUrls.getApiUrl("Message/HasNewMessage");
		// No fields are posted; an empty list is passed here rather than null.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		try {
			ServerResponse json = HttpClientUtil.postForm(url, params);

			if (json != null) {
				// Both branches copy status and data unchanged, so the caller reads the answer
				// from data whatever the status.
				if (json.isSuccess()) {
					result.status = json.status;
					result.data = json.data;
				} else {
					result.status = json.status;
					result.data = json.data;
				}
			} else {
				result.status = "100";
			}

		} catch (Exception e) {
			// The exception is dropped without logging, unlike in the other methods.
			result.status = "100";
		}
		return result;
	}

	/**
	 * 移除消息
	 * @param messageIds
	 */
	public static ApiResponse removeMessage (String messageIds) { 
		ApiResponse result = new ApiResponse();
		String url = ServerApiUrls.getApiUrl("Message/RemoveMessage");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The same single MessageIds field as updateMessageStatus, posted to the remove endpoint
		// instead.
		params.add(new BasicNameValuePair("MessageIds", messageIds));
		
		try {
			ServerResponse json = HttpClientUtil.postForm(url, params);

			if (json != null) {
				if (json.isSuccess()) {
					result.status = json.status;
				} else {
					result.status = json.status;
					result.data = json.data;
					if("3".equals(json.status)){
						
					}
				}
			} else {
				result.status = "100";
			}

		} catch (Exception e) {
			LogUtil.logDebug(TAG, e.getMessage());
			result.status = "100";
		}
		return result;
	}	
}
