/*
 * Carries a dish portion string, a fractional package item count and a package id. Only the
 * portion has accessors; the other two are public fields.
 */
package com.rallefen.pmh.model.viewmodel;

import unnamed.BaseDataModel;

public class PackageNmuModel extends BaseDataModel {

	private static final long serialVersionUID = 4169699519093562020L;
	private String DishPortions;
	public double PackageItemNum;
	public String PackageId;

	public String getDishPortions() {
		return DishPortions;
	}

	public void setDishPortions(String dishPortions) {
		DishPortions = dishPortions;
	}
}
