/*
 * Pairs a dish id with a count, both kept as strings.
 */
package com.rallefen.pmh.model.viewmodel;

/**
 * 热门菜品模型
 */
public class HotDishViewModel {

	private String DishId;
	private String DishNum;
	public String getDishId() {
		return DishId;
	}
	public void setDishId(String dishId) {
		DishId = dishId;
	}
	public String getDishNum() {
		return DishNum;
	}
	public void setDishNum(String dishNum) {
		DishNum = dishNum;
	}
	
	
}
