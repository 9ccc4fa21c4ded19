package com.rallefen.pmh.model.viewmodel;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import unnamed.StringUtils;

/**
 * @describe 点菜规格的viewmodel
 */
public class PortionsViewModel implements Serializable {

	private static final long serialVersionUID = -6775641177083410923L;

	/**
	 * 规格明细表ID
	 */
	private String PortionsId;
	/**
	 * 菜谱ID
	 */
	private String DishPortions;
	/**
	 * 菜谱单价(原价)
	 */
	private double DishPrice;
	/**
	 * CurrentDishPrice --菜谱现价(现价)
	 */
	private double CurrentDishPrice;
	/**
	 * 折扣
	 */
	private int Discount;
	/**
	 * 是否默认规格
	 */
	private int IsDefault;

	/**
	 * 限时折扣-活动内容描述
	 */
	private String SpecialPriceDesc;

	/**
	 * 是否存在限时折扣
	 */
	private int IsSpecialPrice;

	private String PromotionIds;

	public String getPromotionIds() {
		return PromotionIds;
	}

	public void setPromotionIds(String promotionIds) {
		PromotionIds = promotionIds;
	}

	/**
	 * 是否属于促销
	 * 
	 * @return
	 */
	public boolean isPromotion() {
		// True when PromotionIds is non-empty by StringUtils.isEmpty. The ids themselves are not
		// parsed or checked.
		return !StringUtils.isEmpty(getPromotionIds());
	}

	/**
	 * 是否折扣
	 * 
	 * @return
	 */
	public boolean isDiscount() {
		// Only exactly 100 counts as no discount. Every other value, including the default 0
		// before a value is set, reports a discount.
		if (getDiscount() == 100) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * @return the portionsId
	 */
	public String getPortionsId() {
		// Never returns null; an unset id comes back as an empty string.
		if (PortionsId != null) {
			return PortionsId;
		}

		return "";
	}

	/**
	 * @param portionsId
	 *            the portionsId to set
	 */
	public void setPortionsId(String portionsId) {
		PortionsId = portionsId;
	}

	/**
	 * @return the dishPortions
	 */
	public String getDishPortions() {
		return DishPortions;
	}

	/**
	 * @param dishPortions
	 *            the dishPortions to set
	 */
	public void setDishPortions(String dishPortions) {
		DishPortions = dishPortions;
	}

	/**
	 * @return the dishPrice
	 */
	public double getDishPrice() {
		return DishPrice;
	}

	/**
	 * @param dishPrice
	 *            the dishPrice to set
	 */
	public void setDishPrice(double dishPrice) {
		DishPrice = dishPrice;
	}

	/**
	 * @return the currentDishPrice
	 */
	public double getCurrentDishPrice() {
		return CurrentDishPrice;
	}

	/**
	 * @param currentDishPrice
	 *            the currentDishPrice to set
	 */
	public void setCurrentDishPrice(double currentDishPrice) {
		CurrentDishPrice = currentDishPrice;
	}

	/**
	 * @return the discount
	 */
	public int getDiscount() {
		return Discount;
	}

	/**
	 * @param discount
	 *            the discount to set
	 */
	public void setDiscount(int discount) {
		Discount = discount;
	}

	/**
	 * @return the isDefault
	 */
	public boolean isDefault() {
		// Only exactly 1 counts as default. The same rule applies to isSpecialPrice.
		return 1 == IsDefault;
	}

	/**
	 * @param isDefault
	 *            the isDefault to set
	 */
	public void setIsDefault(int isDefault) {
		IsDefault = isDefault;
	}

	/**
	 * @return the isSpecialPrice
	 */
	public boolean isSpecialPrice() {
		return 1 == IsSpecialPrice;
	}

	/**
	 * @param isSpecialPrice
	 *            the isSpecialPrice to set
	 */
	public void setIsSpecialPrice(int isSpecialPrice) {
		IsSpecialPrice = isSpecialPrice;
	}

	/**
	 * @return the specialPriceDesc
	 */
	public String getSpecialPriceDesc() {
		return SpecialPriceDesc;
	}

	/**
	 * @param specialPriceDesc
	 *            the specialPriceDesc to set
	 */
	public void setSpecialPriceDesc(String specialPriceDesc) {
		SpecialPriceDesc = specialPriceDesc;
	}

	/**
	 * A double, so fractional portion counts can be held.
	 */
	private double dishNum;// 此项口味对应菜品份数

	public double getDishNum() {
		return dishNum;
	}

	public void setDishNum(double dishNum) {
		this.dishNum = dishNum;
	}

	@Expose
	private String cookingId; // 此菜做法id

	public String getCookingId() {
		return cookingId;
	}

	public void setCookingId(String cookingId) {
		this.cookingId = cookingId;
	}
}
