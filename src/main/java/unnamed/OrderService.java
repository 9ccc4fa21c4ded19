/*
 * Wraps the order endpoints of the server API. Each public method builds form parameters, posts
 * them through HttpClientUtil, and turns the ServerResponse into a new ApiResponse whose status,
 * data and sometimes code the caller reads. A null response or a thrown exception becomes status
 * "100", except in the shop dish list, which gives "0" for a null response. The order list and
 * order detail calls can fall back to OrderDataAccess when the network path fails, and they write
 * results back to it only after a successful fetch. The shared instance comes from getInstance.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;
import com.rallefen.pmh.R;
import com.rallefen.pmh.library.PMHApplication;
import com.rallefen.pmh.model.datamodel.OrderInfoDataModel;
import com.rallefen.pmh.model.viewmodel.ActivityViewModel;
import com.rallefen.pmh.model.viewmodel.CookingTypeModel;
import com.rallefen.pmh.model.viewmodel.DishJsonViewModel;
import com.rallefen.pmh.model.viewmodel.DishPropertyModel;
import com.rallefen.pmh.model.viewmodel.DishTypeViewModel;
import com.rallefen.pmh.model.viewmodel.DishViewModel;
import com.rallefen.pmh.model.viewmodel.HotDishViewModel;
import com.rallefen.pmh.model.viewmodel.OrderDetailViewModel;
import com.rallefen.pmh.model.viewmodel.OrderedInfoViewModel;
import com.rallefen.pmh.model.viewmodel.PackageDishViewModel;
import com.rallefen.pmh.model.viewmodel.PromotionTypeModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OrderService {

	//单例对象
	private static OrderService instance;
	private int retryLimit = 2;
	
	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static OrderService getInstance() {
		if (instance == null) {
			instance = new OrderService();
		}
		return instance;
	}
	
	
	/**
	 * 我的订单列表
	 * @param pageIndex
	 * @param needReloadWhenErrorOccurs
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public ApiResponse getMyOrders(int pageIndex, int pageSizeStr, boolean needReloadWhenErrorOccurs) {
		// Stays null unless the server reports success or the local fallback runs; the caching and
		// alarm steps at the end depend on it.
		List<OrderInfoDataModel> orders=null;
		ApiResponse apiResponse=new ApiResponse();
		String url = ServerApiUrls.getApiUrl("Order/GetMyOrderList");
		LogUtil.logDebug("OrderService", "MY_ORDER_LIST url: "+url);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// LastTime is sent as a fixed value and PageSize as a fixed "30"; only PageIndex changes
		// between calls.
		params.add(new BasicNameValuePair("LastTime", "1970-01-01 00:00:00"));
		params.add(new BasicNameValuePair("PageSize", "30"));
		params.add(new BasicNameValuePair("PageIndex", pageIndex+""));
		
		try {
			// A null result and a thrown exception are handled in separate branches that lead to
			// the same outcomes.
			ServerResponse serverResponse=HttpClientUtil.postForm(url, params);
			if(serverResponse!=null){
				if(serverResponse.isSuccess()){
					// Only the "OrderList" key of the data is parsed; on success the server status
					// is passed through as is.
					orders=serverResponse.getDataObject("OrderList",new TypeToken<List<OrderInfoDataModel>>(){}.getType());
					apiResponse.status=serverResponse.status;
					apiResponse.data=orders;
				}else{
					apiResponse.status=serverResponse.status;
					apiResponse.data=serverResponse.data;
					
					// Status "3" returns at once; any other failure status falls through to the
					// end, where orders is still null, so nothing is cached or scheduled.
					if("3".equals(serverResponse.status)){
						return apiResponse;
					}
				}
			}else{
				// With no response, a caller that allows reload gets the locally stored page for
				// the same pageIndex: a non-empty list comes back with status "1" and code "100",
				// and an empty or null one gives status "100". This branch returns early, so data
				// read from the cache is never written back to it.
				if (needReloadWhenErrorOccurs) {
					orders = OrderDataAccess.getInstance().queryOrders(pageIndex);
					if (orders != null && !orders.isEmpty()) {
						apiResponse.status = "1";
						apiResponse.data = orders;
						apiResponse.code="100";
					}else {
						apiResponse.status="100";
					}
					LogUtil.logDebug("OrderService","json is error");
					return apiResponse;
				}
				apiResponse.status="100";
			}
		} catch (Exception e) {
			LogUtil.logWarnThrowable("OrderService", e);
			// Any exception from the request or from parsing is logged and then takes the same
			// fallback as a null response.
			if (needReloadWhenErrorOccurs) {
				orders = OrderDataAccess.getInstance().queryOrders(pageIndex);
				if (orders != null && !orders.isEmpty()) {
					apiResponse.status = "1";
					apiResponse.data = orders;
					apiResponse.code="100";
				}else {
					apiResponse.status="100";
				}
				return apiResponse;
			}else {
				apiResponse.status="100";
			}

		}
		
		// Reached with non-null orders only after a successful fetch. Page 1 clears the stored
		// orders before saving, so the cache then starts from the latest first page; later pages
		// are saved without clearing.
		if(orders!=null){
			if(pageIndex==1){
				OrderDataAccess.getInstance().clearOrders();
			}
			OrderDataAccess.getInstance().saveOrders(orders);
		}
		
		// Alarms are scheduled only from a non-empty first page. For example, pageIndex 2 with 30
		// orders saves them but schedules nothing.
		if(orders!=null&&!orders.isEmpty()){
			AlarmReminder reminder = AlarmReminder.getInstance();
			if (pageIndex == 1) {
				// 第一页
				reminder.scheduleOrderAlarms(orders);
			}
		}
		return apiResponse;
	}
	
	/**
	 * 获取指定订单的详细信息
	 * 
	 * @param orderId
	 * @return
	 */
	public ApiResponse  getOrderInfo(String orderId,boolean needReloadWhenErrorOccurs) {
		OrderDetailViewModel orderDetail = null;
		// A null id returns null rather than an ApiResponse, so callers must check for null before
		// reading status; an empty string is still sent.
		if (orderId==null) {
			return null;
		}
		ApiResponse apiResponse=new ApiResponse();
		String url = ServerApiUrls.getApiUrl("Order/GetOrderInfo");
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("OnlineOrderId", orderId));
		
		try {
			// Uses postFormSimple with a null second argument, unlike the list call, which uses
			// postForm.
			ServerResponse serverResponse=HttpClientUtil.postFormSimple(url, null, params);
			if(serverResponse!=null){
				if(serverResponse.isSuccess()){
					// The whole data payload is parsed as one OrderDetailViewModel; status and
					// code are then copied from the server on both success and failure.
					orderDetail=serverResponse.<OrderDetailViewModel>getDataObject(new TypeToken<OrderDetailViewModel>(){}.getType());
					apiResponse.data=orderDetail;
				}else{
					apiResponse.data=serverResponse.data;
				}
				apiResponse.status=serverResponse.status;
				apiResponse.code=serverResponse.code;
			}else{
				// Null response: with reload allowed, the stored detail for this id is returned
				// with status "1" and code "100", or status "100" if none is stored; without
				// reload, status "100". Either way it returns here and skips saving.
				if (needReloadWhenErrorOccurs) {
					orderDetail = OrderDataAccess.getInstance().queryOrderDetail(orderId);
					if (orderDetail != null) {
						apiResponse.status = "1";
						apiResponse.data = orderDetail;
						apiResponse.code="100";
					}else {
						apiResponse.status="100";
					}
				}else {
					apiResponse.status="100";
				}
				return apiResponse;
			}
		} catch (Exception e) {
			LogUtil.logWarnThrowable("OrderService", e);
			// Exceptions take the same fallback; without reload, control falls through with
			// orderDetail still null, so nothing is saved.
			if (needReloadWhenErrorOccurs) {
				orderDetail = OrderDataAccess.getInstance().queryOrderDetail(orderId);
				if (orderDetail != null) {
					apiResponse.status = "1";
					apiResponse.data = orderDetail;
					apiResponse.code="100";
				}else {
					apiResponse.status="100";
				}
				return apiResponse;
			}else {
				apiResponse.status="100";
			}

		}
		
		// Only a successfully fetched detail is saved, which keeps current the local copy that the
		// fallback above reads.
		if(orderDetail!=null){
			OrderDataAccess.getInstance().saveOrderDetail(orderDetail);
		}
		return apiResponse;
	}
	
	/**
	 * 删除餐单
	 */
	public ApiResponse deleteOrder(String OnlineOrderId){
		ApiResponse apiResponse=new ApiResponse();
		
		//删除订单的id
		LogUtil.logDebug("OrderService", "删除餐单的id:"+OnlineOrderId);
		
		String url = ServerApiUrls.getApiUrl("Order/DeleteOrder");
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("OnlineOrderId", OnlineOrderId));

		
		try {
			ServerResponse serverResponse=HttpClientUtil.postForm(url, params);
			if(serverResponse!=null){
				// Success is reported as the literal "1" rather than the server's own status.
				if(serverResponse.isSuccess()){
					apiResponse.status="1";
				}else{
					apiResponse.status=serverResponse.status;
					apiResponse.data=serverResponse.data;
					
					// Status "3" returns before code is copied, so that response carries no code;
					// other failures log and go on to copy it.
					if("3".equals(serverResponse.status)){
						return apiResponse;
					}
					LogUtil.logDebug("OrderService", "获取Json数据失败");
				}
				apiResponse.code=serverResponse.code;
			}else{
				// A null response and an exception both give status "100" with no data.
				apiResponse.status="100";
			}
		} catch (Exception e) {
			apiResponse.status="100";
			LogUtil.logWarnThrowable("OrderService", e);
		}
		
		return apiResponse;
	}
	
	/**
	 * 取消餐单
	 */
	public ApiResponse cancelOrder(String onlineOrderId){
		ApiResponse apiResponse=new ApiResponse();
		// An id that StringUtils.isEmpty reports as empty is answered with status "0" and no
		// network call.
		if(StringUtils.isEmpty(onlineOrderId)){
			//void
			apiResponse.status="0";
			return apiResponse;
		}
		LogUtil.logDebug("OrderService", "取消 餐单的id:"+onlineOrderId);
		
		String url = ServerApiUrls.getApiUrl("Order/CancelOrder");
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("OnlineOrderId", onlineOrderId));

		
		try {
			ServerResponse serverResponse=HttpClientUtil.postForm(url, params);
			if(serverResponse!=null){
				// Handled as in deleteOrder: the literal "1" on success, and an early return on
				// "3" before code is copied.
				if(serverResponse.isSuccess()){
					apiResponse.status="1";
				}else{
					apiResponse.status=serverResponse.status;
					apiResponse.data=serverResponse.data;
					
					if("3".equals(serverResponse.status)){
						return apiResponse;
					}
					LogUtil.logDebug("OrderService", "获取Json数据失败");
				}
				apiResponse.code=serverResponse.code;
			}else{
				apiResponse.status="100";
			}
		} catch (Exception e) {
			apiResponse.status="100";
			LogUtil.logWarnThrowable("OrderService", e);
		}
		
		return apiResponse;
	}
	
	/**
	 * 获取餐厅的菜肴的信息
	 * 
	 * @param ShopId
	 * @return
	 */
	public ApiResponse getShopDishList(String ShopId) {
		ApiResponse apiResponse = new ApiResponse();
		// Building the URL and parameters sits inside the try, so a failure there also becomes
		// status "100".
		try {
			String url = ServerApiUrls.getApiUrl("Order/GetShopDishList");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("ShopId", ShopId));
			
			ServerResponse serverResponse = HttpClientUtil.postForm(url, params);
			if (serverResponse != null) {
				if (serverResponse.isSuccess()) {
					// Every section of the data payload is read by its own key into one
					// DishJsonViewModel, which becomes the response data.
					DishJsonViewModel dishjson = new DishJsonViewModel();
					List<DishTypeViewModel> dishtypelist = serverResponse.getDataObject("DishTypeList",new TypeToken<List<DishTypeViewModel>>() {}.getType());
					List<ActivityViewModel> activitylist = serverResponse.getDataObject("ActivityList",new TypeToken<List<ActivityViewModel>>() {}.getType());
					List<DishViewModel> dishlist = serverResponse.getDataObject("DishList",new TypeToken<List<DishViewModel>>() {}.getType());
					List<PackageDishViewModel> packagedishlist = serverResponse.getDataObject("PackageDishList",new TypeToken<List<PackageDishViewModel>>() {}.getType());
					List<String> searchsuggestword = serverResponse.getDataObject("SearchSuggestWord",new TypeToken<List<String>>() {}.getType());
					List<DishPropertyModel> dishpropertylist = serverResponse.getDataObject("DishPropertyList",new TypeToken<List<DishPropertyModel>>() {}.getType());
					List<PromotionTypeModel> promotionlist = serverResponse.getDataObject("PromotionList",new TypeToken<List<PromotionTypeModel>>() {}.getType());
					List<HotDishViewModel> hotdishList = serverResponse.getDataObject("HotDishList",new TypeToken<List<HotDishViewModel>>() {}.getType());
					String consumptionpoint = serverResponse.getDataString("ConsumptionPointDesc");
					String dishImagePrefix = serverResponse.getDataString("DishImagePrefix");
					// The flag and count values are parsed as boxed Integer and passed to the
					// setters unchanged.
					Integer isalldishnoproperty = serverResponse.getDataObject("IsAllDishNoProperty", new TypeToken<Integer>() {}.getType());
					Integer maxsepecialdishnum = serverResponse.getDataObject("MaxSepecialDishNum", new TypeToken<Integer>() {}.getType());
					String discounttips=serverResponse.getDataString("DiscountTips");
					List<CookingTypeModel> cookinglist = serverResponse.getDataObject("CookingList",new TypeToken<List<CookingTypeModel>>(){}.getType());
					Integer isCookingDiscount = serverResponse.getDataObject("IsCookingDiscount",new TypeToken<Integer>() {}.getType());

					dishjson.setIsCookingDiscount(isCookingDiscount);

					dishjson.setDishTypeList(dishtypelist);
					dishjson.setDishPropertyList(dishpropertylist);
					dishjson.setIsAllDishNoProperty(isalldishnoproperty);
					dishjson.setConsumptionPointDesc(consumptionpoint);
					// When there are no dish types, the dish list is emptied to match. clear()
					// needs dishlist to be non-null; an exception here is caught below as status
					// "100".
					if (dishtypelist == null|| dishtypelist.size() <= 0) {
						dishlist.clear();
					}
					dishjson.setHotDishList(hotdishList);
					dishjson.setPromotionList(promotionlist);
					
					dishjson.setDiscountTips(discounttips);
					dishjson.setCookingList(cookinglist);
					dishjson.setDishList(dishlist);
					dishjson.setPackageDishList(packagedishlist);
					dishjson.setSearchSuggestWord(searchsuggestword);
					dishjson.setMaxSepecialDishNum(maxsepecialdishnum);
					dishjson.setDishImagePrefix(dishImagePrefix);
					// 除去没有菜肴的菜系
					OrderUtils.pruneEmptyTypes(dishjson.DishTypeList,dishjson.DishList);
					
					// 添加热销菜肴
					if (hotdishList != null && !hotdishList.isEmpty()) {
						// The hot-dish type is built after pruneEmptyTypes has run, so that pass
						// never sees it. It gets the fixed id "HOT_DISH_TYPE_ID_FLAG", a name from
						// the string resources and show type 0, and is inserted at index 0 so it
						// comes first in the type list.
						DishTypeViewModel model = new DishTypeViewModel();
						model.setDishTypeId("HOT_DISH_TYPE_ID_FLAG");
						model.setDishTypeName(PMHApplication.getInstance().getString(R.string.hot_dish_title));
						model.setShowType(0);
						dishjson.getDishTypeList().add(0, model);
						
						// DishUtil.getHotDishes receives the full dish list and the hot list, and
						// its result is stored apart from DishList.
						dishjson.setHotDishModelList(DishUtil.getHotDishes(dishlist, hotdishList));
					}
					
					apiResponse.data = dishjson;
				} else {
					apiResponse.data = serverResponse.data;
				}
				apiResponse.status = serverResponse.status;
			} else {
				// A null response here gives "0", not the "100" used by the other methods.
				apiResponse.status = "0";
			}

		} catch (Exception e) {
			// The exception is logged through logWarn as text appended to the message.
			apiResponse.status = "100";
			LogUtil.logWarn("OrderService", "getBasicDishData is error:"+e);
		}
		return apiResponse;
	}
	
	// 获取指定订单的详细信息, 结果返回的字段以Json方式
	/**
	 * 
	 * getOrderInfoJson 获取指定订单的详细信息, 结果返回的字段以Json方式
	 *  
	 * @param orderId 订单id
	 * @return 返回的订单信息
	 *
	 */
	public ApiResponse getOrderInfoJson(String orderId){
		ApiResponse apiResponse=new ApiResponse();
		String url = ServerApiUrls.getApiUrl("Order/GetOrderInfoJson");
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The id is sent as given; this method does no empty check.
		params.add(new BasicNameValuePair("OnlineOrderId", orderId));
		
		try {
			ServerResponse serverResponse=HttpClientUtil.postForm(url, params);
			if(serverResponse!=null){
				// Status is copied before parsing, so if parsing throws, the catch overwrites it
				// with "100".
				apiResponse.status=serverResponse.status;
				if(serverResponse.isSuccess()){
					OrderedInfoViewModel model=serverResponse.<OrderedInfoViewModel>getDataObject(new TypeToken<OrderedInfoViewModel>(){}.getType());
					// Copies the fetched arrival time and table id into OldOrderTime and
					// OldTableID, so the model holds them in those fields as well; a null parse
					// result throws here and is reported as "100".
					model.OldOrderTime=model.ArriveTime;
					model.OldTableID=model.DiningTableId;
					
					apiResponse.data = model;
				}else{
					apiResponse.data = serverResponse.data;
				}
			}else{
				apiResponse.status = "100";
			}
		} catch (Exception e) {
			LogUtil.logWarnThrowable("OrderService", e);
			apiResponse.status = "100";
		}
		return apiResponse;
	}
	
	// 根据餐厅信息, 获取我的历史菜肴
	/**
	 * 
	 * getMyHistoryDishList  根据餐厅信息, 获取我的历史菜肴
	 *  
	 *  @param shopId
	 *  @return
	 *
	 */
	public ApiResponse getMyHistoryDishList(String shopId,List<DishViewModel> dishList) {
		ApiResponse apiResponse = new ApiResponse();
		String url = ServerApiUrls.getApiUrl("Order/GetMyHistoryDishList");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ShopId", shopId));

		try {
			ServerResponse serverResponse = HttpClientUtil.postForm(url, params);
			if (serverResponse != null) {
				if (serverResponse.isSuccess()) {
					
					// Only the "DishList" key is parsed. DishUtil.applyDishCounts combines it with
					// the caller's dishList, and its return value, not the parsed list, becomes
					// the data.
					List<DishViewModel>myDishList = serverResponse.<List<DishViewModel>>getDataObject("DishList",new TypeToken<List<DishViewModel>>(){}.getType());
					apiResponse.data = DishUtil.applyDishCounts(dishList, myDishList);
				} else {
					apiResponse.data = serverResponse.data;
				}
				apiResponse.status = serverResponse.status;
			} else {
				apiResponse.status ="100";
			}
		} catch (Exception e) {
			apiResponse.status ="100";
			LogUtil.logWarnThrowable("OrderService", e);

		}
		return apiResponse;
	}
	
	/**
	 * 获取指定订单的详细信息 用于修改餐单
	 * 
	 * @param OnlineOrderId
	 * @return
	 */
	public ApiResponse getOrderInfoForChange(String OnlineOrderId) {
		
		ApiResponse apiResponse=new ApiResponse();
		// An empty id gets status "0" with no request.
		if(StringUtils.isEmpty(OnlineOrderId)){
			apiResponse.status="0";
			return apiResponse;
		}
		
		String url = ServerApiUrls.getApiUrl("Order/GetOrderInfoForChange");
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("OnlineOrderId", OnlineOrderId));
		
		try {
			ServerResponse serverResponse=HttpClientUtil.postFormSimple(url, null, params);
			if(serverResponse!=null){
				if(serverResponse.isSuccess()){
					// Parsed as OrderDetailViewModel like getOrderInfo, but nothing is read from
					// or written to OrderDataAccess.
					apiResponse.data = serverResponse.getDataObject(new TypeToken<OrderDetailViewModel>(){}.getType());
				}else{
					apiResponse.data = serverResponse.data;
				}
				apiResponse.status = serverResponse.status;
				// Code is copied on both success and failure.
				apiResponse.code=serverResponse.code;
			}else{
				apiResponse.status="100";
			}
		} catch (Exception e) {
			LogUtil.logWarn("OrderService","getOrderInfoForChange :" + e);
			apiResponse.status="100";
		}

		return apiResponse;
	}
}
