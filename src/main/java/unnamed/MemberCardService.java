/*
 * Wraps the server's member-card endpoints in one lazily created singleton. Each method builds a
 * URL through ServerApiUrls, posts form pairs via HttpClientUtil, and turns the ServerResponse
 * into a fresh ApiResponse. On success the JSON data is parsed into a typed model with a Gson
 * TypeToken. On a server-side failure the raw status and data are copied through unchanged, so
 * callers read status to decide how to interpret data. Client-side failures mostly become status
 * "0" for missing arguments or a null reply and "100" for a caught exception, while
 * obtainMemberCard also puts a localized message from the shared application context into data.
 */
package unnamed;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.rallefen.pmh.R;
import com.rallefen.pmh.library.PMHApplication;
import com.rallefen.pmh.model.datamodel.CardInfoDataModel;
import com.rallefen.pmh.model.datamodel.MemberCardDataModel;
import com.rallefen.pmh.model.viewmodel.MemberCardInfoModel;
import com.rallefen.pmh.model.viewmodel.MemberCardListViewModel;
import com.rallefen.pmh.model.viewmodel.MemberCardTradeViewModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MemberCardService {

	/**
	 * Single shared instance, created on the first getInstance call and kept in the static field
	 * from then on.
	 */
	private static MemberCardService instance = null;
	/**
	 * Application context captured at construction; used only to load localized message strings in
	 * obtainMemberCard.
	 */
	private Context context = null;
	
	/**
	 * Private, so getInstance is the only way to get the service; PMHApplication.appContext is
	 * read once here, so it needs to be set before the first getInstance call.
	 */
	private MemberCardService() {
		context = PMHApplication.appContext;
	}
	
	/**
	 * Returns the shared instance, creating it the first time it is asked for.
	 */
	public static MemberCardService getInstance() {
		if(instance == null) {
			instance = new MemberCardService();
		}
		return instance;
	}

	/**
	 * Fetches the current user's member cards; no fields are sent, so a null parameter list is
	 * passed to postForm.
	 */
	public ApiResponse getMemberCardList() {
		ApiResponse response = new ApiResponse();
		String reqUrl = ServerApiUrls.getApiUrl("User/GetMemberCardList");
		LogUtil.logDebug("MemberCardService", "我的会员卡 url: " + reqUrl);
		try {
			ServerResponse jsonResponse = HttpClientUtil.postForm(reqUrl, (List) null);
			if(jsonResponse != null) {
				if (jsonResponse.isSuccess()) {
					// The anonymous TypeToken subclass keeps the generic type at runtime, so
					// getDataObject can parse data into a MemberCardListViewModel.
					Type type = new TypeToken<MemberCardListViewModel>(){}.getType();
					MemberCardListViewModel memberCardListModel = (MemberCardListViewModel) jsonResponse.getDataObject(type);
					// Status is copied from the server here rather than forced to "1" as the shop
					// methods do.
					response.status = jsonResponse.status;
					response.data = memberCardListModel;
				} else {
					response.status = jsonResponse.status;
					response.data = jsonResponse.data;
					// Failures with status "3" are passed back without the debug log; every other
					// failing status is logged.
					if(!"3".equals(jsonResponse.status)) {
						LogUtil.logDebug("MemberCardService", "getMemberCardList 获取Json数据失败");
					}
				}
			}
			
		} catch (Exception e) {
			// Any exception, including one thrown while parsing in getDataObject, sets status to
			// "100" and leaves data as it was when the exception was thrown.
			response.status = "100";
			LogUtil.logWarnThrowable("MemberCardService", e);
		}
		return response;
	}
	
	/**
	 * 获取商家的会员卡信息
	 * @param merchantId：商家ID
	 */
	public ApiResponse getShopCardInfo(String merchantId) {
		ApiResponse response = new ApiResponse();
		
		// When StringUtils.isEmpty reports the merchant ID empty, no request is made and status
		// "0" is returned with no data.
		if(StringUtils.isEmpty(merchantId)) {
			response.status = "0";
			LogUtil.logDebug("MemberCardService", "传入的商家id参数为空");
			return response;
		}
				
		String reqUrl = ServerApiUrls.getApiUrl("User/GetShopCard");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("MerchantId", merchantId));
		try {
			ServerResponse jsonResponse = HttpClientUtil.postForm(reqUrl, params);
			if(jsonResponse != null) {
				if (jsonResponse.isSuccess()) {
					// Success is normalized to "1" whichever status isSuccess accepted.
					response.status = "1";
					Type type = new TypeToken<CardInfoDataModel>(){}.getType();
					CardInfoDataModel memberCardDataModel = (CardInfoDataModel)jsonResponse.getDataObject(type);
					response.data = memberCardDataModel;
					
				} else {
					response.status = jsonResponse.status;
					response.data = jsonResponse.data;
					LogUtil.logDebug("MemberCardService", "getMemberCardList 获取Json数据失败");
				}
			} else {
				// A null reply is reported like a missing argument, with status "0".
				response.status = "0";
			}
			
		} catch (Exception e) {
			response.status = "100";
			LogUtil.logWarnThrowable("MemberCardService", e);
		}
		
		return response;
	}

	/**
	 * 获取商家的会员卡
	 * @param merchantId：商家ID
	 * @param excludeMemberCardIds：要排除的会员卡id，为空时传""
	 */
	public ApiResponse getShopMemberCardList(String merchantId, String excludeMemberCardIds) {
		ApiResponse response = new ApiResponse();
		
		if(StringUtils.isEmpty(merchantId)) {
			response.status = "0";
			LogUtil.logDebug("MemberCardService", "传入的商家id参数为空");
			return response;
		}
		// An empty exclusion value is replaced by "" so the ExcludeMemberCardIds field is still
		// posted, as the method's doc asks.
		if(StringUtils.isEmpty(excludeMemberCardIds)) {
			excludeMemberCardIds = "";
		}
		String reqUrl = ServerApiUrls.getApiUrl("Shop/GetMemberCardList");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("MerchantId", merchantId));
		params.add(new BasicNameValuePair("ExcludeMemberCardIds", excludeMemberCardIds));
		try {
			ServerResponse jsonResponse = HttpClientUtil.postForm(reqUrl, params);
			if(jsonResponse != null) {
				if (jsonResponse.isSuccess()) {
					response.status = "1";
					// The TypeToken captures List<MemberCardInfoModel> so Gson builds model
					// objects for the elements rather than generic maps.
					Type type = new TypeToken<List<MemberCardInfoModel>>(){}.getType();
					List<MemberCardInfoModel> memberCardDataModelList = (List<MemberCardInfoModel>)jsonResponse.getDataObject(type);
					response.data = memberCardDataModelList;
					
				} else {
					response.status = jsonResponse.status;
					response.data = jsonResponse.data;
					LogUtil.logDebug("MemberCardService", "getMemberCardList 获取Json数据失败");
				}
			} else {
				response.status = "0";
			}
			
		} catch (Exception e) {
			response.status = "100";
			LogUtil.logWarnThrowable("MemberCardService", e);
		}
		
		return response;
	}
	
	/**
	 * 会员卡详情
	 * @param memberCardId:会员卡Id
	 * @param merchantId:商家id
	 */
	public ApiResponse getMemberCardDetail(String memberCardId, String merchantId) {
		ApiResponse response = new ApiResponse();
		
		// Returns early only when both IDs are null, so the request goes ahead when either one is
		// supplied.
		if(memberCardId == null && merchantId == null) {
			response.status = "0";
			LogUtil.logDebug("MemberCardService", "传入的参数为空");
			return response;
		}
		
		String reqUrl = ServerApiUrls.getApiUrl("Shop/GetMemberCardInfo");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Both fields are always added, whichever of the two IDs the caller passed.
		params.add(new BasicNameValuePair("MemberCardId", memberCardId));
		params.add(new BasicNameValuePair("MerchantId", merchantId));
		try {
			ServerResponse jsonResponse = HttpClientUtil.postForm(reqUrl, params);
			if(jsonResponse != null) {
				if (jsonResponse.isSuccess()) {
					response.status = "1";
					Type type = new TypeToken<MemberCardDataModel>(){}.getType();
					MemberCardDataModel memberCardDataModel = (MemberCardDataModel)jsonResponse.getDataObject(type);
					response.data = memberCardDataModel;
					
				} else {
					response.status = jsonResponse.status;
					response.data = jsonResponse.data;
					if(!"3".equals(jsonResponse.status)) {
						LogUtil.logDebug("MemberCardService", "getMemberCardDetail 获取Json数据失败");
					}
				}
			}
			
		} catch (Exception e) {
			response.status = "100";
			LogUtil.logWarnThrowable("MemberCardService", e);
		}
		return response;
	}

	/**
	 * 获取会员卡交易记录
	 * @param memberCardId:会员卡Id
	 */
	public ApiResponse getMemberCardTradeList(String memberCardId) {
		ApiResponse response = new ApiResponse();
		// An empty card ID short-circuits to status "0", with data set to an empty string rather
		// than left unset.
		if(StringUtils.isEmpty(memberCardId)) {
			response.status = "0";
			response.data = "";
			return response;
		}
		LogUtil.logDebug("MemberCardService", "会员卡交易记录的卡号ID:" + memberCardId);
		response = new ApiResponse();
		String reqUrl = ServerApiUrls.getApiUrl("Order/GetMemberCardTradeList");
		LogUtil.logDebug("MemberCardService", "会员卡交易记录: " + reqUrl);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("MemberCardId", memberCardId));
		try {
			ServerResponse jsonResponse = HttpClientUtil.postForm(reqUrl, params);
			if(jsonResponse != null) {
				if (jsonResponse.isSuccess()) {
					Type type = new TypeToken<List<MemberCardTradeViewModel>>(){}.getType();
					List<MemberCardTradeViewModel> memberCardTradeList = 
							(List<MemberCardTradeViewModel>) jsonResponse.getDataObject("TradeList", type);
					response.status = jsonResponse.status;
					response.data = memberCardTradeList;
				} else {
					response.status = jsonResponse.status;
					response.data = jsonResponse.data;
					if(!"3".equals(jsonResponse.status)) {
						LogUtil.logDebug("MemberCardService", "获取Json数据失败");
					}
				}
			}
			
		} catch (Exception e) {
			response.status = "100";
			LogUtil.logWarnThrowable("MemberCardService", e);
		}
		return response;
	}
	
	/**
	 * 领取会员卡
	 * @param shopId：商家id
	 * @param memberName:会员姓名
	 * @param birthday:生日
	 * @param sex:性别
	 */
	public ApiResponse obtainMemberCard(String shopId,String memberName,String birthday,String sex) {
		ApiResponse response = new ApiResponse();
		// Each of the four fields is compared with "" only; if any is empty no request is made,
		// and data carries the localized missing-info message.
		if(!"".equals(shopId)&&!"".equals(memberName)&&!"".equals(birthday)&&!"".equals(sex)){
			String reqUrl = ServerApiUrls.getApiUrl("Order/ObtainMemberCard");
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("ShopId",shopId));
				params.add(new BasicNameValuePair("MemberName",memberName));
				params.add(new BasicNameValuePair("Birthday",birthday));
				params.add(new BasicNameValuePair("Sex",sex));
				// Sent through requestWithParams with a null second argument, not postForm like
				// the other calls.
				ServerResponse jsonResponse = HttpClientUtil.requestWithParams(reqUrl, null, params);
				if(jsonResponse != null) {
					if (jsonResponse.isSuccess()) {
						response.status = "1";
						Type type = new TypeToken<MemberCardDataModel>(){}.getType();
						// The card model is read from the CardInfo member of the data.
						MemberCardDataModel memberCardDataModel = (MemberCardDataModel)jsonResponse.getDataObject("CardInfo", type);
						response.data = memberCardDataModel;
						
					} else {
						response.status = jsonResponse.status;
						response.data = jsonResponse.data;
					}
				} else {
					// A null reply and a caught exception both give status "0" with the
					// network-unavailable string, so callers can show data directly as the error
					// text.
					LogUtil.logWarn("MemberCardService", "json is error");
					response.status = "0";
					response.data = context.getString(R.string.network_is_not_available);
				}
			} catch (Exception e) {
				response.status = "0";
				response.data = context.getString(R.string.network_is_not_available);
				LogUtil.logWarnThrowable("MemberCardService", e);
			}
			
		}else{
			response.status = "0";
			response.data = context.getString(R.string.obtain_membership_card_user_info_is_null);
		}
		return response;
	}
	
	
	/**
	 * 更新会员卡动态状态(已读)
	 */
	public ApiResponse updateCardReadStatus(String Timestamp) {
		ApiResponse response = new ApiResponse();
		
		// Only null is rejected here, so an empty Timestamp is still posted.
		if(Timestamp == null) {
			response.status = "0";
			LogUtil.logDebug("MemberCardService", "传入的参数为空");
			return response;
		}
		
		String reqUrl = ServerApiUrls.getApiUrl("User/UpdateCardReadStatus");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Timestamp", Timestamp));
		try {
			ServerResponse jsonResponse = HttpClientUtil.postForm(reqUrl, params);
			if(jsonResponse != null) {
				// Success carries no data, only status "1".
				if (jsonResponse.isSuccess()) {
					response.status = "1";
				} else {
					response.status = jsonResponse.status;
					if(!"3".equals(jsonResponse.status)) {
						LogUtil.logDebug("MemberCardService", "获取Json数据失败");
					}
				}
			}
			
		} catch (Exception e) {
			response.status = "100";
			LogUtil.logWarnThrowable("MemberCardService", e);
		}
		return response;
	}
	
}
