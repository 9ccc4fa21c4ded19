/*
 * Calls the server's payment endpoints. The signed calls share one path: build name/value pairs,
 * pass the list to SignUtils.sign, copy every pair into a JSONObject, serialize it with Gson, pass
 * the string through OrderUtils.extractInnerValue and post it as a single "Data" field via
 * HttpClientUtil.requestWithParams. The refund detail call instead posts a plain form with
 * postForm. Each method returns a new ApiResponse carrying the server status, or status "100" on a
 * null response or exception; getRefundDetail and applyRefund answer empty arguments with status
 * "0" before any request.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.rallefen.pmh.model.viewmodel.OrderRefundDetailModel;
import com.rallefen.pmh.model.viewmodel.OrderSignJsonModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PayService {

	private static PayService instance;

	/**
	 * Private, so instances come only from getInstance.
	 */
	private PayService() {
		
	};

	public static PayService getInstance() {
		if (instance == null) {
			instance = new PayService();
		}
		return instance;
	}
	
	
	/**
	 * 
	 * @param outTradeNo 业务号
	 * @param totalFee 支付金额
	 * @param body json串
	 * @param orderType
	 * @return
	 */
	public ApiResponse requestOrderSign(String outTradeNo, String totalFee, String body, int orderType) {
		ApiResponse apiResponse = new ApiResponse();
		String url = ServerApiUrls.getApiUrl("Pay/OrderSign2");
		try {
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// The pairs are handed to sign before the JSON copy below, so the posted data reflects
			// the list as signing leaves it.
			params.add(new BasicNameValuePair("Body", body));
			params.add(new BasicNameValuePair("OrderType", String.valueOf(orderType)));
			params.add(new BasicNameValuePair("OutTradeNO", outTradeNo));
			params.add(new BasicNameValuePair("TotalFee", totalFee));
			
			SignUtils.sign(params);
			
			List<NameValuePair> data=new ArrayList<NameValuePair>();
			
			Gson gson=new Gson();
			GsonBuilder builder = new GsonBuilder();  
		    builder.excludeFieldsWithoutExposeAnnotation();  

		    JSONObject dataObject=new JSONObject();
		    
		    // Every pair in the list after signing becomes a key of the JSON object; a repeated
		    // name keeps only its last value, because put replaces.
		    for(int i=0;i<params.size();i++){
		    	NameValuePair item=params.get(i);
		    	dataObject.put(item.getName(), item.getValue());
		    }
		    
		    String jsonData=gson.toJson(dataObject);
		    
		    LogUtil.logDebug("PayReq", "Post jsonString:"+jsonData);
		    
			// The serialized string goes through OrderUtils.extractInnerValue and is sent as the
			// single form field "Data", with null as the second argument of requestWithParams.
			data.add(new BasicNameValuePair("Data",OrderUtils.extractInnerValue(jsonData)));

			
			ServerResponse serverResponse = HttpClientUtil.requestWithParams(url,null, data);
			if (serverResponse != null) {
				if (serverResponse.isSuccess()) {
					OrderSignJsonModel obj=serverResponse.<OrderSignJsonModel>getDataObject(new TypeToken<OrderSignJsonModel>(){}.getType());
					// The parsed sign model is returned as its toString() text, not as the object;
					// a null parse result throws and becomes status "100".
					apiResponse.data = obj.toString();
				} else {
					apiResponse.data = serverResponse.data;
				}
				apiResponse.status=serverResponse.status;
			} else {
				apiResponse.status = "100";
			}
		} catch (Exception e) {
			apiResponse.status = "100";
			LogUtil.logWarnThrowable("PayReq", e);

		}
		return apiResponse;
	}
	
	/**
	 * 通知服务端，订单已经支付完成
	 * @param params
	 * @return
	 */
	public ApiResponse notifyOrderPay(List<NameValuePair> params) {
		
		// Signing runs on the caller's list before the try block, so an exception from it reaches
		// the caller instead of becoming status "100".
		SignUtils.sign(params);
		
		ApiResponse apiResponse = new ApiResponse();
		String url = ServerApiUrls.getApiUrl("Pay/OrderPayNotify");
		try {

			List<NameValuePair> data=new ArrayList<NameValuePair>();
			
			Gson gson=new Gson();
			GsonBuilder builder = new GsonBuilder();  
		    builder.excludeFieldsWithoutExposeAnnotation();  

		    JSONObject dataObject=new JSONObject();
		    
		    for(int i=0;i<params.size();i++){
		    	NameValuePair item=params.get(i);
		    	dataObject.put(item.getName(), item.getValue());
		    }
		    
		    String jsonData=gson.toJson(dataObject);
		    
		    LogUtil.logDebug("PayReq", "Post jsonString:"+jsonData);
		    
			data.add(new BasicNameValuePair("Data",OrderUtils.extractInnerValue(jsonData)));

			
			ServerResponse serverResponse = HttpClientUtil.requestWithParams(url,null, data);
			if (serverResponse != null) {
				if (serverResponse.isSuccess()) {
					// The coupon codes are read as a list of strings from the key spelled
					// "ConponCode" in the response data.
					List<String> couponcode=serverResponse.<List<String>>getDataObject("ConponCode", new TypeToken<List<String>>(){}.getType());
					apiResponse.data = couponcode;
				} else {
					apiResponse.data = serverResponse.data;
				}
				apiResponse.status=serverResponse.status;
			} else {
				apiResponse.status = "100";
			}
		} catch (Exception e) {
			apiResponse.status = "100";
			LogUtil.logWarnThrowable("PayReq", e);
		}
		return apiResponse;
	}
	
	/**
	 * 获取退款详情
	 * @param couponDetailId
	 * @return
	 */
	public ApiResponse getRefundDetail(String couponDetailId) {
		
		ApiResponse apiResponse = new ApiResponse();
		
		// An empty id gives status "0" with no request.
		if(StringUtils.isEmpty(couponDetailId)){
			apiResponse.status="0";
			return apiResponse;
		}
		
		String url = ServerApiUrls.getApiUrl("Pay/OrderRefundDetail");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("CouponDetailId", couponDetailId));

		try {
			ServerResponse serverResponse = HttpClientUtil.postForm(url, params);
			if (serverResponse != null) {
				if (serverResponse.isSuccess()) {
					// Parsed by class rather than by TypeToken, since the target type here is not
					// generic.
					apiResponse.data = serverResponse.<OrderRefundDetailModel>getDataObject(OrderRefundDetailModel.class);
				} else {
					apiResponse.data = serverResponse.data;
				}
				apiResponse.status = serverResponse.status;
			} else {
				apiResponse.status = "100";
			}
		} catch (Exception e) {
			apiResponse.status = "100";
			LogUtil.logWarnThrowable("PayReq", e);
		}
		return apiResponse;
	}
	
	/**
	 * 申请退款
	 * @param phone 手机号
	 * @return ApiResponse
	 */
	public ApiResponse applyRefund(String orderId, String phone, int orderType) {
		ApiResponse apiResponse = new ApiResponse();

		// If either the order id or the phone is empty, the method returns status "0" with a fixed
		// message as data and sends nothing.
		if(StringUtils.isEmpty(orderId) || StringUtils.isEmpty(phone)){
			apiResponse.status="0";
			apiResponse.data="传入参数为空";
			return apiResponse;
		}
		
		try {
			String url = ServerApiUrls.getApiUrl("Pay/ApplyRefund");
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// The phone number goes in the "Number" field.
			params.add(new BasicNameValuePair("Number", phone));
			params.add(new BasicNameValuePair("OrderId", orderId));
			params.add(new BasicNameValuePair("OrderType", String.valueOf(orderType)));
			
			SignUtils.sign(params);
			
			List<NameValuePair> data=new ArrayList<NameValuePair>();
			
			Gson gson=new Gson();
			GsonBuilder builder = new GsonBuilder();  
		    builder.excludeFieldsWithoutExposeAnnotation();  

		    JSONObject dataObject=new JSONObject();
		    
		    for(int i=0;i<params.size();i++){
		    	NameValuePair item=params.get(i);
		    	dataObject.put(item.getName(), item.getValue());
		    }
		    
		    String jsonData=gson.toJson(dataObject);
		    LogUtil.logDebug("PayReq", "Post jsonString:"+jsonData);
		    
			data.add(new BasicNameValuePair("Data",OrderUtils.extractInnerValue(jsonData)));
			
			
			ServerResponse serverResponse = HttpClientUtil.requestWithParams(url,null, data);
			if (serverResponse != null) {
				// Data, status and code are copied whether or not the server reports success; no
				// model is parsed.
				apiResponse.data = serverResponse.data;
				apiResponse.status = serverResponse.status;
				apiResponse.code = serverResponse.code;
			} else {
				apiResponse.status = "100";
			}
		} catch (Exception e) {
			apiResponse.status = "100";
			LogUtil.logWarnThrowable("PayReq", e);
		}
		
		return apiResponse;
	}
	
	
}
