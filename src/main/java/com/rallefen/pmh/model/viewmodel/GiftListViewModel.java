/*
 * Holds one gift entry of a gift listing with id, name, point cost, image, quantity, expiry text
 * and description. Unlike GiftDetailViewModel, its getters return fields raw, so any of the
 * strings may be null. It is Serializable and has a toString for logging.
 */
package com.rallefen.pmh.model.viewmodel;

import java.io.Serializable;

/**
 * 礼品信息
 * 
 *
 */
public class GiftListViewModel implements Serializable {

	/**
	 * A fixed serialVersionUID keeps Java serialization from deriving one from the class layout.
	 */
	private static final long serialVersionUID = 3850264374669652080L;

	private String GiftId;

	private String GiftName;

	private int Point;

	private String GiftImage;

	private int Quantity;

	private String ExpireDateDesc;

	private String GiftDesc;

	public String getGiftId() {
		return GiftId;
	}

	public void setGiftId(String giftId) {
		GiftId = giftId;
	}

	public String getGiftName() {
		return GiftName;
	}

	public void setGiftName(String giftName) {
		GiftName = giftName;
	}

	public int getPoint() {
		return Point;
	}

	public void setPoint(int point) {
		Point = point;
	}

	public String getGiftImage() {
		return GiftImage;
	}

	public void setGiftImage(String giftImage) {
		GiftImage = giftImage;
	}

	public int getQuantity() {
		return Quantity;
	}

	public void setQuantity(int quantity) {
		Quantity = quantity;
	}

	public String getExpireDateDesc() {
		return ExpireDateDesc;
	}

	public void setExpireDateDesc(String expireDateDesc) {
		ExpireDateDesc = expireDateDesc;
	}

	/**
	 * 礼品备注
	 */
	public String getGiftDesc() {
		return GiftDesc;
	}

	public void setGiftDesc(String giftDesc) {
		GiftDesc = giftDesc;
	}

	/**
	 * Lists every field except GiftDesc; a null field prints as the word null.
	 */
	@Override
	public String toString() {
		return "GiftListViewModel [GiftId=" + GiftId + ", GiftName="
				+ GiftName + ", Point=" + Point + ", GiftImage=" + GiftImage
				+ ", Quantity=" + Quantity + ", ExpireDateDesc="
				+ ExpireDateDesc + "]";
	}
}
