/*
 * Serves coupon-related shop queries: the display text for a coupon and paged lists of chain shops
 * that accept a coupon or belong to a merchant. resolveAreaId fills a missing area id from
 * BaseDataService's current city, and ShopService calls it too. Failures are logged and become a
 * fallback string or a null list, never an exception.
 */
package unnamed;

import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.framework.business.model.AreaModel;
import com.google.gson.reflect.TypeToken;
import com.rallefen.pmh.model.datamodel.CouponDataModel;
import com.rallefen.pmh.model.datamodel.ShopBaseModel;
import com.rallefen.pmh.model.viewmodel.ShopListViewModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShopCouponService {
	
	private static ShopCouponService instance = null;
	/**
	 * Logged after every shop list request, whatever its outcome.
	 */
	private static String okLogTag="jsonResult.isOK()";
	/**
	 * Taken once when the singleton is constructed and used by resolveAreaId.
	 */
	private BaseDataService areaManager = BaseDataService.getInstance();
	
	private ShopCouponService()
	{	
	}
	
	public static ShopCouponService getInstance()
	{
		
		if(instance==null)
		{
			instance=new ShopCouponService();
		}
		return instance;	
	}
	
	
	/**
	 * Returns the raw response body only for HTTP 200. A null response, any other status code or
	 * an exception all return the text of FeatureFlags.isFirstFeatureEnabled.
	 */
	public String getCouponShowInfo(String cpBarCode) {
		String result;
		String apiUrl = ServerApiUrls.getApiUrl("Shop/GetCouponShowInfo");
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("CouponID",
				cpBarCode));
		paramList.add(new BasicNameValuePair("AppSign",
				"PMH"));
		try {
			HttpResponse httpResponse = HttpClientUtil.executeRaw(apiUrl,
					null, paramList);
			if (httpResponse == null) {
				result=FeatureFlags.isFirstFeatureEnabled.toString();
			} else {
				int responseCode=httpResponse.getStatusLine().getStatusCode();
				switch (responseCode) {
				case 200:
					result = HttpClientUtil.readResponseBody(httpResponse);
					break;
					
				default:
					result=FeatureFlags.isFirstFeatureEnabled.toString();
					break;
				}
			}
		} catch (Exception e) {
			result=FeatureFlags.isFirstFeatureEnabled.toString();
			LogUtil.logException("ShopDetailReq", e);
		}

		return result;
	}
	
	
	/**
	 * Returns null when both coupon id and merchant id are empty, when the request throws or when
	 * the server reports failure; otherwise the "ShopList" array. Page size is fixed at 15, and
	 * the position comes from the app-wide current coordinates.
	 */
	public List<ShopListViewModel> getShopListsByCoupon(int pageIndex,
			String areaId,CouponDataModel couponModel,ShopBaseModel shopBase) {
		List<ShopListViewModel> shopLists = null;

		String couponId = couponModel != null ? couponModel.CouponId : null;
		// 如果shopBase不为空，则取它的merchantId.
		String merchantId = shopBase != null ? shopBase.getMerchantId() : null;
		
		// The area is resolved before validation; a null result is still sent as AreaId.
		areaId=resolveAreaId(areaId);
		if (StringUtils.isEmpty(couponId)
				&& StringUtils.isEmpty(merchantId)) {
			LogUtil.logWarn("ShopDetailReq",
					"getShopLists时 ，CouponID 和merchantID都为空了");
			return null;
		}
		String apiUrl = ServerApiUrls.getApiUrl("Shop/GetChainShopList2");
		try {
			LogUtil.logDebug("ShopDetailReq", "getShopListsByCouponID begin");
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			if (!StringUtils.isEmpty(couponId)) {
				paramList.add(new BasicNameValuePair("CouponID",
						couponId)); // 优惠券查看
			}
			// Each id is added only when non-empty, so a merchant-only call sends no CouponID.
			if (merchantId != null && !"".equals(merchantId)) {
				paramList.add(new BasicNameValuePair("MerchantId",
						merchantId));
			}
			paramList.add(new BasicNameValuePair("AppSign",
					"PMH"));
			paramList.add(new BasicNameValuePair("PageSize", "15"));
			paramList.add(new BasicNameValuePair("PageIndex", pageIndex + ""));
			paramList.add(new BasicNameValuePair("AreaId",
					areaId));
			paramList.add(new BasicNameValuePair("Latitude",
					PDWApplicationBase.currentLatitude + ""));// 纬度
			paramList.add(new BasicNameValuePair("Longitude",
					PDWApplicationBase.currentLongitude + ""));// 经度
			ServerResponse jsonResult = HttpClientUtil.postFormSimple(apiUrl,
					null, paramList);
			LogUtil.logDebug("ShopDetailReq", okLogTag);
			if (jsonResult != null && jsonResult.isSuccess()) {
				shopLists = (List<ShopListViewModel>) jsonResult.getDataObject("ShopList", new TypeToken<List<ShopListViewModel>>() {}.getType());
			}
		} catch (Exception e) {
			LogUtil.logException("ShopDetailReq", e);
		} 

		return shopLists;
	}
	
	/**
	 * Keeps a non-empty areaId. An empty one becomes the current city's AreaId, or null when no
	 * city or id is known.
	 */
	public String resolveAreaId(String areaId) {
		if (StringUtils.isEmpty(areaId)) {
			AreaModel curCity = areaManager.getCurrentCity();
			if (curCity != null && curCity.AreaId != null) {
				areaId = curCity.AreaId;
			} else {
				LogUtil.logWarn("ShopDetailReq",
						"getShopListsByCouponID cannot get current city");
				areaId = null;
			}
		}
		return areaId;
	}
	
	/**
	 * Equivalent to resolveAreaId(null): the current city's id, or null.
	 */
	public String getCurrentAreaId() {
		return resolveAreaId(null);
	}
	
}
