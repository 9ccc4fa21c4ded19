/*
 * Describes one dish category by id, name and a child-lock show code; the fields are public
 * alongside their getters and setters, and instances are Serializable with a fixed
 * serialVersionUID.
 */
package com.rallefen.pmh.model.viewmodel;

import java.io.Serializable;

/**
 * 菜种实体
 */
public class DishTypeViewModel implements Serializable {
	private static final long serialVersionUID = -6961402459122956406L;

	/** 热点菜类别ID */
	public static final String HOT_DISH_TYPE_ID_FLAG = "HOT_DISH_TYPE_ID_FLAG";

	public String DishTypeId;// 菜种id
	public String DishTypeName;// 菜种
	/**
	 * Defaults to 0, the shown state, when never set.
	 */
	public int ShowType;// 童锁状态0:显示 1：隐藏 2：删除（暂时用不到）

	public String getDishTypeId() {
		return DishTypeId;
	}

	public void setDishTypeId(String dishTypeId) {
		this.DishTypeId = dishTypeId;
	}

	public String getDishTypeName() {
		return DishTypeName;
	}

	public void setDishTypeName(String dishTypeName) {
		this.DishTypeName = dishTypeName;
	}

	public int getShowType() {
		return ShowType;
	}

	public void setShowType(int showType) {
		this.ShowType = showType;
	}
}
