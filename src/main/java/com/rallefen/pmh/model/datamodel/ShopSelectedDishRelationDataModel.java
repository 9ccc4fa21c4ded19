/*
 * Records one dish selected at a shop: shop, dish, portion, cooking and promotion-detail ids, a
 * quantity, the chosen promotions and a package's dishes. SelectPromotionList and PackageDishList
 * start as fresh objects, so their getters return non-null values until a setter stores null.
 * Setters keep the references they are given, and getters return those same objects.
 */
package com.rallefen.pmh.model.datamodel;

import com.rallefen.pmh.model.viewmodel.PackageDishInfoViewModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseDataModel;


public class ShopSelectedDishRelationDataModel extends BaseDataModel {
	private static final long serialVersionUID = -8759902912046727533L;

	private String CookingId;

	private String ShopId;

	private String DishId;

	private String PortionsId;

	/**
	 * A double, so fractional quantities such as 1.5 can be held; it reads as 0.0 when never set.
	 */
	private double DishNum;

	private SelectPromotionList SelectPromotionList = new SelectPromotionList();

	private String PromotionDetailId;

	/**
	 * Starts empty so callers can add package dishes without a null check; setPackageDishList
	 * swaps in the caller's list itself.
	 */
	private List<PackageDishInfoViewModel> PackageDishList = new ArrayList<PackageDishInfoViewModel>();

	public SelectPromotionList getSelectPromotionList() {
		return SelectPromotionList;
	}

	public void setSelectPromotionList(SelectPromotionList selectPromotionList) {
		SelectPromotionList = selectPromotionList;
	}

	public String getPromotionDetailId() {
		return PromotionDetailId;
	}

	public void setPromotionDetailId(String promotionDetailId) {
		PromotionDetailId = promotionDetailId;
	}

	public String getPortionsId() {
		return PortionsId;
	}

	public void setPortionsId(String portionsId) {
		PortionsId = portionsId;
	}

	public String getCookingId() {
		return CookingId;
	}

	public void setCookingId(String cookingId) {
		CookingId = cookingId;
	}

	public String getShopId() {
		return ShopId;
	}

	public void setShopId(String shopId) {
		ShopId = shopId;
	}

	public String getDishId() {
		return DishId;
	}

	public void setDishId(String dishId) {
		DishId = dishId;
	}

	public double getDishNum() {
		return DishNum;
	}

	public void setDishNum(double dishNum) {
		DishNum = dishNum;
	}

	/**
	 * Static accessor that returns this class's serialization id constant.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public List<PackageDishInfoViewModel> getPackageDishList() {
		return PackageDishList;
	}

	public void setPackageDishList(
			List<PackageDishInfoViewModel> packageDishList) {
		PackageDishList = packageDishList;
	}

	
}
