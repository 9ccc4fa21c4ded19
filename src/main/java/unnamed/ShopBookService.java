/*
 * Wraps two booking requests to the server: reading a shop's dining time slots, and placing or
 * changing an order. Each public method builds form parameters, sends them through HttpClientUtil
 * and folds the ServerResponse into an ApiResponse. A missing response or any exception ends as
 * status "100". doOrder serialises the order with buildOrderJson. On success it marks the order
 * list for reload, stores user info for new orders and can clear the shop's saved dishes.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.rallefen.pmh.model.viewmodel.DoOrderInfoModel;
import com.rallefen.pmh.model.viewmodel.OrderInfoViewModel;
import com.rallefen.pmh.model.viewmodel.OrderedInfoViewModel;
import com.rallefen.pmh.model.viewmodel.ShopOpenTimeJsonViewModel;
import com.rallefen.pmh.model.viewmodel.UserViewModel;
import com.rallefen.pmh.ui.activity.user.MyOrderListActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 用于指定商家预定相关的请求接口.
 */
public class ShopBookService {

	/**
	 * Created on the first getInstance call and reused afterwards; the service holds no other
	 * state.
	 */
	private static ShopBookService instance = null;

	private ShopBookService() {

	}

	public static ShopBookService getInstance() {
		if (instance == null) {
			instance = new ShopBookService();
		}
		return instance;
	}

	/**
	 * 获取商家用餐时段详情
	 * @param shopId 商家ID
	 */
	public ApiResponse getShopOpenTimes(String shopId) {
		ApiResponse response = new ApiResponse();
		// An empty or null shopId skips the request and returns a fresh ApiResponse with nothing
		// set.
		if (!StringUtils.isEmpty(shopId)) {

			try {
				String apiUrl = ServerApiUrls.getApiUrl("Shop/GetShopOpenTimes");

				List<NameValuePair> paramList = new ArrayList<NameValuePair>();
				paramList.add(new BasicNameValuePair("ShopId", shopId));
				ServerResponse jsonResult = HttpClientUtil.postForm(apiUrl, paramList);
				if (jsonResult != null) {
					if (jsonResult.isSuccess()) {
						ShopOpenTimeJsonViewModel shopOpenTime = (ShopOpenTimeJsonViewModel) jsonResult
								.getDataObject(ShopOpenTimeJsonViewModel.class);
						// On success the data is typed as ShopOpenTimeJsonViewModel; on failure
						// the raw server data is passed through instead.
						response.data = shopOpenTime;
					} else {
						response.data = jsonResult.data;
						LogUtil.logWarn("ShopBookReq", "json is error");
					}
					response.status = jsonResult.status;
				} else {// json格式不正确，提示网络问题
					response.status = "100";
					LogUtil.logWarn("ShopBookReq", "json is error");
				}
			} catch (Exception e) {
				response.status = "100";
				LogUtil.logWarn("ShopBookReq", "getShopOpenTimes is error:" + e);
			}
		}
		return response;
	}

	/**
	 * 下订单并注册用户
	 */
	public ApiResponse doOrder(OrderedInfoViewModel model, String userMobile, String verifyCode, String userName, int sex,
			boolean clearDishes) {

		ApiResponse response = new ApiResponse();
		// A null model returns status "0" with no network call.
		if (model == null) {
			response.status = "0";
		} else {

			// A non-empty online order id means the order already exists, so the ChangeOrder
			// endpoint is used and buildOrderJson includes that id; otherwise DoOrder creates a
			// new one.
			boolean isChange = !StringUtils.isEmpty(model.getOnlineOrderId());
			String apiUrl = isChange ? ServerApiUrls.getApiUrl("Order/ChangeOrder") : ServerApiUrls.getApiUrl("Order/DoOrder");
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			try {
				paramList.add(new BasicNameValuePair("Data", buildOrderJson(model, userMobile, verifyCode, userName, sex, isChange)));
				ServerResponse jsonResult = HttpClientUtil.requestWithParams(apiUrl, null, paramList);
				if (jsonResult != null) {
					if (jsonResult.isSuccess()) {
						MyOrderListActivity.needReload = true;
						if (!isChange) { // 非更新.
							// Only a new order saves the user info. Its result sits under the
							// "OrderInfo" key, while a changed order is read from the data root.
							UserManager.saveUserInfo(verifyCode, userName, sex, userMobile, jsonResult);
							OrderInfoViewModel orderedInfoViewModel = (OrderInfoViewModel) jsonResult
									.getDataObject("OrderInfo", new TypeToken<OrderInfoViewModel>() {
									}.getType());
							response.data = orderedInfoViewModel;
						} else {
							OrderInfoViewModel orderInfoViewModel = (OrderInfoViewModel) jsonResult
									.getDataObject(new TypeToken<OrderInfoViewModel>() {
									}.getType());
							response.data = orderInfoViewModel;

						}
						// Saved dishes for the shop are deleted only after the server reports
						// success.
						if (clearDishes) {
							DishListDao.deleteDishes(model.getShopId());
						}
					} else {
						response.data = jsonResult.data;
					}
					response.status = jsonResult.status;
					response.code = jsonResult.code;
				} else {//json格式不正确，提示网络问题
					response.status = "100";
				}
			} catch (Exception e) {
				response.status = "100";
				LogUtil.logWarn("ShopBookReq", "doOrder" + e);
			}
		}
		return response;
	}

	private String buildOrderJson(OrderedInfoViewModel model, String userMobile, String verifyCode, String userName,
			int sex, boolean isChange) {
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		DoOrderInfoModel infoModel = new DoOrderInfoModel();
		if (isChange) {
			infoModel.setOnlineOrderId(model.getOnlineOrderId());
		}
		infoModel.setShopId(model.getShopId());
		infoModel.setUserSex(sex);
		infoModel.setRealName(userName);
		infoModel.setArriveTime(model.getArriveTime());
		infoModel.setPeopleNum(model.getPeopleNum());
		infoModel.setRemark(model.getRemark());
		// An empty mobile falls back to the logged-in user's mobile; if there is no user, the
		// empty value is kept.
		if (StringUtils.isEmpty(userMobile)) {
			UserViewModel currentUser = UserService.getInstance().getCurrentUser();
			if (currentUser != null && currentUser.UserInfo != null) {
				userMobile = currentUser.UserInfo.Mobile;
			}
		}
		infoModel.setMobile(userMobile);
		infoModel.setVerifyCode(verifyCode);

		// The server field is an int, so true becomes 1 and false becomes 0.
		int isNeedRoom = (model.isNeedRoom()) ? 1 : 0;
		infoModel.setIsNeedRoom(isNeedRoom);
		infoModel.setOrderProperty(model.getOrderProperty());
		if (StringUtils.isEmpty(model.getOrderToken())) {
			model.setOrderToken(DishOrderUtils.getCurrentTimestamp());
		}
		infoModel.setOrderToken(model.getOrderToken());

		// The verify string is built from the app version followed by the mobile. When the version
		// is null, it is treated as "" and only the mobile goes in.
		String appVersion = AppVersion.getVersionNameOrNull();
		if (appVersion == null) {
			appVersion = "";
		}
		infoModel.setVerifyString(StringUtils.buildVerifyString(appVersion + userMobile, null));
		// A non-empty public Remark field overwrites the value set from getRemark above.
		if (!StringUtils.isEmpty(model.Remark)) {
			infoModel.setRemark(model.Remark);
		}
		infoModel.setDishInfo(model.getDishInfo());
		String jsonString = gson.toJson(infoModel);
		LogUtil.logDebug("测试JsonStringer:   ", jsonString);
		return jsonString;

	}
}
