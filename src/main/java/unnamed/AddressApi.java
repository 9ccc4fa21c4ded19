/*
 * Sends address changes to the server: each method builds the form fields and posts them through
 * ApiResponse.post with no result type, so the answer's data is passed on unconverted.
 */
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
     * and code "100".
     */
    public static ApiResponse addAddress(String address) {
        List<NameValuePair> paramsLst = new ArrayList<NameValuePair>();
        paramsLst.add(new BasicNameValuePair("Address", address));
        return ApiResponse.post("User/AddAddress", paramsLst, null);
    }

    public static ApiResponse updateAddress(String addressId, String address) {
        List<NameValuePair> paramsLst = new ArrayList<NameValuePair>();
        // Both fields go in one form; updateAddress gets the same status and code handling as
        // addAddress because both use the same post.
        paramsLst.add(new BasicNameValuePair("AddressId", addressId));
        paramsLst.add(new BasicNameValuePair("Address", address));
        return ApiResponse.post("User/UpdateAddress", paramsLst, null);
    }
}
