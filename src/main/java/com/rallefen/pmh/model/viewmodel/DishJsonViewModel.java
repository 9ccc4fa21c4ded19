/*
 * Holds one whole menu payload for the ordering screens: tastes, dish types, set meals, dishes,
 * hot dishes, search suggestions, selected dishes, sale properties, cooking options and
 * promotions, plus a handful of shop-wide flags and texts. Every list field starts as an empty
 * ArrayList, so a list getter on a fresh instance never returns null unless a setter has passed
 * null in. Several lists are public and also have getters and setters, so callers may reach the
 * same list either way. Integer flags are stored raw, and some also have boolean views that treat
 * only the value 1 as true.
 */
package com.rallefen.pmh.model.viewmodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 菜品列表数据实体
 */
public class DishJsonViewModel implements Serializable {
	/**
	 * A fixed serialVersionUID keeps instances written by Java serialization readable after the
	 * class changes, as long as the field layout stays compatible.
	 */
	private static final long serialVersionUID = -5057667741011159538L;
	public final static int UNLIMITED = -1;
	
	public List<DishTasteViewModel> DishTaste = new ArrayList<DishTasteViewModel>();// 口味列表
	public List<DishTypeViewModel> DishTypeList = new ArrayList<DishTypeViewModel>();// 菜种列表
	public List<PackageDishViewModel> PackageDishList = new ArrayList<PackageDishViewModel>();// 套餐列表
	public List<DishViewModel> DishList = new ArrayList<DishViewModel>();// 菜品列表
	/**
	 * A second hot-dish list that holds full dish models rather than HotDishViewModel entries;
	 * nothing in this class keeps it in step with HotDishList.
	 */
	private List<DishViewModel> HotDishModelList = new ArrayList<DishViewModel>();
	public List<String> SearchSuggestWord = new ArrayList<String>();// 搜索联想词

	private List<HotDishViewModel> HotDishList = new ArrayList<HotDishViewModel>();		//热点菜（冒泡）

	private String DishImagePrefix;// 图片地址
	/**
	 * Starts at 1, so getIsAllDishNoProperty reports true until a different value is set.
	 */
	private Integer IsAllDishNoProperty = 1;// 所有菜品是否都无属性
	private Integer IsViewOtherPeopleOrder = 1;// 是否能查看他人点菜0:不能1:能查看
	/**
	 * Left null until set, so getMaxSepecialDishNum can return null, and callers that unbox it
	 * must check first.
	 */
	private Integer MaxSepecialDishNum; // 最多可以赠送的特殊售价菜品数

	private List<DishViewModel> SelectList = new ArrayList<DishViewModel>();// 已选菜品

	private List<DishPropertyModel> DishPropertyList = new ArrayList<DishPropertyModel>();// 菜品属性(特殊售价类型，如按斤售卖)

	private List<CookingTypeModel> CookingList = new ArrayList<CookingTypeModel>();// 餐厅配置的加工方式列表

	private String ConsumptionPointDesc; // 积点规则
	/**
	 * Raw int flag: isCookingDiscount turns it into a boolean that is true only for exactly 1,
	 * while getIsCookingDiscount returns the stored number.
	 */
	private int IsCookingDiscount; // 所有菜品中是否有加工方式有折扣

	private List<PromotionTypeModel> PromotionList = new ArrayList<PromotionTypeModel>();
	private String DiscountTips;
	
	public boolean isCookingDiscount() {
		// Any value other than 1, including the default 0, reads as false.
		return IsCookingDiscount == 1;
	}

	public List<PromotionTypeModel> getPromotionList() {
		return PromotionList;
	}

	public void setPromotionList(List<PromotionTypeModel> promotionList) {
		PromotionList = promotionList;
	}

	public String getDiscountTips() {
		return DiscountTips;
	}

	/**
	 * 所有菜品是否都无属性
	 * 
	 * @return
	 */
	public Boolean getIsAllDishNoProperty() {
		// Compares the unboxed value with 1, so values such as 0 or 2 give false.
		return IsAllDishNoProperty == 1 ? true : false;
	}

	public void setIsAllDishNoProperty(Integer isAllDishNoProperty) {
		IsAllDishNoProperty = isAllDishNoProperty;
	}

	public Integer getMaxSepecialDishNum() {
		return MaxSepecialDishNum;
	}

	public void setMaxSepecialDishNum(Integer maxSepecialDishNum) {
		MaxSepecialDishNum = maxSepecialDishNum;
	}

	
	
	public void setDiscountTips(String discountTips) {
		DiscountTips = discountTips;
	}

	public List<DishPropertyModel> getDishPropertyList() {
		return DishPropertyList;
	}

	public void setDishPropertyList(List<DishPropertyModel> dishPropertyList) {
		DishPropertyList = dishPropertyList;
	}

	public List<CookingTypeModel> getCookingList() {
		return CookingList;
	}

	public void setCookingList(List<CookingTypeModel> cookingList) {
		CookingList = cookingList;
	}

	public String getDishImagePrefix() {
		return DishImagePrefix;
	}

	public void setDishImagePrefix(String dishImagePrefix) {
		DishImagePrefix = dishImagePrefix;
	}

	public List<String> getSearchSuggestWord() {
		return SearchSuggestWord;
	}

	public void setSearchSuggestWord(List<String> searchSuggestWord) {
		SearchSuggestWord = searchSuggestWord;
	}

	public List<DishTasteViewModel> getDishTaste() {
		return DishTaste;
	}

	public void setDishTaste(List<DishTasteViewModel> dishTaste) {
		DishTaste = dishTaste;
	}

	public List<DishTypeViewModel> getDishTypeList() {
		return DishTypeList;
	}

	public void setDishTypeList(List<DishTypeViewModel> dishTypeList) {
		DishTypeList = dishTypeList;
	}

	public List<PackageDishViewModel> getPackageDishList() {
		return PackageDishList;
	}

	public void setPackageDishList(List<PackageDishViewModel> packageDishList) {
		PackageDishList = packageDishList;
	}

	public List<DishViewModel> getDishList() {
		return DishList;
	}

	public void setDishList(List<DishViewModel> dishList) {
		DishList = dishList;
	}

	/**
	 * Returns the raw code, which is 1 by default, without the boolean conversion that
	 * getIsAllDishNoProperty applies.
	 */
	public Integer getIsViewOtherPeopleOrder() {
		return IsViewOtherPeopleOrder;
	}

	public void setIsViewOtherPeopleOrder(Integer isViewOtherPeopleOrder) {
		IsViewOtherPeopleOrder = isViewOtherPeopleOrder;
	}

	public List<DishViewModel> getSelectList() {
		return SelectList;
	}

	public void setSelectList(List<DishViewModel> selectList) {
		SelectList = selectList;
	}

	public int getIsCookingDiscount() {
		return IsCookingDiscount;
	}

	public void setIsCookingDiscount(int isCookingDiscount) {
		IsCookingDiscount = isCookingDiscount;
	}

	public String getConsumptionPointDesc() {
		return ConsumptionPointDesc;
	}

	public void setConsumptionPointDesc(String consumptionPointDesc) {
		ConsumptionPointDesc = consumptionPointDesc;
	}

	public List<HotDishViewModel> getHotDishList() {
		return HotDishList;
	}

	public void setHotDishList(List<HotDishViewModel> hotDishList) {
		HotDishList = hotDishList;
	}

	public List<DishViewModel> getHotDishModelList() {
		return HotDishModelList;
	}

	public void setHotDishModelList(List<DishViewModel> hotDishModelList) {
		HotDishModelList = hotDishModelList;
	}
}
