/*
 * Sends a gift exchange request for one gift id and wraps the result in an ApiResponse. The data
 * is a decoded MyGiftJsonViewModel on success and the raw data otherwise, and status is "100" for
 * a null response or any exception.
 */
package unnamed;

import com.rallefen.pmh.model.viewmodel.MyGiftJsonViewModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 礼品兑换Service
 */
public class GiftExchangeService {
    public static ApiResponse exchangeGift(String giftId) {
        String url = ServerApiUrls.getApiUrl("PointMall/ExchangeGift");
        ApiResponse apiResponse = new ApiResponse();
        try {
            List<NameValuePair> paramsLst = new ArrayList<NameValuePair>();
            paramsLst.add(new BasicNameValuePair("GiftId", giftId));

            // Goes through requestWithParams with a null second argument rather than postForm; the
            // catch below logs nothing.
            ServerResponse result =HttpClientUtil.requestWithParams(url,null, paramsLst);
            if(result != null) {
                if (result.isSuccess()) {
                    apiResponse.data = result.getDataObject(MyGiftJsonViewModel.class);

                } else {
                    apiResponse.data = result.data;
                }
                apiResponse.status = result.status;
            }else{
                apiResponse.status = "100";
            }

        }
        catch(Exception ex)
        {
            apiResponse.status = "100";
        }
        return apiResponse;
    }
}
