/*
 * Static pass-throughs to the PayService singleton: queryOrders calls requestOrderSign and
 * postParams calls notifyOrderPay.
 */
package unnamed;

import java.util.List;

import org.apache.http.NameValuePair;

public class OrderRequests {
	public static ApiResponse queryOrders(String orderNo, String outMoney, String OrderName,int handleType) {
		return PayService.getInstance().requestOrderSign(orderNo, outMoney,
				OrderName,handleType);
	}

	public static ApiResponse postParams(List<NameValuePair> nvps) {
		return PayService.getInstance().notifyOrderPay(nvps);
	}

}
