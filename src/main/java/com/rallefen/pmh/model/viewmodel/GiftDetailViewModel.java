/*
 * Describes one redeemable gift: name, point cost, image, quantity, description, validity text,
 * id, status and whether a mobile number is needed. The text getters for name, image, description
 * and validity turn null into an empty string so views can show them directly. getGiftId and
 * getStatus return the raw value, which may be null.
 */
package com.rallefen.pmh.model.viewmodel;

/**
 * 礼品信息
 *
 */
public class GiftDetailViewModel {
	/**
	 * These codes are Strings, matching the String type of Status, so they compare with equals and
	 * not with ==.
	 */
	public final static String GIFT_ON_LINE="1";//可兑换
	public final static String GIFT_OFF_LINE="0";//暂不支持兑换
	public final static String GIFT_SELL_OUT="2";//礼品已售完
	/**
	 * Stored as a bare int; nothing here limits it to the three listed codes, and an unset value
	 * is 0.
	 */
	private int NeedMobile;//1-暂不支持,2-需要手机号，标记：请输入手机号,3-可以支持领取后发送给手机或微信，标记：中奖后短信发送券号密码给您
	private String GiftName;
	private int Point;
	private String GiftImage;
	private int Quantity;
	private String GiftDesc;
	private String ValidDateDesc;
	private String GiftId;
	private String Status;
	public String getGiftId() {
		return GiftId;
	}
	public void setGiftId(String giftId) {
		GiftId = giftId;
	}
	public String getGiftName() {
		// A null name reads as "", but the field itself keeps null.
		return GiftName==null?"":GiftName;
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
		return GiftImage==null?"":GiftImage;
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
	public String getGiftDesc() {
		return GiftDesc==null?"":GiftDesc;
	}
	public void setGiftDesc(String giftDesc) {
		GiftDesc = giftDesc;
	}
	public String getValidDateDesc() {
		return ValidDateDesc==null?"":ValidDateDesc;
	}
	public void setValidDateDesc(String validDateDesc) {
		ValidDateDesc = validDateDesc;
	}
	public int getNeedMobile() {
		return NeedMobile;
	}
	public void setNeedMobile(int needMobile) {
		NeedMobile = needMobile;
	}
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		Status = status;
	}
	
	
	
}
