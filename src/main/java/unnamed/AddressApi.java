package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 地址Service（AddNewAddressActivity）
 */
public class AddressApi {
    /**
     * data: the new address id on success, else the server's message. An exception gives status
     * "100".
     */
    public static ApiResponse addAddress(String address) {
        List<NameValuePair> paramsLst = new ArrayList<NameValuePair>();
        paramsLst.add(new BasicNameValuePair("Address", address));
        return post("User/AddAddress", paramsLst);
    }

    public static ApiResponse updateAddress(String addressId, String address) {
        List<NameValuePair> paramsLst = new ArrayList<NameValuePair>();
        paramsLst.add(new BasicNameValuePair("AddressId", addressId));
        paramsLst.add(new BasicNameValuePair("Address", address));
        return post("User/UpdateAddress", paramsLst);
    }

    private static ApiResponse post(String method, List<NameValuePair> paramsLst) {
        ApiResponse apiResponse = new ApiResponse();
        try {
            ApiResponse2 result = HttpClientUtil.postForm(ServerApiUrls.getApiUrl(method), paramsLst);
            if (result != null) {
                apiResponse.data = result.data;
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
