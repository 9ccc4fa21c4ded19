/*
 * Mutable pair linking a portion ID to the promotion detail chosen for it; SelectPromotionList
 * stores and copies these.
 */
package com.rallefen.pmh.model.datamodel;

import unnamed.BaseDataModel;

public class SelectPromotionStruct extends BaseDataModel {
	/**
	 * Package-private, so other classes in this package can read these fields directly without the
	 * accessors.
	 */
	String portionsId;
	String PromotionDetailId;
	
	public String getPortionsId() {
		return portionsId;
	}
	public void setPortionsId(String portionsId) {
		this.portionsId = portionsId;
	}
	public String getPromotionDetailId() {
		return PromotionDetailId;
	}
	public void setPromotionDetailId(String promotionDetailId) {
		PromotionDetailId = promotionDetailId;
	}
}
