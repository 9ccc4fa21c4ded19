/*
 * Wraps the coupon endpoints of the server API: each public method builds a list of form pairs,
 * posts them with HttpClientUtil.postForm and turns the ServerResponse into an ApiResponse. On
 * success the data is decoded into the model type that method names. On a server-side failure the
 * raw data is copied as it is, and for obtaining or buying the server code is copied too. A null
 * response, an exception or an empty coupon id leaves status "100" with no data. The class is
 * reached through the instance that getInstance creates on first use and keeps no other state.
 */
package unnamed;

import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.framework.business.model.AreaModel;
import com.google.gson.reflect.TypeToken;
import com.rallefen.pmh.model.datamodel.CouponListDataModel;
import com.rallefen.pmh.model.viewmodel.CouponBuySucceedModel;
import com.rallefen.pmh.model.viewmodel.CouponDetailModel;
import com.rallefen.pmh.model.viewmodel.CouponObtainSucceedModel;
import com.rallefen.pmh.model.viewmodel.UsableCoupon;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 优惠券Service
 */
public class CouponService {
    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static CouponService instance = null;
    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private CouponService() {
    }

    public static CouponService getInstance() {
        if (instance == null) {
            instance = new CouponService();
        }

        return instance;
    }

    /**
     * Requests one page of the coupon list for a location in the current city. The page size is
     * fixed at 15, so pageIndex picks which block of 15 the server returns. listType is passed
     * through unchanged as ListType.
     */
    public ApiResponse getCouponList(int pageIndex, String latitude, String longitude, int listType) {
        ApiResponse apiResponse = new ApiResponse();
        try {
            // 请求参数
            String url = ServerApiUrls.getApiUrl("Coupon/GetCouponList");
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("PageIndex", String.valueOf(pageIndex)));
            pairs.add(new BasicNameValuePair("PageSize", String.valueOf(15)));

            // The area comes from the city BaseDataService currently holds, not from a parameter.
            // If that call gives null, reading AreaId throws and the catch below turns it into
            // status "100".
            AreaModel areaModel = BaseDataService.getInstance().getCurrentCity();
            pairs.add(new BasicNameValuePair("AreaId", areaModel.AreaId));

            // If either coordinate is empty, both fall back to the application-wide current
            // position, so a given coordinate is never sent beside a stored one. For example,
            // latitude "31.2" with an empty longitude sends the stored pair.
            if(StringUtils.isEmpty(latitude) || StringUtils.isEmpty(longitude)){
                pairs.add(new BasicNameValuePair("Latitude", String.valueOf(PDWApplicationBase.currentLatitude)));
                pairs.add(new BasicNameValuePair("Longitude", String.valueOf(PDWApplicationBase.currentLongitude)));
            }else{
                pairs.add(new BasicNameValuePair("Latitude", latitude));
                pairs.add(new BasicNameValuePair("Longitude", longitude));
            }

            pairs.add(new BasicNameValuePair("ListType", String.valueOf(listType)));

            // 请求后台数据
            ServerResponse result = HttpClientUtil.postForm(url, pairs);
            // Status is copied from the server in both branches, so the caller tells success from
            // failure by status alone. Data holds either the decoded list or the raw server
            // payload.
            if (result != null) {
                if (result.isSuccess()) {
                    // The anonymous TypeToken subclass keeps the generic element type, which lets
                    // Gson build a List of CouponListDataModel rather than a list of untyped maps.
                    apiResponse.data = result.getDataObject(new TypeToken<List<CouponListDataModel>>() {}.getType());
                } else {
                    apiResponse.data = result.data;
                }

                apiResponse.status = result.status;
            } else {
                // A missing response object is reported with the same "100" status as an
                // exception.
                apiResponse.status = "100";
            }
        } catch (Exception e) {
            apiResponse.status = "100";
            LogUtil.logWarnThrowable("ServerCouponService", e);
        }

        return apiResponse;
    }

    /**
     * Fetches the coupons usable at one shop. shopId is sent as given, with no empty check here.
     */
    public ApiResponse getUsableCoupons(String shopId) {
        ApiResponse apiResponse = new ApiResponse();
        try {
            // 请求参数
            String url = ServerApiUrls.getApiUrl("Coupon/GetUsableCoupon");
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("ShopId", shopId));

            // 请求后台数据
            ServerResponse result = HttpClientUtil.postForm(url, pairs);
            if (result != null) {
                if (result.isSuccess()) {
                    // Decoded as a single UsableCoupon object, not a list.
                    apiResponse.data = result.getDataObject(new TypeToken<UsableCoupon>() {}.getType());
                } else {
                    apiResponse.data = result.data;
                }

                apiResponse.status = result.status;
            } else {
                apiResponse.status = "100";
            }
        } catch (Exception e) {
            apiResponse.status = "100";
            LogUtil.logWarnThrowable("ServerCouponService", e);
        }

        return apiResponse;
    }

    /**
     * Loads one coupon's details; isReceive is sent as its decimal text, so 1 becomes "1".
     */
    public ApiResponse getCouponDetail(String couponId, int isReceive) {
        ApiResponse apiResponse = new ApiResponse();
        // A null or empty id is rejected locally with status "100" and no network call.
        if (StringUtils.isEmpty(couponId)) {
            apiResponse.status = "100";
        } else {
            try {
                // 请求参数
                String url = ServerApiUrls.getApiUrl("Coupon/GetCouponDetail");
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                pairs.add(new BasicNameValuePair("CouponId", couponId));
                pairs.add(new BasicNameValuePair("IsReceive", isReceive + ""));

                // 请求后台数据
                ServerResponse result = HttpClientUtil.postForm(url, pairs);
                if (result != null) {
                    if (result.isSuccess()) {
                        apiResponse.data = result.getDataObject(new TypeToken<CouponDetailModel>() {}.getType());
                    } else {
                        apiResponse.data = result.data;
                    }

                    apiResponse.status = result.status;
                } else {
                    apiResponse.status = "100";
                }
            } catch (Exception e) {
                apiResponse.status = "100";
                LogUtil.logWarnThrowable("ServerCouponService", e);
            }
        }

        return apiResponse;
    }

    /**
     * Asks the server to hand out the given coupon; on success data is a CouponObtainSucceedModel.
     */
    public ApiResponse obtainCoupon(String couponId) {
        ApiResponse apiResponse = new ApiResponse();
        if (StringUtils.isEmpty(couponId)) {
            apiResponse.status = "100";
        } else {
            try {
                // 请求参数
                String url = ServerApiUrls.getApiUrl("Coupon/ObtainCoupon");
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                pairs.add(new BasicNameValuePair("CouponId", couponId));

                // 请求后台数据
                ServerResponse result = HttpClientUtil.postForm(url, pairs);
                if (result != null) {
                    if (result.isSuccess()) {
                        apiResponse.data = result.getDataObject(new TypeToken<CouponObtainSucceedModel>() {}.getType());
                    } else {
                        // Unlike the list and detail calls, the failure path also forwards the
                        // server code, so callers can branch on that code as well as on status.
                        apiResponse.code = result.code;
                        apiResponse.data = result.data;
                    }

                    apiResponse.status = result.status;
                } else {
                    apiResponse.status = "100";
                }
            } catch (Exception e) {
                apiResponse.status = "100";
                LogUtil.logWarnThrowable("ServerCouponService", e);
            }
        }

        return apiResponse;
    }

    /**
     * Buys number copies of a coupon. number is a string sent unchanged and is not checked here;
     * only couponId is checked.
     */
    public ApiResponse buyCoupon(String couponId, String number) {
        ApiResponse apiResponse = new ApiResponse();
        if (StringUtils.isEmpty(couponId)) {
            apiResponse.status = "100";
        } else {
            try {
                // 请求参数
                String url = ServerApiUrls.getApiUrl("Coupon/BuyCoupon");
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                pairs.add(new BasicNameValuePair("CouponId", couponId));
                pairs.add(new BasicNameValuePair("Number", number));

                // 请求后台数据
                ServerResponse result = HttpClientUtil.postForm(url, pairs);
                if (result != null) {
                    if (result.isSuccess()) {
                        // Uses the Class overload of getDataObject, since CouponBuySucceedModel
                        // needs no generic type token.
                        apiResponse.data = result.getDataObject(CouponBuySucceedModel.class);
                    } else {
                        apiResponse.code = result.code;
                        apiResponse.data = result.data;
                    }

                    apiResponse.status = result.status;
                } else {
                    apiResponse.status = "100";
                }
            } catch (Exception e) {
                apiResponse.status = "100";
                LogUtil.logWarnThrowable("ServerCouponService", e);
            }
        }

        return apiResponse;
    }

    /**
     * 获取我的优惠券列表.
     * @param pageIndex
     * @param listType
     */
    @SuppressWarnings("unchecked")
	public ApiResponse getMyCouponList(int pageIndex, int listType) {
        ApiResponse response = new ApiResponse();
        try {
            // Lists the user's own coupons page by page with the same fixed size of 15 as
            // getCouponList, but sends no area or coordinates.
            String reqUrl = ServerApiUrls.getApiUrl("Coupon/GetMyCouponList");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("PageIndex", String.valueOf(pageIndex)));
            params.add(new BasicNameValuePair("PageSize", String.valueOf(15)));
            params.add(new BasicNameValuePair("ListType", String.valueOf(listType)));

            ServerResponse apiResponse = HttpClientUtil.postForm(reqUrl, params);
            if (apiResponse != null) {
                if (apiResponse.isSuccess()) {
                	Type type = new TypeToken<List<CouponListDataModel>>(){}.getType();
                    // The cast is unchecked, which is why the method suppresses that warning. It
                    // matches only because the type token above names the same list type.
                    response.data = (List<CouponListDataModel>) apiResponse.getDataObject(type);
                } else {
                    response.data = apiResponse.data;
                }
                response.status = apiResponse.status;

            } else {
                response.status = "100";
            }

        } catch (Exception e) {
            response.status = "100";
            // Logged under its own tag, separate from the other coupon calls.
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

        // couponId is required and checked; orderId is optional.
        ApiResponse response = new ApiResponse();
        if (StringUtils.isEmpty(couponId)) {
            response.status = "100";

        } else {

            try {
                String reqUrl = ServerApiUrls.getApiUrl("Coupon/GetMyCouponDetail");
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("CouponId", couponId));
                // A null order id is sent as an empty string, so the OrderId field is always
                // present in the form.
                params.add(new BasicNameValuePair("OrderId", orderId == null ? "" : orderId));

                ServerResponse apiResponse = HttpClientUtil.postForm(reqUrl, params);
                if (apiResponse != null) {
                    if (apiResponse.isSuccess()) {
                        // Decoded into the same CouponDetailModel as getCouponDetail, using the
                        // Class overload.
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
