/*
 * Static helpers that copy shop data between data models and view models, and that forward
 * shop-list queries to ShopCouponService and ShopService. The detail and list view models are each
 * built from a base model plus a data model. The reverse converters split them back:
 * toShopBaseModel or toShopBaseModelFromList returns the base part, and toShopDetailDataModel or
 * toShopListDataModel returns the data part. Each reverse converter copies only its own part's
 * fields, so both are needed to rebuild the pair. toShopListViewModels pairs the two input lists
 * by shop ID before converting.
 */
package unnamed;

import com.rallefen.pmh.model.datamodel.CouponDataModel;
import com.rallefen.pmh.model.datamodel.ShopBaseModel;
import com.rallefen.pmh.model.datamodel.ShopDetailDataModel;
import com.rallefen.pmh.model.datamodel.ShopListDataModel;
import com.rallefen.pmh.model.viewmodel.ShopDetailViewModel;
import com.rallefen.pmh.model.viewmodel.ShopListViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 商店相关的服务
 */
public class ShopModelConverter {

	/**
	 * 注册监听
	 */
	public static void registerListener(LocationService.AddressListener callback) {
		// Delegates to the shared LocationService instance; this class keeps no listener of its
		// own.
		LocationService.getInstance().addAddressListener(callback);
	}

	/**
	 * 根据门店基础信息model拉取列表
	 * 
	 * @param sortType
	 * @param sourceId
	 * @param model
	 *            门店基础信息
	 * @return
	 */
	public static List<ShopListViewModel> getShopListByBase(int sortType, String sourceId, ShopBaseModel model) {
		// The base-model query passes a null coupon to getShopListsByCoupon. getShopListByCoupon
		// below does the opposite, passing a null base model.
		List<ShopListViewModel> ret = ShopCouponService.getInstance().getShopListsByCoupon(sortType, sourceId, null, model);
		return ret;
	}

	/**
	 * 根据优惠券model拉取列表
	 * 
	 * @param sortType
	 * @param sourceId
	 * @param couponModel
	 *            优惠券
	 * @return
	 */
	public static List<ShopListViewModel> getShopListByCoupon(int sortType, String sourceId, CouponDataModel couponModel) {
		List<ShopListViewModel> ret = ShopCouponService.getInstance().getShopListsByCoupon(sortType, sourceId, couponModel, null);
		return ret;
	}

	/**
	 * 获取某一条件下的服务器检索结果
	 * 
	 * @param sortType
	 * @param sourceId
	 *            未使用
	 * @return
	 */
	public static ApiResponse getShopListResult(int sortType, String sourceId) {
		// Both arguments are ignored here. The collected-shop list is fetched with the sort type
		// and a null second argument.
		return ShopService.getInstance().getCollectShopList(sortType, null);
	}

	/**
	 * ShopBaseModel，ShopDetailDataModel转ShopDetailViewModel
	 */
	public static ShopDetailViewModel toShopDetailViewModel(ShopBaseModel shopBaseModel, ShopDetailDataModel shopDetailDataModel) {
		ShopDetailViewModel model = null;
		// Returns null unless both inputs are present. The base-model fields are copied first,
		// then the detail fields.
		if ((shopDetailDataModel == null) || (shopBaseModel == null)) {
			return null;
		} else {
			model = new ShopDetailViewModel();
			model.setShopId(shopBaseModel.getShopId());
			model.setAvgPrice(shopBaseModel.getAvgPrice());
			model.setLatitude(shopBaseModel.getLatitude());
			model.setLongitude(shopBaseModel.getLongitude());
			model.setShopName(shopBaseModel.getShopName());
			model.setAddress(shopBaseModel.getAddress());
			model.setBookMoney(shopBaseModel.getBookMoney());
			model.setHasDiscount(shopBaseModel.getHasDiscount());
			model.setMerchantId(shopBaseModel.getMerchantId());
			model.setMerchantName(shopBaseModel.getMerchantName());
			model.setScopeID(shopBaseModel.getScopeId());
			model.setIsShopOnline(shopBaseModel.isShopOnline());
			model.setShopLogo(shopBaseModel.getShopLogo());
			model.setSupportOrder(shopBaseModel.getSupportOrder());
			model.setSupportSelfOrder(shopBaseModel.getSupportSelfOrder());
			model.setTradeID(shopBaseModel.getTradeId());
			model.setGetCard(shopDetailDataModel.getGetCard());
			model.setAreaName(shopDetailDataModel.getAreaName());
			model.setChainShopNum(shopDetailDataModel.getChainShopNum());
			model.setCollectDate(shopDetailDataModel.getCollectDate());
			model.setCouponCount(shopDetailDataModel.getCouponCount());
			model.setShopDesc(shopDetailDataModel.getDescription());
			model.setDetails(shopDetailDataModel.getDetails());
			model.setDiscountInfo(shopDetailDataModel.getDiscountInfo());
			model.setDiscountTitle(shopDetailDataModel.getDiscountTitle());
			model.setDistance(shopDetailDataModel.getDistance());
			model.setHasCoupon(shopDetailDataModel.getHasCoupon());
			model.setHasDihes(shopDetailDataModel.getHasDihes());
			model.setHasObtained(shopDetailDataModel.getHasObtained());
			model.setHasSpecialDish(shopDetailDataModel.getHasSpecialDish());
			model.setIsChooseSeats(shopDetailDataModel.getIsChooseSeats());
			model.setIsLogon(shopDetailDataModel.isLogon());
			model.setMemberCardId(shopDetailDataModel.getMemberCardId());
			model.setOpenTime(shopDetailDataModel.getOpenTime());
			model.setOpenTimeStr(shopDetailDataModel.getOpenTimeStr());
			model.setOrderBy(shopDetailDataModel.getOrderBy());
			model.setOrderLogoPath(shopDetailDataModel.getOrderLogoPath());
			model.setScopeName(shopDetailDataModel.getScopeName());
			model.setServiceInfo(shopDetailDataModel.getServiceInfo());
			model.setShopCollectStatus(shopDetailDataModel.getShopCollectStatus());
			model.setSourceLogoPath(shopDetailDataModel.getSourceLogoPath());
			model.setSpecialCouponCount(shopDetailDataModel.getSpecialCouponCount());
			model.setSpecialDish(shopDetailDataModel.getSpecialDish());
			model.setStatusCode(shopDetailDataModel.getStatusCode());
			// setSupportSelfOrder is called a second time here, so the result holds the detail
			// model's value instead of the one copied from the base model.
			model.setSupportSelfOrder(shopDetailDataModel.isSupportSelfOrder());
			model.setTradeName(shopDetailDataModel.getTradeName());
			model.setTrafficInfo(shopDetailDataModel.getTrafficInfo());
			model.setTelephone(shopDetailDataModel.getTelephone());
			model.setActivityList(shopDetailDataModel.getActivityList());
			model.setAreaId(shopDetailDataModel.getAreaId());
			model.setActivityInfo(shopDetailDataModel.getActivityInfo());
			model.setTakeoutTimeTegion(shopDetailDataModel.getTakeoutTimeTegion());
			model.setCouponList(shopDetailDataModel.getCouponList());
			model.setSupportCard(shopDetailDataModel.getSupportCard());
			model.setCuisine(shopDetailDataModel.getCuisine());
		}
		return model;
	}

	/**
	 * ShopDetailViewModel转ShopDetailDataModel
	 */
	public static ShopDetailDataModel toShopDetailDataModel(ShopDetailViewModel viewModel) {
		// Copies only the detail part. Base fields such as name, address and coordinates are left
		// out, and toShopBaseModel produces them.
		ShopDetailDataModel dataModel = null;
		if (viewModel == null) {
			return null;
		} else {
			dataModel = new ShopDetailDataModel();
			dataModel.setShopId(viewModel.getShopId());
			dataModel.setGetCard(viewModel.getGetCard());
			dataModel.setAreaName(viewModel.getAreaName());
			dataModel.setChainShopNum(viewModel.getChainShopNum());
			dataModel.setCollectDate(viewModel.getCollectDate());
			dataModel.setCouponCount(viewModel.getCouponCount());
			dataModel.setDescription(viewModel.getShopDesc());
			dataModel.setDetails(viewModel.getDetails());
			dataModel.setDiscountInfo(viewModel.getDiscountInfo());
			dataModel.setDiscountTitle(viewModel.getDiscountTitle());
			dataModel.setDistance(viewModel.getDistance());
			dataModel.setHasCoupon(viewModel.getHasCoupon());
			dataModel.setHasDihes(viewModel.getHasDihes());
			dataModel.setHasObtained(viewModel.getHasObtained());
			dataModel.setHasSpecialDish(viewModel.getHasSpecialDish());
			dataModel.setIsChooseSeats(viewModel.getIsChooseSeats());
			dataModel.setIsLogon(viewModel.isLogon());
			dataModel.setMemberCardId(viewModel.getMemberCardId());
			dataModel.setOpenTime(viewModel.getOpenTime());
			dataModel.setOpenTimeStr(viewModel.getOpenTimeStr());
			dataModel.setOrderBy(viewModel.getOrderBy());
			dataModel.setOrderLogoPath(viewModel.getOrderLogoPath());
			dataModel.setScopeName(viewModel.getScopeName());
			dataModel.setServiceInfo(viewModel.getServiceInfo());
			dataModel.setShopCollectStatus(viewModel.getShopCollectStatus());
			dataModel.setSourceLogoPath(viewModel.getSourceLogoPath());
			dataModel.setSpecialCouponCount(viewModel.getSpecialCouponCount());
			dataModel.setSpecialDish(viewModel.getSpecialDish());
			dataModel.setStatusCode(viewModel.getStatusCode());
			dataModel.setSupportSelfOrder(viewModel.isSupportSelfOrder());
			dataModel.setTradeName(viewModel.getTradeName());
			dataModel.setTradeName(viewModel.getTradeName());
			dataModel.setTelephone(viewModel.getTelephone());
			dataModel.setTrafficInfo(viewModel.getTrafficInfo());
			dataModel.setActivityList(viewModel.getActivityList());
			dataModel.setAreaId(viewModel.getAreaId());
			dataModel.setActivityInfo(viewModel.getActivityInfo());
			dataModel.setTakeoutTimeTegion(viewModel.getTakeoutTimeTegion());
			dataModel.setCouponList(viewModel.getCouponList());
			dataModel.setSupportCard(viewModel.getSupportCard());
			dataModel.setCuisine(viewModel.getCuisine());
		}
		return dataModel;
	}

	/**
	 * ShopDetailViewModel转ShopBaseModel
	 */
	public static ShopBaseModel toShopBaseModel(ShopDetailViewModel model) {
		// model must not be null. Unlike the other converters, this one has no null check, so a
		// null input throws a NullPointerException.
		ShopBaseModel shopBaseModel = new ShopBaseModel();
		shopBaseModel.setShopId(model.getShopId());
		shopBaseModel.setAvgPrice(model.getAvgPrice());
		shopBaseModel.setLatitude(model.getLatitude());
		shopBaseModel.setLongitude(model.getLongitude());
		shopBaseModel.setShopName(model.getShopName());
		shopBaseModel.setAddress(model.getAddress());
		shopBaseModel.setBookMoney(model.getBookMoney());
		shopBaseModel.setHasDiscount(model.getHasDiscount());
		shopBaseModel.setMerchantId(model.getMerchantId());
		shopBaseModel.setMerchantName(model.getMerchantName());
		shopBaseModel.setScopeId(model.getScopeID());
		shopBaseModel.setIsShopOnline(model.isShopOnline());
		shopBaseModel.setShopLogo(model.getShopLogo());
		shopBaseModel.setSupportOrder(model.getSupportOrder());
		shopBaseModel.setSupportSelfOrder(model.isSupportSelfOrder());
		shopBaseModel.setTradeId(model.getTradeID());
		return shopBaseModel;
	}

	/**
	 * ShopBaseModel和ShopListDataModel转ShopListViewModel
	 * 
	 * @return
	 */
	public static ShopListViewModel toShopListViewModel(ShopBaseModel baseModel, ShopListDataModel dataModel) {
		ShopListViewModel model = null;
		// The result is null when either input is null.
		if (baseModel == null || dataModel == null) {
			// ret is null
		} else {
			model = new ShopListViewModel();
			model.setAddress(baseModel.getAddress());
			model.setAvgPrice(baseModel.getAvgPrice());
			model.setBookMoney(baseModel.getBookMoney());
			model.setLatitude(baseModel.getLatitude());
			model.setLongitude(baseModel.getLongitude());
			model.setMerchantId(baseModel.getMerchantId());
			model.setMerchantName(baseModel.getMerchantName());
			model.setScopeId(baseModel.getScopeId());
			model.setShopId(baseModel.getShopId());
			model.setShopLogo(baseModel.getShopLogo());
			model.setShopName(baseModel.getShopName());
			model.setSupportOrder(baseModel.getSupportOrder());
			model.setSupportSelfOrder(baseModel.getSupportSelfOrder());
			model.setIsShopOnline(baseModel.isShopOnline());
			model.setTradeId(baseModel.getTradeId());
			model.setDistance(dataModel.getDistance());
			model.setHasDiscount(dataModel.getHasDiscount());
			model.setScopeName(dataModel.getScopeName());
			// The shop ID from dataModel replaces the one from baseModel. Inside
			// toShopListViewModels the two IDs are always equal, because pairs are matched on
			// them.
			model.setShopId(dataModel.getShopId());
			model.setTradeName(dataModel.getTradeName());
			model.setSupportCard(dataModel.getSupportCard());
		}
		return model;
	}

	/**
	 * ShopListViewModel转ShopListDataModel
	 * 
	 * @param viewModel
	 * @return
	 */
	public static ShopListDataModel toShopListDataModel(ShopListViewModel viewModel) {
		ShopListDataModel dataModel = null;
		if (viewModel == null) {
			// ret is null
		} else {
			dataModel = new ShopListDataModel();
			dataModel.setDistance(viewModel.getDistance());
			dataModel.setHasDiscount(viewModel.getHasDiscount());
			dataModel.setScopeName(viewModel.getScopeName());
			dataModel.setShopId(viewModel.getShopId());
			dataModel.setTradeName(viewModel.getTradeName());
			// Order type and area ID are copied here, although toShopListViewModel never sets them
			// from a ShopListDataModel.
			dataModel.setSupportOrderType(viewModel.getSupportOrderType());
			dataModel.setAreaId(viewModel.getAreaId());
			dataModel.setSupportCard(viewModel.getSupportCard());
		}
		return dataModel;
	}

	/**
	 * ShopListViewModel转ShopBaseModel
	 * 
	 * @param viewModel
	 * @return
	 */
	public static ShopBaseModel toShopBaseModelFromList(ShopListViewModel viewModel) {
		ShopBaseModel dataModel = null;
		if (viewModel == null) {
			// ret is null
		} else {
			dataModel = new ShopBaseModel();
			dataModel.setAddress(viewModel.getAddress());
			dataModel.setAvgPrice(viewModel.getAvgPrice());
			dataModel.setBookMoney(viewModel.getBookMoney());
			dataModel.setHasDiscount(viewModel.getHasDiscount());
			dataModel.setIsShopOnline(viewModel.isShopOnline());
			dataModel.setLatitude(viewModel.getLatitude());
			dataModel.setLongitude(viewModel.getLongitude());
			dataModel.setMerchantId(viewModel.getMerchantId());
			dataModel.setMerchantName(viewModel.getMerchantName());
			dataModel.setScopeId(viewModel.getScopeId());
			dataModel.setShopId(viewModel.getShopId());
			dataModel.setShopLogo(viewModel.getShopLogo());
			dataModel.setShopName(viewModel.getShopName());
			dataModel.setSupportOrder(viewModel.getSupportOrder());
			dataModel.setSupportSelfOrder(viewModel.isSupportSelfOrder());
			dataModel.setTradeId(viewModel.getTradeId());
		}
		return dataModel;
	}

	/**
	 * 合并数据，返回ShopListViewModel列表
	 * 
	 * @param baseModels
	 * @param dataModels
	 * @return
	 */
	public static List<ShopListViewModel> toShopListViewModels(List<ShopBaseModel> baseModels, List<ShopListDataModel> dataModels) {
		// Neither list may be null. The output follows the order of dataModels. A data model with
		// no base model of equal, non-null shop ID is dropped, and one that matches several base
		// models produces several entries. The nested loops run in time proportional to the
		// product of the two list sizes.
		List<ShopListViewModel> ret = new ArrayList<ShopListViewModel>();
		for (ShopListDataModel thisElement : dataModels) {
			for (ShopBaseModel model : baseModels) {
				if (model.getShopId() != null && thisElement.getShopId() != null) {
					if (model.getShopId().equals(thisElement.getShopId())) {
						ret.add(toShopListViewModel(model, thisElement));
					}
				}

			}
		}
		return ret;
	}
}
