/*
 * Holds one shop's entry for a list: id, scope, area, distance, name, collect time, an order-type
 * string and int flags. IsChooseSeats and HasDiscount each have int accessors and boolean
 * accessors over one shared field, the boolean side reading only 1 as true and writing 1 or 0.
 * SupportCard is stored as an int but is read and written only as a boolean, while HasPoint has
 * only int accessors.
 */
package com.rallefen.pmh.model.datamodel;

import unnamed.BaseDataModel;

public class ShopListDataModel extends BaseDataModel {

	private static final long serialVersionUID = 2347198340966907312L;

	private String ShopId;

	private String ScopeId;

	private String ScopeName;

	private String AreaId;

	private String AreaName;

	/**
	 * A primitive double, so an unset distance reads as 0.0 rather than null.
	 */
	private double Distance;

	private String TradeName;

	private int HasDiscount;

	private int HasPoint;
	
	private int SupportCard;
	
	private int IsChooseSeats;

	private String SupportOrderType;
	
	/**
	 * Public string constants for other code; nothing in this class reads them.
	 */
	public final static String Area_Id="area_id";
	public final static String Support_Order_Type = "support_order_type";
	
	private String CollectTime;

	public String getCollectTime() {
		return CollectTime;
	}

	public void setCollectTime(String collectTime) {
		CollectTime = collectTime;
	}

	public int getIsChooseSeats() {
		return IsChooseSeats;
	}

	public void setIsChooseSeats(int isChooseSeats) {
		IsChooseSeats = isChooseSeats;
	}

	public int getHasDiscount() {
		return HasDiscount;
	}

	public void setHasDiscount(int hasDiscount) {
		HasDiscount = hasDiscount;
	}

	public int getHasPoint() {
		return HasPoint;
	}

	public void setHasPoint(int hasPoint) {
		HasPoint = hasPoint;
	}

	public String getShopId() {
		return ShopId;
	}

	public void setShopId(String shopId) {
		ShopId = shopId;
	}

	public double getDistance() {
		return Distance;
	}

	public void setDistance(double distance) {
		Distance = distance;
	}

	public String getTradeName() {
		return TradeName;
	}

	public void setTradeName(String tradeName) {
		TradeName = tradeName;
	}

	public String getScopeId() {
		return ScopeId;
	}

	public void setScopeId(String scopeId) {
		ScopeId = scopeId;
	}

	public String getScopeName() {
		return ScopeName;
	}

	public void setScopeName(String scopeName) {
		ScopeName = scopeName;
	}

	public String getAreaName() {
		return AreaName;
	}

	public void setAreaName(String areaName) {
		AreaName = areaName;
	}
	
	public boolean isChooseSeats(){
		return IsChooseSeats == 1;
	}
	
	/**
	 * Writes 1 or 0, so getIsChooseSeats() afterwards returns exactly 1 or 0.
	 */
	public void	setIsChooseSeats(boolean isChooseSeats){
		IsChooseSeats = isChooseSeats ? 1 : 0;
	}
	
	public boolean hasDiscount(){
		return HasDiscount == 1;
	}
	
	public void	setHasDiscount(boolean hasDiscount){
		HasDiscount = hasDiscount ? 1 : 0;
	}

	public String getSupportOrderType() {
		return SupportOrderType;
	}

	public void setSupportOrderType(String supportOrderType) {
		SupportOrderType = supportOrderType;
	}

	public String getAreaId() {
		return AreaId;
	}

	public void setAreaId(String areaId) {
		AreaId = areaId;
	}

	
	/**
	 * Writes 1 or 0 into the int field; callers only ever see the boolean form of SupportCard.
	 */
	public void setSupportCard(boolean supportCard) {
		SupportCard = supportCard ? 1 : 0;
	}

	/**
	 * True only when the stored value is exactly 1.
	 */
	public boolean getSupportCard() {
		return SupportCard == 1;
	}
	
	
	
}
