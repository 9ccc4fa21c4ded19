package com.rallefen.pmh.model.viewmodel;

import com.rallefen.pmh.model.datamodel.DiscountDataModelInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @describe 订单详细页的viewmodel，支持多种订单状态
 */
public class OrderDetailViewModel extends BaseOrderViewModel {

	/**
	 * Status codes below are ints, while OrderStatus is held as a String, so a comparison needs
	 * the string parsed first. The codes are not contiguous (1, 2, 3, 6, 7, 11, 12, 20, 30, 32,
	 * 35, 38, 41, 99), so do not treat them as an ordered range.
	 */
	public static final String Column_OnlineOrderId = "online_order_id";

	/**
	 * 订单成功
	 */
	public static final int ORDER_SUCCESS = 1;
	/**
	 * 订座成功，超时
	 */
	public static final int ORDER_OUT_TIME = 3;
	/**
	 * 订单已取消
	 */
	public static final int ORDER_HAS_CANCEL = 6;
	/**
	 * 只订座成功
	 */
	public static final int ORDER_HAS_SEAT = 2;
	/**
	 * 下单成功,未付款
	 */
	public static final int ORDER_HAS_ORDERED = 7;
	/**
	 * 订单已核实
	 */
	public static final int ORDER_VERIFY = 11;
	/**
	 * 订单核实失败
	 */
	public static final int ORDER_VERIFY_ERROR = 12;
	/**
	 * 已付款
	 */
	public static final int ORDER_HAS_PAYED = 35;
	/**
	 * 付款但申请退款
	 */
	public static final int ORDER_HAS_CANLE_BUT_PAYED = 20;
	/**
	 * 订单已结束
	 */
	public static final int ORDER_OVER = 99;
	/**
	 * 订单等待支付
	 */
	public static final int ORDER_NOT_PAY = 30;
	/**
	 * 正在进行在线支付,等待确认
	 */
	public static final int ORDER_PAYING_VERIFY = 32;
	/**
	 * 正在进行现金支付
	 */
	public static final int ORDER_EXIT_PAYING = 38;
	/**
	 * 现金支付已成功
	 */
	public static final int ORDER_EXIT_PAYED = 41;
	/**
	 * Keep this value fixed so that serialized instances stay readable after fields change.
	 * Altering it makes previously written data fail to deserialize.
	 */
	private static final long serialVersionUID = -2282178228729490165L;
	/**
	 * 订单号
	 */
	public String OrderNum;
	public String CreatedOn;
	
	/**
	 * 积分策略的简要说明
	 */
	private String PointActivityDesc;

	private int IsSupportModify;// 0不支持修改，1支持修改

	/**
	 * 是否收藏
	 */
	private int IsShopCollect;

	/**
	 * 用户手机号
	 */
	private String UserMobile;

	/**
	 * 订单金额
	 */
	private String OrderAmount;

	/**
	 * 订枱费合计(总)
	 */
	private String DiningTableFee;

	/**
	 * 最低消费(总)
	 */
	private String MinimumCharge;

	/**
	 * 付款码
	 */
	private String PayValidCode;

	/**
	 * 节省金额
	 */
	private String SavedAmount;

	/**
	 * 订单状态
	 */
	private String OrderStatus;

	private DiscountDataModelInfo DiscountInfo;
	/**
	 * The lists start empty rather than null. The setters accept any list, including null, and the
	 * getters hand out the live list, so changes made by callers show up here.
	 */
	private List<DishViewModel> OrderDishList = new ArrayList<DishViewModel>();

	/**
	 * 套餐菜
	 */
	private List<PackageDishViewModel> PackageDishList = new ArrayList<PackageDishViewModel>();
	
	/**
	 * 订单关联的代金券列表
	 */
	private List<DishCouponListModel> CouponList = new ArrayList<DishCouponListModel>();

	/**
	 * Only exactly 1 counts as supported. Any other value, including the unset default 0, reads as
	 * false.
	 */
	public boolean isSupportModify() {
		return 1 == IsSupportModify;
	}

	/**
	 * @return the orderNum
	 */
	public String getOrderNum() {
		return OrderNum;
	}

	/**
	 * @param orderNum
	 *            the orderNum to set
	 */
	public void setOrderNum(String orderNum) {
		OrderNum = orderNum;
	}

	/**
	 * 获取下单时间
	 * **/
	public String getCreatedOn() {
		return CreatedOn;
	}
	
	/**
	 * 设置下单时间
	 *  **/
	public void setCreatedOn(String createdOn) {
		CreatedOn = createdOn;
	}

	/**
	 * @return the packageDishList
	 */
	public List<PackageDishViewModel> getPackageDishList() {
		return PackageDishList;
	}

	/**
	 * @param packageDishList the packageDishList to set
	 */
	public void setPackageDishList(List<PackageDishViewModel> packageDishList) {
		PackageDishList = packageDishList;
	}

	/**
	 * @return the couponList
	 */
	public List<DishCouponListModel> getCouponList() {
		return CouponList;
	}

	/**
	 * Builds a fresh list of copies on each call, so editing the result does not change
	 * CouponList. Only the id, name, remaining count and used count are carried across; other
	 * fields of the source model are dropped.
	 */
	public List<CouponSubViewModel> getCouponSubList() {
		List<CouponSubViewModel> couponSubViewModels = new ArrayList<CouponSubViewModel>();
		for (DishCouponListModel couponModel : CouponList) {
			CouponSubViewModel subViewModel =new CouponSubViewModel();
			subViewModel.setCouponId(couponModel.getCouponId());
			subViewModel.setCouponName(couponModel.getCouponName());
			subViewModel.setRemainNum(couponModel.getRemainNum());
			subViewModel.setUsedNum(couponModel.getUsedNum());
			couponSubViewModels.add(subViewModel);
		}
		
		return couponSubViewModels;
	}
	/**
	 * Refills CouponList in place rather than swapping the reference, so a list passed earlier to
	 * setCouponList is emptied and refilled too. The clear runs before the loop, so a null
	 * argument leaves CouponList empty when the loop throws.
	 */
	public void setCouponSubList(List<CouponSubViewModel> couponSubList) {
		CouponList.clear();
		for (CouponSubViewModel couponModel : couponSubList) {
			DishCouponListModel subViewModel =new DishCouponListModel();
			subViewModel.setCouponId(couponModel.getCouponId());
			subViewModel.setCouponName(couponModel.getCouponName());
			subViewModel.setRemainNum(couponModel.getRemainNum());
			subViewModel.setUsedNum(couponModel.getUsedNum());
			CouponList.add(subViewModel);
		}
	}
	
	
	
	/**
	 * @param couponList the couponList to set
	 */
	public void setCouponList(List<DishCouponListModel> couponList) {
		// Swaps the reference. Later setCouponSubList calls then clear and refill the caller's
		// list itself.
		CouponList = couponList;
	}

	/**
	 * @return the isShopCollect
	 */
	public int getIsShopCollect() {
		return IsShopCollect;
	}

	/**
	 * @param isShopCollect
	 *            the isShopCollect to set
	 */
	public void setIsShopCollect(int isShopCollect) {
		IsShopCollect = isShopCollect;
	}

	/**
	 * Never returns null; an unset description comes back as an empty string.
	 */
	public String getPointActivityDesc() {
		return PointActivityDesc == null ? "" : PointActivityDesc;
	}

	public void setPointActivityDesc(String pointActivityDesc) {
		PointActivityDesc = pointActivityDesc;
	}

	/**
	 * @return the discountInfo
	 */
	public DiscountDataModelInfo getDiscountInfo() {
		return DiscountInfo;
	}

	/**
	 * @param discountInfo
	 *            the discountInfo to set
	 */
	public void setDiscountInfo(DiscountDataModelInfo discountInfo) {
		DiscountInfo = discountInfo;
	}

	/**
	 * @return the userMobile
	 */
	public String getUserMobile() {
		return UserMobile;
	}

	/**
	 * @param userMobile
	 *            the userMobile to set
	 */
	public void setUserMobile(String userMobile) {
		UserMobile = userMobile;
	}

	/**
	 * @return the orderAmount
	 */
	public String getOrderAmount() {
		// The amounts in this class are kept as the text received, not as numbers, so parse them
		// before doing arithmetic.
		return OrderAmount;
	}

	/**
	 * @param orderAmount
	 *            the orderAmount to set
	 */
	public void setOrderAmount(String orderAmount) {
		OrderAmount = orderAmount;
	}

	/**
	 * @return the diningTableFee
	 */
	public String getDiningTableFee() {
		return DiningTableFee;
	}

	/**
	 * @param diningTableFee
	 *            the diningTableFee to set
	 */
	public void setDiningTableFee(String diningTableFee) {
		DiningTableFee = diningTableFee;
	}

	/**
	 * @return the minimumCharge
	 */
	public String getMinimumCharge() {
		return MinimumCharge;
	}

	/**
	 * @param minimumCharge
	 *            the minimumCharge to set
	 */
	public void setMinimumCharge(String minimumCharge) {
		MinimumCharge = minimumCharge;
	}

	/**
	 * @return the payValidCode
	 */
	public String getPayValidCode() {
		return PayValidCode;
	}

	/**
	 * @param payValidCode
	 *            the payValidCode to set
	 */
	public void setPayValidCode(String payValidCode) {
		PayValidCode = payValidCode;
	}

	/**
	 * @return the savedAmount
	 */
	public String getSavedAmount() {
		return SavedAmount;
	}

	/**
	 * @param savedAmount
	 *            the savedAmount to set
	 */
	public void setSavedAmount(String savedAmount) {
		SavedAmount = savedAmount;
	}

	/**
	 * @return the orderStatus
	 */
	public String getOrderStatus() {
		return OrderStatus;
	}

	/**
	 * @param orderStatus
	 *            the orderStatus to set
	 */
	public void setOrderStatus(String orderStatus) {
		OrderStatus = orderStatus;
	}

	/**
	 * @return the orderDishList
	 */
	public List<DishViewModel> getOrderDishList() {
		return OrderDishList;
	}

	/**
	 * @param orderDishList
	 *            the orderDishList to set
	 */
	public void setOrderDishList(List<DishViewModel> orderDishList) {
		OrderDishList = orderDishList;
	}

	/**
	 * Raw value, 0 or 1 by the field comment. isSupportModify gives the boolean reading.
	 */
	public int getIsSupportModify() {
		return IsSupportModify;
	}

	public void setIsSupportModify(int isSupportModify) {
		IsSupportModify = isSupportModify;
	}

}
