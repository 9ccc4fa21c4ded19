/*
 * Fetches one page of the user's points from the User/MyPoint endpoint into an ApiResponse: parsed
 * as PointJsonViewModel on success, raw data on failure, status "100" on a null response or
 * exception.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;
import com.rallefen.pmh.model.viewmodel.PointJsonViewModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PointService {
	
	//单例对象
	private static PointService instance;
	
	private PointService() {
	};
	
	public static PointService getInstance() {
		if (instance == null) {
			instance = new PointService();
		}
		return instance;
	}
	
	/**
	 * 获取我的积分
	 * @return 
	 */
	public ApiResponse getMyPoints(int pageIndex) {
		ApiResponse apiResponse=new ApiResponse();
		try {
			String url = ServerApiUrls.getApiUrl("User/MyPoint");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// pageIndex is sent as given, unlike getMyGiftList, which raises values below 1; the
			// page size is fixed at 15.
			params.add(new BasicNameValuePair("PageIndex",String.valueOf(pageIndex)));
			params.add(new BasicNameValuePair("PageSize",String.valueOf(15)));
			
			ServerResponse serverResponse=HttpClientUtil.postForm(url, params);
			if(serverResponse!=null){
				if(serverResponse.isSuccess()){
				    // The whole data payload is parsed as one PointJsonViewModel rather than read
				    // by key.
				    apiResponse.data=serverResponse.getDataObject(new TypeToken<PointJsonViewModel>(){}.getType());
				}else{
					apiResponse.data=serverResponse.data;
				}
				apiResponse.status=serverResponse.status;
			}else{
				apiResponse.status="100";
			}
		} catch (Exception e) {
			apiResponse.status="100";
			LogUtil.logWarnThrowable("PointDetailReq",e);
		}
		
		return apiResponse;
	}
	
	
}
