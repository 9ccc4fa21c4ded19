/*
 * Plain holder for one special sale property of a dish, with its id, display name and sort
 * position; unlike its sibling models it does not implement Serializable.
 */
package com.rallefen.pmh.model.viewmodel;

/**
 * 
 * 菜品属性实体（特殊售价属性列表，如按斤售卖）
 */
public class DishPropertyModel {

	private String DishPropertyId;// 属性ID
	private String DishPropertyName;// 属性名称
	/**
	 * Defaults to 0 when never set.
	 */
	private int SortIndex; // 排序

	public String getDishPropertyId() {
		return DishPropertyId;
	}

	public void setDishPropertyId(String dishPropertyId) {
		DishPropertyId = dishPropertyId;
	}

	public String getDishPropertyName() {
		return DishPropertyName;
	}

	public void setDishPropertyName(String dishPropertyName) {
		DishPropertyName = dishPropertyName;
	}

	public int getSortIndex() {
		return SortIndex;
	}

	public void setSortIndex(int sortIndex) {
		SortIndex = sortIndex;
	}

}
