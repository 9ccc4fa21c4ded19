/*
 * Fetches point-mall gift data from the server: the full gift list and the user's own gifts, page
 * by page. Both methods post a form through HttpClientUtil.postForm and copy the server status
 * into a new ApiResponse. They parse the data on success, pass the raw data through on failure,
 * and set status "100" on a null response or any exception.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;
import com.rallefen.pmh.model.viewmodel.GiftJsonViewModel;
import com.rallefen.pmh.model.viewmodel.MyGiftJsonViewModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PointMallService {
	
	//单例对象
	private static PointMallService instance;

	/**
	 * Private, so instances come only from getInstance.
	 */
	private PointMallService() {
	};

	public static PointMallService getInstance() {
		if (instance == null) {
			instance = new PointMallService();
		}
		return instance;
	}
	
	
	/***
	 * 
	 * getGiftList
	 *  @return
	 *
	 */
	public ApiResponse getGiftList(int pageIndex) {
		ApiResponse apiResponse=new ApiResponse();
		try {
			String url = ServerApiUrls.getApiUrl("PointMall/GetGiftList");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			ServerResponse serverResponse = HttpClientUtil.postForm(url, params);
			if (serverResponse != null) {
				if (serverResponse.isSuccess()) {
					apiResponse.status=serverResponse.status;
				    // The whole data payload is parsed as one GiftJsonViewModel.
				    apiResponse.data = serverResponse.<GiftJsonViewModel>getDataObject(GiftJsonViewModel.class);
				} else {
					apiResponse.status=serverResponse.status;
					apiResponse.data = serverResponse.data;
				}
			} else {
				apiResponse.status = "100";
			}
		} catch (Exception e) {
			apiResponse.status = "100";
		}
		
		return apiResponse;
	}
	
	/****
	 * 
	 * getMyGiftList
	 *  @return
	 *
	 */
	public ApiResponse getMyGiftList(int pageIndex) {
		ApiResponse apiResponse=new ApiResponse();
		try {
			String url = ServerApiUrls.getApiUrl("PointMall/GetMyGiftList");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// A page index of 0 or below is raised to 1, so 0 and -3 both request page 1; the page
			// size is fixed at 15.
			pageIndex=pageIndex<=0?1:pageIndex;
			params.add(new BasicNameValuePair("PageIndex", String.valueOf(pageIndex)));
			params.add(new BasicNameValuePair("PageSize", String.valueOf(15)));
			
			ServerResponse serverResponse = HttpClientUtil.postForm(url, params);
			if (serverResponse != null) {
				if (serverResponse.isSuccess()) {
					apiResponse.status=serverResponse.status;
					// Only the "GiftList" key is parsed, as a list of MyGiftJsonViewModel.
					apiResponse.data = serverResponse.<List<MyGiftJsonViewModel>>getDataObject("GiftList",new TypeToken<List<MyGiftJsonViewModel>>(){}.getType());
				} else {
					apiResponse.status=serverResponse.status;
					apiResponse.data = serverResponse.data;
				}
			} else {
				apiResponse.status="100";
			}
		} catch (Exception e) {
			// The exception is not logged; status "100" is the only trace of the failure.
			apiResponse.status = "100";
		}
		return apiResponse;
	}
}
