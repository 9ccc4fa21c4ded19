package unnamed;

import com.google.gson.reflect.TypeToken;
import com.rallefen.pmh.model.datamodel.CouponListDataModel;
import com.rallefen.pmh.model.viewmodel.CouponDetailModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 优惠券业务逻辑服务.
 */
public class CouponService2 {

    /**
     * Created lazily on the first getInstance call.
     */
    private static CouponService2 instance = null;

    private CouponService2() {}

    public static CouponService2 getInstance() {
        if (instance == null) {
            instance = new CouponService2();
        }
        return instance;
    }

    /**
     * 获取我的优惠券列表.
     * @param pageIndex
     * @param listType
     */
    @SuppressWarnings("unchecked")
	public ApiResponse getMyCouponList(int pageIndex, int listType) {
        ApiResponse response = new ApiResponse();
        // Everything, including building the URL, runs inside the try, so any failure ends as
        // status "100".
        try {
            String reqUrl = ServerApiUrls.getApiUrl("Coupon/GetMyCouponList");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("PageIndex", String.valueOf(pageIndex)));
            // The page size is fixed at 15, the same as the message list.
            params.add(new BasicNameValuePair("PageSize", String.valueOf(15)));
            params.add(new BasicNameValuePair("ListType", String.valueOf(listType)));

            ApiResponse2 apiResponse = HttpClientUtil.postForm(reqUrl, params);
            if (apiResponse != null) {
                if (apiResponse.isSuccess()) {
                	// A TypeToken keeps CouponListDataModel as the list's element type; a plain
                	// Class would lose it.
                	Type type = new TypeToken<List<CouponListDataModel>>(){}.getType();
                    response.data = (List<CouponListDataModel>) apiResponse.getDataObject(type);
                } else {
                    response.data = apiResponse.data;
                }
                // The server status is copied for both success and failure, so callers must check
                // it before trusting the type of data.
                response.status = apiResponse.status;

            } else {
                response.status = "100";
            }

        } catch (Exception e) {
            response.status = "100";
            LogUtil.logWarnThrowable("MyCouponReq", e);
        }
        return response;
    }

    /**
     * 获取优惠券的详情.
     *
     * @param couponId
     * @param orderId
     */
    public ApiResponse getMyCouponDetail(String couponId, String orderId) {

        ApiResponse response = new ApiResponse();
        // An empty couponId returns "100" without sending a request, where the member-card methods
        // use "0" for this case.
        if (StringUtils.isEmpty(couponId)) {
            response.status = "100";

        } else {

            try {
                String reqUrl = ServerApiUrls.getApiUrl("Coupon/GetMyCouponDetail");
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("CouponId", couponId));
                // A null orderId is sent as "", so OrderId is always present.
                params.add(new BasicNameValuePair("OrderId", orderId == null ? "" : orderId));

                ApiResponse2 apiResponse = HttpClientUtil.postForm(reqUrl, params);
                if (apiResponse != null) {
                    if (apiResponse.isSuccess()) {
                        // CouponDetailModel is not generic, so its Class object is enough for
                        // parsing.
                        response.data = apiResponse.getDataObject(CouponDetailModel.class);
                    } else {
                        response.data = apiResponse.data;
                    }
                    response.status = apiResponse.status;

                } else {
                    response.status = "100";
                }

            } catch (Exception e) {
                response.status = "100";
                LogUtil.logWarnThrowable("MyCouponReq", e);
            }
        }
        return response;
    }
}
