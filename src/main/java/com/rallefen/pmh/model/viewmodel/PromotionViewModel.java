/*
 * Describes one dish entry within a promotion: its detail id, the dish id and name, a portion
 * string and a fractional quantity. Only getters and setters, with no derived values.
 */
package com.rallefen.pmh.model.viewmodel;

import unnamed.BaseDataModel;

/**
 * 
 * @describe 促销活动中菜品的Model
 */
public class PromotionViewModel extends BaseDataModel {

	private static final long serialVersionUID = 1L;
	/**
	 * 套餐小项内容id
	 */
	private String PromotionDetailId;
	
	/**
	 * 菜品名称
	 */
	private String DishName;
	
	/**
	 * 数目
	 */
	private float DishNum;
	
	/**
	 * 菜品规格
	 */
	private String DishPortions;
	
	/**
	 * 菜品id
	 */
	private String DishId;
	
	public String getPromotionDetailId() {
		return PromotionDetailId;
	}
	public void setPromotionDetailId(String promotionDetailId) {
		PromotionDetailId = promotionDetailId;
	}
	public String getDishName() {
		return DishName;
	}
	public void setDishName(String dishName) {
		DishName = dishName;
	}
	/**
	 * The quantity is a float, so fractional amounts such as 0.5 can be stored.
	 */
	public float getDishNum() {
		return DishNum;
	}
	public void setDishNum(float dishNum) {
		DishNum = dishNum;
	}
	/**
	 * The portion is kept as an opaque string.
	 */
	public String getDishPortions() {
		return DishPortions;
	}
	public void setDishPortions(String dishPortions) {
		DishPortions = dishPortions;
	}
	public String getDishId() {
		return DishId;
	}
	public void setDishId(String dishId) {
		DishId = dishId;
	}
	
	
}
