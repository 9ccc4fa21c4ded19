/*
 * Wraps the shop endpoints: search, nearby lists, point-activity shops, offers, table info, member
 * cards, shop detail, collecting and extra info. Most methods post a form through HttpClientUtil
 * and map the ServerResponse into an ApiResponse. Success gives typed data, failure gives the raw
 * server data, and no response or an exception gives status "100". getNearbyShops, getShopDetail,
 * doCollectShop and getCollectShopList also use ShopDataAccess. They write server results into it
 * and read from it when the server returns nothing. getInstance must run first, because it sets
 * the static cache fields.
 */
package unnamed;

import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.framework.business.model.AreaModel;
import com.google.gson.reflect.TypeToken;
import com.rallefen.pmh.model.datamodel.PreferentialInfoDataModel;
import com.rallefen.pmh.model.viewmodel.ShopDetailViewModel;
import com.rallefen.pmh.model.viewmodel.ShopListViewModel;
import com.rallefen.pmh.model.viewmodel.TableTypeInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 商户服务
 *
 */
public class ShopService {

	private static ShopService instance = null;
	private static SingletonDataAccess collectCache;
	/**
	 * Static and set only inside getInstance, so any method using it depends on getInstance having
	 * run.
	 */
	private static ShopDataAccess shopCache;

	private ShopService() {
	}

	/**
	 * Synchronized so the instance and both cache references are set together once.
	 */
	public static synchronized ShopService getInstance() {

		if (instance == null) {
			instance = new ShopService();
			collectCache = SingletonDataAccess.getInstance();
			shopCache = ShopDataAccess.getInstance();
		}
		return instance;
	}

	/**
	 * 搜索商家
	 * @param keyword 关键字
	 */
	public ApiResponse searchShops(String keyword, int pageIndex, int orderType) {
		ApiResponse response = new ApiResponse();
		try {
			String apiUrl = ServerApiUrls.getApiUrl("Shop/GetList4");
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			// A missing current city, or a null keyword, throws inside the try and ends in the
			// catch with status "100".
			AreaModel currentCity = BaseDataService.getInstance().getCurrentCity();
			list.add(new BasicNameValuePair("AreaId", currentCity.AreaId));
			list.add(new BasicNameValuePair("Keyword", keyword.trim()));
			list.add(new BasicNameValuePair("Latitude", PDWApplicationBase.currentLatitude + ""));// 纬度
			list.add(new BasicNameValuePair("Longitude", PDWApplicationBase.currentLongitude + ""));// 经度
			list.add(new BasicNameValuePair("PageIndex", pageIndex + ""));
			list.add(new BasicNameValuePair("PageSize", 15 + ""));
			list.add(new BasicNameValuePair("AppSign", "PMH"));
			// The search never sends 0 or a negative type; for example 0 becomes "1".
			if (orderType <= 0) {
				orderType = 1;
			}
			list.add(new BasicNameValuePair("SupportOrderType", String.valueOf(orderType)));
			ServerResponse jsonResult = HttpClientUtil.postForm(apiUrl, list);
			if (jsonResult != null) {
				if (jsonResult.isSuccess()) {
					response.code = jsonResult.code;
					response.status = jsonResult.status;
					List<ShopListViewModel> shopLists = (List<ShopListViewModel>) jsonResult.getDataObject("ShopList", new TypeToken<List<ShopListViewModel>>() {
					}.getType());
					response.data = shopLists;

				} else {
					response.code = jsonResult.code;
					response.status = jsonResult.status;
					response.data = jsonResult.data;
					LogUtil.logWarn("ServerShopService", "json is error");
				}
			} else {// json格式不正确，提示网络问题
				response.status = "100";
			}
		} catch (Exception e) {
			response.status = "100";
			// This catch sets data to "100" as well as the status.
			response.data = "100";
			LogUtil.logWarnThrowable("ServerShopService", e);
		}
		return response;
	}

	/**
	 * 获取附近的商家
	 * @param pageIndex 当前索引
	 * @param latitude 纬度
	 * @param longitude 经度
	 */
	public ApiResponse getNearbyShops(int orderType, String latitude, String longitude, int pageIndex, String areaId, String tradeId, int serviceType) {
		ApiResponse response = new ApiResponse();

		// An empty areaId is sent as "", but the cache calls below still receive the caller's
		// original areaId.
		String requestAreaId = StringUtils.isEmpty(areaId) ? "" : areaId;
		List<ShopListViewModel> shopLists = null;
		try {
			String apiUrl = ServerApiUrls.getApiUrl("Shop/GetList4");
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("AreaId", requestAreaId));
			// Only negatives are clamped here, to 0, so 0 is a valid type in this request, unlike
			// in searchShops.
			if (orderType < 0) {
				orderType = 0;
			}
			list.add(new BasicNameValuePair("SupportOrderType", orderType + ""));

			// If either coordinate is missing, both are replaced, so a caller's latitude is never
			// paired with the device longitude.
			if (StringUtils.isEmpty(latitude) || StringUtils.isEmpty(longitude)) {
				latitude = PDWApplicationBase.currentLatitude + "";
				longitude = PDWApplicationBase.currentLongitude + "";
			}
			list.add(new BasicNameValuePair("Latitude", latitude));
			list.add(new BasicNameValuePair("Longitude", longitude));
			// The normalised page also keys the cache below; for example a page of 0 is requested,
			// read and stored as page 1.
			if (pageIndex <= 0) {
				pageIndex = 1;
			}
			list.add(new BasicNameValuePair("PageIndex", pageIndex + ""));
			list.add(new BasicNameValuePair("PageSize", 15 + ""));
			list.add(new BasicNameValuePair("AppSign", "PMH"));
			if (StringUtils.isEmpty(tradeId)) {
				tradeId = ""; // 全部行业
			}
			list.add(new BasicNameValuePair("TradeId", tradeId));
			list.add(new BasicNameValuePair("ServiceType", serviceType + ""));
			ServerResponse jsonResult = HttpClientUtil.postForm(apiUrl, list);
			if (jsonResult != null) {
				if (jsonResult.isSuccess()) {
					response.code = jsonResult.code;
					response.status = jsonResult.status;
					shopLists = (List<ShopListViewModel>) jsonResult.getDataObject("ShopList", new TypeToken<List<ShopListViewModel>>() {
					}.getType());
					response.data = shopLists;
				} else {// 已经证实获取错误
					response.code = jsonResult.code;
					response.status = jsonResult.status;
					response.data = jsonResult.data;
					LogUtil.logWarn("ServerShopService", "json is error");
				}
			} else {// json格式不正确，提示网络问题
				response.status = "100";
			}
		} catch (Exception e) {
			response.status = "100";
		}
		// Lists filtered by trade or service type are neither cached nor read from cache. For
		// example, a null tradeId, normalised to "" above, with serviceType 0 gives false, so the
		// cache is used.
		boolean isSquare = !StringUtils.isEmpty(tradeId) || serviceType != 0;
		// 只缓存正常显示的商家列表
		if (!isSquare) {
			// No server list, whether from failure, an exception or a missing "ShopList", falls
			// back to the cached page. A non-empty cached page overwrites the response with code
			// "100" and status "1".
			if (shopLists == null) {
				shopLists = shopCache.getShopList(pageIndex, 15, String.valueOf(orderType), areaId);
				if (shopLists != null && shopLists.size() > 0) {
					response.code = "100";
					response.status = "1";
					response.data = shopLists;
				}
			} else {
				// A fetched page replaces the cached one keyed by page, order type and area.
				shopCache.cacheShopListByType(pageIndex, shopLists, String.valueOf(orderType), areaId);
			}
		}
		return response;
	}

	/**
	 * 根据积分活动获取参与积分活动商家
	 * @param pointActivityId 积分活动id
	 * @param latitude 纬度
	 * @param longitude 经度
	 * @param areaId 区域id
	 * @param pageIndex 显示页面index
	 * @param orderType 搜索方式
	 */
	public ApiResponse getPointActivityShops(String pointActivityId, String latitude, String longitude, String areaId, int pageIndex, int orderType) {
		ApiResponse response = new ApiResponse();

		// Missing coordinates fall back to the device position before the request.
		if (StringUtils.isEmpty(latitude) || StringUtils.isEmpty(longitude)) {
			latitude = PDWApplicationBase.currentLatitude + "";
			longitude = PDWApplicationBase.currentLongitude + "";
		}

		try {
			// This lookup is inside the try, so a missing current city returns status "100".
			if (StringUtils.isEmpty(areaId)) {
				areaId = BaseDataService.getInstance().getCurrentCity().AreaId;
			}

			ServerResponse jsonResult = null;
			String apiUrl = ServerApiUrls.getApiUrl("Shop/GetPointShopList");
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("AreaId", areaId));
			list.add(new BasicNameValuePair("PointActivityId", pointActivityId));
			list.add(new BasicNameValuePair("Latitude", latitude));
			list.add(new BasicNameValuePair("Longitude", longitude));
			list.add(new BasicNameValuePair("PageIndex", pageIndex + ""));
			list.add(new BasicNameValuePair("PageSize", 15 + ""));
			list.add(new BasicNameValuePair("AppSign", "PMH"));
			// As in searchShops, a type of 0 or below is sent as "1".
			if (orderType <= 0) {
				orderType = 1;
			}
			list.add(new BasicNameValuePair("SupportOrderType", String.valueOf(orderType)));

			jsonResult = HttpClientUtil.postForm(apiUrl, list);
			if (jsonResult != null) {
				if (jsonResult != null && jsonResult.isSuccess()) {

					response.status = jsonResult.status;
					List<ShopListViewModel> shopLists = (List<ShopListViewModel>) jsonResult.getDataObject("ShopList", new TypeToken<List<ShopListViewModel>>() {
					}.getType());
					response.data = shopLists;
				} else {// 已经证实获取错误
					response.status = jsonResult.status;
					response.data = jsonResult.data;
					LogUtil.logWarn("ServerShopService", "json is error");
				}
			} else {// json格式不正确，提示网络问题
				response.status = "100";
			}
		} catch (Exception e) {
			response.status = "100";
			response.data = "100";
			LogUtil.logWarnThrowable("ServerShopService", e);
		}
		return response;
	}

	/**
	 * 商家优惠
	 * @param shopId 商家ID
	 */
	public ApiResponse getShopPreferential(String shopId) {
		ApiResponse response = new ApiResponse();

		try {
			String apiUrl = ServerApiUrls.getApiUrl("Shop/GetShopPreferential");
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			// An empty shopId still sends a request, using the fixed id "111". Only status, not
			// code, is copied in this method.
			list.add(new BasicNameValuePair("ShopId", StringUtils.isEmpty(shopId) ? "111" : shopId));
			ServerResponse jsonResult = HttpClientUtil.postForm(apiUrl, list);
			if (jsonResult != null) {
				if (jsonResult.isSuccess()) {
					response.status = jsonResult.status;
					// The list is read from the lowercase "preferentialList" key.
					List<PreferentialInfoDataModel> info = (List<PreferentialInfoDataModel>) jsonResult.getDataObject("preferentialList", new TypeToken<List<PreferentialInfoDataModel>>() {
					}.getType());
					response.data = info;
				} else {
					response.status = jsonResult.status;
					response.data = jsonResult.data;
					LogUtil.logWarn("ServerShopService", "json is error");
				}
			} else {// json格式不正确，提示网络问题
				response.status = "100";
			}
		} catch (Exception e) {
			response.status = "100";
			response.data = "100";
			LogUtil.logWarnThrowable("ServerShopService", e);
		}
		return response;
	}

	/**
	 * 获取桌位信息
	 * @param shopId 商家ID
	 */
	public ApiResponse getShopTableInfo(String shopId) {
		ApiResponse response = new ApiResponse();

		try {
			String apiUrl = ServerApiUrls.getApiUrl("Shop/GetShopTableInfo");
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("ShopId", StringUtils.isEmpty(shopId) ? "111" : shopId));
			ServerResponse jsonResult = HttpClientUtil.postForm(apiUrl, list);
			if (jsonResult != null) {
				if (jsonResult.isSuccess()) {
					response.status = jsonResult.status;
					// Tables arrive under the "TableTypeInfoList" key as TableTypeInfo items.
					List<TableTypeInfo> info = (List<TableTypeInfo>) jsonResult.getDataObject("TableTypeInfoList", new TypeToken<List<TableTypeInfo>>() {
					}.getType());
					response.data = info;
				} else {
					response.status = jsonResult.status;
					response.data = jsonResult.data;
					LogUtil.logWarn("ServerShopService", "json is error");
				}
			} else {// json格式不正确，提示网络问题
				response.status = "100";
			}
		} catch (Exception e) {
			response.status = "100";
			response.data = "100";
			LogUtil.logWarnThrowable("ServerShopService", e);
		}
		return response;
	}

	/**
	 * 获取会员卡
	 * @param shopId 商家ID
	 * @param cardTypeId 卡ID
	 * @param realName 用户姓名
	 */
	public ApiResponse obtainMemberCard(String shopId, String cardTypeId, String realName) {
		ApiResponse response = new ApiResponse();

		try {
			String apiUrl = ServerApiUrls.getApiUrl("User/ObtainMemberCard");
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			// Null or empty inputs become "", so the request is always sent.
			list.add(new BasicNameValuePair("ShopId", StringUtils.isEmpty(shopId) ? "" : shopId));
			list.add(new BasicNameValuePair("CardTypeId", StringUtils.isEmpty(cardTypeId) ? "" : cardTypeId));
			list.add(new BasicNameValuePair("RealName", StringUtils.isEmpty(realName) ? "" : realName));
			ServerResponse jsonResult = HttpClientUtil.postForm(apiUrl, list);
			if (jsonResult != null) {
				if (jsonResult.isSuccess()) {
					response.status = jsonResult.status;
					// The success payload is read as a plain String.
					String info = jsonResult.getDataObject(new TypeToken<String>() {
					}.getType());
					response.data = info;
				} else {
					response.status = jsonResult.status;
					response.data = jsonResult.data;
					LogUtil.logWarn("ServerShopService", "json is error");
				}
			} else {// json格式不正确，提示网络问题
				response.status = "100";
			}
		} catch (Exception e) {
			response.status = "100";
			response.data = "100";
			LogUtil.logWarnThrowable("ServerShopService", e);
		}
		return response;
	}

	/**
	 * 获得商家详情.
	 * @param shopId 商家ID
	 * @param fromLocal 判断是否从本地获取
	 */
	public ApiResponse getShopDetail(String shopId, boolean fromLocal) {

		ApiResponse response = new ApiResponse();
		ShopDetailViewModel shopDetail = null;
		try {
			String apiUrl = ServerApiUrls.getApiUrl("Shop/GetShopDetail");
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("ShopId", StringUtils.isEmpty(shopId) ? "111" : shopId));
			ServerResponse jsonResult = HttpClientUtil.postForm(apiUrl, list);
			if (jsonResult != null) {
				if (jsonResult.isSuccess()) {
					response.status = jsonResult.status;
					shopDetail = (ShopDetailViewModel) jsonResult.getDataObject(new TypeToken<ShopDetailViewModel>() {
					}.getType());
					response.data = shopDetail;
				} else {
					response.status = jsonResult.status;
					response.data = jsonResult.data;
					LogUtil.logWarn("ServerShopService", "json is error");
				}
			} else {// json格式不正确，提示网络问题
				response.status = "100";
			}
		} catch (Exception e) {
			response.status = "100";
			response.data = "100";
			LogUtil.logWarnThrowable("ServerShopService", e);
		}

		// 是否从本地获取
		boolean isFromLocaoCahce = fromLocal;

		// With fromLocal, a failed fetch falls back to the cached detail, marked as logged on and
		// given status "1". A successful fetch replaces the cached copy.
		if (isFromLocaoCahce) {
			if (shopDetail == null) {
				shopDetail = shopCache.getShopDetailById(shopId);
				if (shopDetail != null) {
					shopDetail.setIsLogon(true); // 本地取的商家已登录
					response.data = shopDetail;
					response.status = "1";
				}
			} else {
				// The new detail is saved only when deleting the old entry reported success.
				boolean isSuccess = shopCache.deleteShopDetail(shopId);
				if (isSuccess) {
					shopCache.saveShopDetail(shopDetail);
				}
				response.data = shopDetail;
			}
		} else {

			// Without fromLocal, the cached entry is always deleted after a fetch and re-saved
			// only when the collect status is 1. For example, status 0 removes it, so only
			// collected shops stay cached.
			if (shopDetail != null) {
				boolean isSuccess = shopCache.deleteShopDetail(shopId);
				if (1 == shopDetail.getShopCollectStatus() && isSuccess) {
					shopCache.saveShopDetail(shopDetail);
				}
			}
		}
		return response;
	}

	/**
	 * 收藏或取消收藏商家
	 * @param shopId 商家ID
	 * @param shopDetail 商家详情.
	 * @param doCollect 收藏类型
	 */
	public ApiResponse doCollectShop(String shopId, ShopDetailViewModel shopDetail, int doCollect) {

		ApiResponse response = new ApiResponse();

		String apiUrl = ServerApiUrls.getApiUrl("User/DoCollectShop");
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("CollectType", doCollect + ""));
		paramList.add(new BasicNameValuePair("AppSign", "PMH"));
		// The area comes from the current city and may be null.
		paramList.add(new BasicNameValuePair("AreaId", ShopCouponService.getInstance().getCurrentAreaId()));
		// The concatenation turns a null shopId into the text "null".
		paramList.add(new BasicNameValuePair("ShopId", shopId + ""));
		ServerResponse jsonResult = null;
		try {

			jsonResult = HttpClientUtil.postForm(apiUrl, paramList);
			if (jsonResult != null) {
				if (jsonResult.isSuccess()) {

					// On success the data is only the "ServerCurrentTime" string.
					response.data = jsonResult.getDataString("ServerCurrentTime");

				} else {
					response.data = jsonResult.data;
				}
				response.status = jsonResult.status;

			} else {
				response.status = "100";
			}
		} catch (Exception e) {
			LogUtil.logWarnThrowable("ServerShopService", e);
			response.status = "100";
			// If the exception came after the response arrived, its raw data is still returned.
			if (jsonResult != null) {
				response.data = jsonResult.data;
			}
		}
		LogUtil.logDebug("ServerShopService", "准备收藏或取消收藏到本地状态:  " + response.status);
		// The local favourite record changes only when the server status is "1", and doCollect is
		// passed through as the collect type.
		if (response.status.equals("1")) {
			boolean isSuccess = shopCache.saveFavoriteShop(shopId, shopDetail, doCollect);
			LogUtil.logDebug("ServerShopService", "收藏或取消收藏到本地状态:  " + isSuccess);

		}

		return response;
	}

	/**
	 * 获取商家附加信息.
	 * @param shopDetail 商家详情
	 */
	public ApiResponse getShopMoreInfo(ShopDetailViewModel shopDetail) {

		ApiResponse response = new ApiResponse();
		// A null detail or shop id returns an empty response with no request.
		if (shopDetail != null && shopDetail.getShopId() != null) {
			String apiUrl = ServerApiUrls.getApiUrl("Shop/GetShopMoreInfo");
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			paramList.add(new BasicNameValuePair("AppSign", "PMH"));
			paramList.add(new BasicNameValuePair("ShopId", shopDetail.getShopId()));
			try {
				// Sent as GET, and status and data are copied raw whether or not the call
				// succeeded.
				ServerResponse jsonResult = HttpClientUtil.getForm(apiUrl, paramList);
				if (jsonResult != null) {
					response.status = jsonResult.status;
					response.data = jsonResult.data;
				} else {
					// A null result leaves status unset here rather than "100".
					LogUtil.logDebug("ServerShopService", "JSON_IS_ERROR");
				}
			} catch (Exception e) {
				LogUtil.logWarnThrowable("ServerShopService", e);
				response.status = "100";
			}
		} else {
			LogUtil.logDebug("ServerShopService", "获取环境时，传入的shopModel或他的id为空,返回");
		}
		return response;
	}

	/**
	 * 获取收藏店铺列表
	 * @param pageIndex 页面当前位置
	 * @param areaId 区域ID
	 */
	public ApiResponse getCollectShopList(int pageIndex, String areaId) {

		ApiResponse response = new ApiResponse();

		// A missing area id falls back to the current city through ShopCouponService.
		areaId = ShopCouponService.getInstance().resolveAreaId(areaId);
		List<ShopListViewModel> shopList = null;
		String apiUrl = ServerApiUrls.getApiUrl("User/GetCollectShopList");
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("PageSize", "15"));
		// The expression evaluates to pageIndex itself; for example 2 sends "2".
		paramList.add(new BasicNameValuePair("PageIndex", (pageIndex - 1 + 1) + ""));
		paramList.add(new BasicNameValuePair("LastTime", "1970-01-01 00:00:00"));
		paramList.add(new BasicNameValuePair("AppSign", "PMH"));
		paramList.add(new BasicNameValuePair("AreaId", areaId));
		try {
			ServerResponse jsonResult = HttpClientUtil.postFormSimple(apiUrl, null, paramList);
			if (jsonResult == null) {
				// 网络错误
				response.status = "100";
			} else {
				// Status is copied even on failure, because the fallback below depends on it.
				response.status = jsonResult.status;
				if (jsonResult.isSuccess()) {
					shopList = (List<ShopListViewModel>) jsonResult.getDataObject("ShopList", new TypeToken<List<ShopListViewModel>>() {
					}.getType());
				}
			}

		} catch (Exception e) {
			response.status = "100";
			LogUtil.logWarnThrowable("ServerShopService", e);
		}

		if (shopList == null) {
			// 未取到服务器数据时使用本地缓存
			if (!response.status.equals("3")) {
				shopList = shopCache.getFavoriteShops(pageIndex);
				if (shopList != null && shopList.size() > 0) {
					response.status = "5";
				}
			}

		} else {
			// Page 1 clears the cached list first, so pages from an older listing do not remain
			// before the new pages are cached.
			if (pageIndex == 1) {
				ShopDataAccess.getInstance().clearShopList();
			}
			shopCache.cacheShopList(pageIndex, shopList);
		}
		// Data is the server list, the cached list, or null when neither exists.
		response.data = shopList;

		return response;
	}
}
