/*
 * Holds one shop's detail record as a mutable bean: identity and area, coupon and activity counts
 * and lists, int flags, opening times and display text. Each field is read and written through a
 * get/set pair, and several int flags also have boolean views that read exactly 1 as true and
 * write 1 or 0 into the same field. Equality and hashing depend on ShopId alone, so two records
 * for the same shop match in sets and maps even when their other fields differ.
 */
package com.rallefen.pmh.model.datamodel;

import com.rallefen.pmh.model.viewmodel.CouponSubViewModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseDataModel;
import unnamed.IgnoreColumn;

public class ShopDetailDataModel extends BaseDataModel {

	private String ShopId;
	private String AreaId;
	private String SourceLogoPath;
	private String TradeName;
	private String ScopeName;
	private Integer GetCard;
	private String MemberCardId;
	private Integer SpecialCouponCount;
	private Integer CouponCount;
	/**
	 * OrderBy, Distance and the Integer counts above are boxed, so they stay null until set;
	 * unboxing one of them into a primitive before it is set throws NullPointerException.
	 */
	private Double OrderBy;
	private String SpecialDish;
	private String Details;
	private String OrderLogoPath;
	private Integer StatusCode;
	private Double Distance;
	private String OpenTime;
	private String OpenTimeStr;
	private String AreaName;
	private String CollectDate;
	private String Cuisine;
	private String Telephone;
	/**
	 * The int flags from here on are compared with 1 by the boolean helpers below, so a stored 2
	 * or -1 reads as false there.
	 */
	private int SupportCard;
	private int SupportTakeout;
	private String TakeoutTimeTegion;
	private int HasCoupon;
	private int HasSpecialDish;
	private int IsChooseSeats;
	private int HasObtained;
	private int CouponNum;
	private int ChainShopNum;	
	private List<String> ServiceInfo;
	private String Description;
	private String TrafficInfo;
	private int ShopCollectStatus;
	/**
	 * Both lists start empty, so their getters never return null until a setter stores null; the
	 * setters keep the caller's list reference, so later changes through either reference show in
	 * both places.
	 */
	private List<ActivityInfoDataModel> ActivityList = new ArrayList<ActivityInfoDataModel>();
	private List<CouponSubViewModel> CouponList = new ArrayList<CouponSubViewModel>();
	private int HasDihes;	
	private int SupportSelfOrder;
	/**
	 * IsLogon alone carries IgnoreColumn, and its getter and both setters still read and write it
	 * like the other fields.
	 */
	@IgnoreColumn
	private int IsLogon;
	private String DiscountTitle;
	private String DiscountInfo;
	
	/**
	 * A single activity kept apart from ActivityList; nothing in this class keeps the two in step.
	 */
	private ActivityInfoDataModel ActivityInfo;
	

	
	public int getSupportCard() {
		return SupportCard;
	}
	
	

	public void setSupportCard(int supportCard) {
		SupportCard = supportCard;
	}



	/**
	 * Returns the stored list itself, so adding or removing items here changes this model's
	 * coupons directly.
	 */
	public List<CouponSubViewModel> getCouponList() {
		return CouponList;
	}



	public void setCouponList(List<CouponSubViewModel> couponList) {
		CouponList = couponList;
	}



	/**
	 * Returns the stored list itself, not a copy; edits through it change this model.
	 */
	public List<ActivityInfoDataModel> getActivityList() {
		return ActivityList;
	}

	public String getCuisine() {
		return Cuisine;
	}

	public void setCuisine(String cuisine) {
		Cuisine = cuisine;
	}

	
	public void setActivityList(List<ActivityInfoDataModel> activityList) {
		ActivityList = activityList;
	}

	 
	public String getTelephone() {
		return Telephone;
	}

	public void setTelephone(String telephone) {
		Telephone = telephone;
	}

	public String getShopId() {
		return ShopId;
	}

	public void setShopId(String shopId) {
		ShopId = shopId;
	}

	public String getAreaId() {
		return AreaId;
	}

	public void setAreaId(String areaId) {
		AreaId = areaId;
	}

	public String getSourceLogoPath() {
		return SourceLogoPath;
	}

	public void setSourceLogoPath(String sourceLogoPath) {
		SourceLogoPath = sourceLogoPath;
	}

	public String getTradeName() {
		return TradeName;
	}

	public void setTradeName(String tradeName) {
		TradeName = tradeName;
	}

	public String getScopeName() {
		return ScopeName;
	}

	public void setScopeName(String scopeName) {
		ScopeName = scopeName;
	}

	public Integer getGetCard() {
		return GetCard;
	}

	public void setGetCard(Integer getCard) {
		GetCard = getCard;
	}

	public Integer getSpecialCouponCount() {
		return SpecialCouponCount;
	}

	public void setSpecialCouponCount(Integer specialCouponCount) {
		SpecialCouponCount = specialCouponCount;
	}

	public Integer getCouponCount() {
		return CouponCount;
	}

	public void setCouponCount(Integer couponCount) {
		CouponCount = couponCount;
	}

	public String getSpecialDish() {
		return SpecialDish;
	}

	public void setSpecialDish(String specialDish) {
		SpecialDish = specialDish;
	}

	public String getDetails() {
		return Details;
	}

	public void setDetails(String details) {
		Details = details;
	}

	public Double getOrderBy() {
		return OrderBy;
	}

	public void setOrderBy(Double orderBy) {
		OrderBy = orderBy;
	}

	public String getOrderLogoPath() {
		return OrderLogoPath;
	}

	public void setOrderLogoPath(String orderLogoPath) {
		OrderLogoPath = orderLogoPath;
	}

	public Integer getStatusCode() {
		return StatusCode;
	}

	public void setStatusCode(Integer statusCode) {
		StatusCode = statusCode;
	}

	public Double getDistance() {
		return Distance;
	}

	public void setDistance(Double distance) {
		Distance = distance;
	}

	public String getOpenTime() {
		return OpenTime;
	}

	public void setOpenTime(String openTime) {
		OpenTime = openTime;
	}

	public String getOpenTimeStr() {
		return OpenTimeStr;
	}

	public void setOpenTimeStr(String openTimeStr) {
		OpenTimeStr = openTimeStr;
	}

	public String getAreaName() {
		return AreaName;
	}

	public void setAreaName(String areaName) {
		AreaName = areaName;
	}

	public String getCollectDate() {
		return CollectDate;
	}

	public void setCollectDate(String collectDate) {
		CollectDate = collectDate;
	}

	public int getSupportTakeout() {
		return SupportTakeout;
	}

	public void setSupportTakeout(int supportTakeout) {
		SupportTakeout = supportTakeout;
	}


	public String getTakeoutTimeTegion() {
		return TakeoutTimeTegion;
	}

	public void setTakeoutTimeTegion(String takeoutTimeTegion) {
		TakeoutTimeTegion = takeoutTimeTegion;
	}

	public int getHasCoupon() {
		return HasCoupon;
	}

	public void setHasCoupon(int hasCoupon) {
		HasCoupon = hasCoupon;
	}

	public int getHasSpecialDish() {
		return HasSpecialDish;
	}

	public void setHasSpecialDish(int hasSpecialDish) {
		HasSpecialDish = hasSpecialDish;
	}

	public int getIsChooseSeats() {
		return IsChooseSeats;
	}

	public void setIsChooseSeats(int isChooseSeats) {
		IsChooseSeats = isChooseSeats;
	}

	public int getHasObtained() {
		return HasObtained;
	}

	public void setHasObtained(int hasObtained) {
		HasObtained = hasObtained;
	}

	public int getCouponNum() {
		return CouponNum;
	}

	public void setCouponNum(int couponNum) {
		CouponNum = couponNum;
	}

	public int getChainShopNum() {
		return ChainShopNum;
	}

	public void setChainShopNum(int chainShopNum) {
		ChainShopNum = chainShopNum;
	}

	public List<String> getServiceInfo() {
		return ServiceInfo;
	}

	public void setServiceInfo(List<String> serviceInfo) {
		ServiceInfo = serviceInfo;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getTrafficInfo() {
		return TrafficInfo;
	}

	public void setTrafficInfo(String trafficInfo) {
		TrafficInfo = trafficInfo;
	}

	public int getShopCollectStatus() {
		return ShopCollectStatus;
	}

	public void setShopCollectStatus(int shopCollectStatus) {
		ShopCollectStatus = shopCollectStatus;
	}

	public String getMemberCardId() {
		return MemberCardId;
	}

	public void setMemberCardId(String memberCardId) {
		MemberCardId = memberCardId;
	}

	public int getHasDihes() {
		return HasDihes;
	}

	public void setHasDihes(int hasDihes) {
		HasDihes = hasDihes;
	}

	public int getSupportSelfOrder() {
		return SupportSelfOrder;
	}

	public void setSupportSelfOrder(int supportSelfOrder) {
		SupportSelfOrder = supportSelfOrder;
	}

	public int getIsLogon() {
		return IsLogon;
	}

	public void setIsLogon(int isLogon) {
		IsLogon = isLogon;
	}
	
	/**
	 * True only when SupportSelfOrder is exactly 1; for example, a stored 2 gives false.
	 */
	public boolean isSupportSelfOrder() {
		return SupportSelfOrder == 1;
	}
	
	/**
	 * Overloads the int setter on the same field: setSupportSelfOrder(true) stores 1, so
	 * getSupportSelfOrder() then returns 1.
	 */
	public void	setSupportSelfOrder(boolean isSupportSelfOrder){
		SupportSelfOrder = isSupportSelfOrder ? 1 : 0;
	}

	public String getDiscountTitle() {
		return DiscountTitle;
	}

	public void setDiscountTitle(String discountTitle) {
		DiscountTitle = discountTitle;
	}

	public String getDiscountInfo() {
		return DiscountInfo;
	}

	public void setDiscountInfo(String discountInfo) {
		DiscountInfo = discountInfo;
	}

	public ActivityInfoDataModel getActivityInfo() {
		return ActivityInfo;
	}

	public void setActivityInfo(ActivityInfoDataModel activityInfo) {
		ActivityInfo = activityInfo;
	}
	
	/**
	 * True only when IsLogon is exactly 1; setIsLogon(true) below stores that 1.
	 */
	public boolean isLogon() {
		return IsLogon == 1;
	}

	public void	setIsLogon(boolean isLogon){
		IsLogon = isLogon ? 1 : 0;
	}

	/**
	 * Reads IsChooseSeats as true only for 1; unlike IsLogon and SupportSelfOrder, this class has
	 * no boolean setter for it.
	 */
	public boolean isChooseSeats(){
		return 1 == IsChooseSeats;
	}
	
	
	
	/**
	 * Compares only ShopId: two null ids count as equal, a null id never equals a non-null one,
	 * and any argument that is not a ShopDetailDataModel, null included, gives false. Two records
	 * with ShopId "A" but different TradeName are therefore equal.
	 */
	@Override
	public boolean equals(Object o){
		boolean equal = false;
		if (o instanceof ShopDetailDataModel){
			ShopDetailDataModel model = (ShopDetailDataModel)o;
			if (this.ShopId == null){
				if (model.ShopId == null){
					equal = true;		
				}
			}else{
				if (model.ShopId != null){
					equal = this.ShopId.equals(model.ShopId);
				}
			}
		}
		return equal;
	}

	/**
	 * Agrees with equals by hashing ShopId only, with 0 for a null id; changing ShopId while the
	 * object sits in a HashSet or HashMap strands it under its old hash.
	 */
	@Override
	public int hashCode(){
		return ShopId == null ? 0 : ShopId.hashCode();
	}
}
