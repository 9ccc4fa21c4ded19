/*
 * Fetches the home screen data for an area one page of 15 at a time, through the instance
 * getInstance creates on first use, and wraps the reply in an ApiResponse.
 */
package unnamed;

import com.rallefen.pmh.library.PMHApplication;
import com.rallefen.pmh.model.viewmodel.HomeActivityJsonViewModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HomeService {
    private static HomeService instance = null;

    private HomeService() {
    }

    public static HomeService getInstance() {
        if (instance == null) {
            instance = new HomeService();
        }

        return instance;
    }

    public ApiResponse getHomeData(String areaId, int page) {
        ApiResponse apiResponse = new ApiResponse();
        try {
            String url = ServerApiUrls.getApiUrl("Sys/GetHomeData");

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // Pages start at 1, so zero or a negative page is raised to 1. For example, page 0
            // sends PageIndex "1" while page 3 sends "3".
            int pageIndex = page <= 0 ? 1 : page;

            params.add(new BasicNameValuePair("AreaId", areaId));
            params.add(new BasicNameValuePair("PageIndex", String.valueOf(pageIndex)));
            params.add(new BasicNameValuePair("PageSize", String.valueOf(15)));
            // AppSign is read from the application instance at request time.
            params.add(new BasicNameValuePair("AppSign", PMHApplication.getInstance().getAppSign()));
            // 请求后台数据
            ServerResponse result  = HttpClientUtil.postForm(url, params);

            if(result!=null){
                if (result.isSuccess()) {
                    apiResponse.status = result.status;
                    // On success the whole data payload is decoded as one
                    // HomeActivityJsonViewModel.
                    apiResponse.data = result.getDataObject(HomeActivityJsonViewModel.class);
                } else {
                    apiResponse.status = result.status;
                    apiResponse.data = result.data;
                }
            }else{
                apiResponse.status = "100";
            }

        } catch (Exception ex) {
            // The exception text is logged and the caller sees only status "100".
            LogUtil.logWarn("MarqueeImageService", "getHomeData error: " + ex);
            apiResponse.status = "100";
        }
        return apiResponse;
    }
}
