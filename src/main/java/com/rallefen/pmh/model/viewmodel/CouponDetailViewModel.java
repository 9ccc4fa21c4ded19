/*
 * Holds one issued coupon code with its detail id and integer status. CouponDetailModel uses it as
 * the element type of its coupon list. The status is 0 and the strings are null until set.
 */
package com.rallefen.pmh.model.viewmodel;

/**
 * 代金券viewModel
 */
public class CouponDetailViewModel {
	/**
	 * 券详情id
	 */
	private String ConponDetailId;
	/**
	 * 代金劵的码
	 */
	private String CouponCode;
	/**
	 * 代金劵的状态
	 */
	private int CouponStatus;

	public String getConponDetailId() {
		return ConponDetailId;
	}

	public void setConponDetailId(String value) {
		this.ConponDetailId = value;
	}

	public String getCouponCode() {
		return CouponCode;
	}

	public void setCouponCode(String value) {
		this.CouponCode = value;
	}

	public int getCouponStatus() {
		return CouponStatus;
	}

	public void setCouponStatus(int value) {
		this.CouponStatus = value;
	}

}
