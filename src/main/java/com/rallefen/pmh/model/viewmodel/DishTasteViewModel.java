/*
 * Holds one taste option as an id and a display name; the fields are public, so setting them
 * directly or through the setters has the same effect.
 */
package com.rallefen.pmh.model.viewmodel;

import java.io.Serializable;

/**
 * 菜品口味实体
 */
public class DishTasteViewModel implements Serializable {
	private static final long serialVersionUID = -837665927208493006L;
	public String DishTasteId;// 口味ID
	public String DishTaste;// 口味

	public String getDishTasteId() {
		return DishTasteId;
	}

	public void setDishTasteId(String dishTasteId) {
		this.DishTasteId = dishTasteId;
	}

	public String getDishTaste() {
		return DishTaste;
	}

	public void setDishTaste(String dishTaste) {
		this.DishTaste = dishTaste;
	}
}
