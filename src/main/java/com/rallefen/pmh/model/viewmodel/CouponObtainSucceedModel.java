/*
 * Carries the coupon id, the obtained code and the shop id after a coupon is obtained, in a
 * serializable object with plain accessors.
 */
package com.rallefen.pmh.model.viewmodel;

import java.io.Serializable;

/**
 * 代金劵领取成功 viewmodel,需要这些数据跳转
 */
public class CouponObtainSucceedModel implements Serializable{

	/**
	 * 自动生成的序列化id
	 */
	private static final long serialVersionUID = -5191160791730414288L;
	/**
	 * 代金劵的id
	 */
	private String CouponId;
	/**
	 * 代金劵的领取号码
	 */
	private String CouponCode;
	/**
	 * 门店的id
	 */
	private String ShopId;

	public String getCouponId() {
		return CouponId;
	}

	/**
	 * Setters store values unchanged, and each field stays null until set.
	 */
	public void setCouponId(String value) {
		this.CouponId = value;
	}

	public String getCouponCode() {
		return CouponCode;
	}

	public void setCouponCode(String value) {
		this.CouponCode = value;
	}

	public String getShopId() {
		return ShopId;
	}

	public void setShopId(String value) {
		this.ShopId = value;
	}

}
