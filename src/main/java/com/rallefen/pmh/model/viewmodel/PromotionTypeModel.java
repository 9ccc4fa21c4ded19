/*
 * Groups a promotion id and price with the list of dishes it includes. The dish list starts empty,
 * not null.
 */
package com.rallefen.pmh.model.viewmodel;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @describe 促销活动的Model
 */
public class PromotionTypeModel {

	/**
	 * ID
	 */
	private String PromotionId;
	
	/**
	 * 套餐价格
	 */
	private float PromotionPrice;
	
	/**
	 * 套餐列表
	 */
	private List<PromotionViewModel> PromotionDishs=new ArrayList<PromotionViewModel>();

	public String getPromotionId() {
		return PromotionId;
	}

	public void setPromotionId(String promotionId) {
		PromotionId = promotionId;
	}

	public float getPromotionPrice() {
		return PromotionPrice;
	}

	public void setPromotionPrice(float promotionPrice) {
		PromotionPrice = promotionPrice;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller show up in this model.
	 */
	public List<PromotionViewModel> getPromotionDishs() {
		return PromotionDishs;
	}

	/**
	 * Replaces the list reference; passing null leaves no list in place.
	 */
	public void setPromotionDishs(List<PromotionViewModel> promotionDishs) {
		PromotionDishs = promotionDishs;
	}

	@Override
	public String toString() {
		// Renders the dish list with the list's own toString, which shows each element in
		// brackets.
		return "PromotionTypeModel [PromotionId=" + PromotionId + ", PromotionPrice=" + PromotionPrice
				+ ", PromotionDishs=" + PromotionDishs + "]";
	}
	
	
}
