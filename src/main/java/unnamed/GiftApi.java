package unnamed;

import com.rallefen.pmh.model.viewmodel.GiftDetailViewModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 礼品详情与兑换（GiftDetailActivity）
 */
public class GiftApi {
    /**
     * data: the GiftDetailViewModel on success, else the server's message. An exception gives
     * status and code "100".
     */
    public static ApiResponse getGiftDetail(String giftId) {
        List<NameValuePair> paramsLst = new ArrayList<NameValuePair>();
        paramsLst.add(new BasicNameValuePair("GiftId", giftId));
        return ApiResponse.post("PointMall/GetGiftDetail", paramsLst, GiftDetailViewModel.class);
    }

    /**
     * data: the points left after the exchange, as a string, on success; else the server's
     * message. An exception gives status "100".
     */
    public static ApiResponse exchangeGift(String giftId, String mobile) {
        String url = ServerApiUrls.getApiUrl("PointMall/ExchangeGift");
        ApiResponse apiResponse = new ApiResponse();
        try {
            List<NameValuePair> paramsLst = new ArrayList<NameValuePair>();
            paramsLst.add(new BasicNameValuePair("GiftId", giftId));
            paramsLst.add(new BasicNameValuePair("Mobile", mobile));

            ServerResponse result = HttpClientUtil.postForm(url, paramsLst);
            if (result != null) {
                if (result.isSuccess()) {
                    apiResponse.data = result.getDataString("CurrentPoint");
                } else {
                    apiResponse.data = result.data;
                }
                apiResponse.status = result.status;
            } else {
                apiResponse.status = "100";
            }
        } catch (Exception ex) {
            apiResponse.status = "100";
        }
        return apiResponse;
    }
}
