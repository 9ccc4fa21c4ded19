/*
 * Summarizes one of the user's coupons by id, name and counts of used and remaining units, in a
 * serializable holder with plain accessors.
 */
package com.rallefen.pmh.model.viewmodel;

import java.io.Serializable;

/**
 * 我的代金券viewModel
 */
public class CouponSubViewModel implements Serializable {
	/**
	 * 自动生成的序列化id
	 */
	private static final long serialVersionUID = -5191160791730414288L;
	private String CouponId;
	private String CouponName;
	/**
	 * UsedNum and RemainNum are set separately. Nothing here keeps a total of the two or checks
	 * that either is non-negative.
	 */
	private int UsedNum;
	private int RemainNum;

	public String getCouponId() {
		return CouponId;
	}

	public void setCouponId(String value) {
		this.CouponId = value;
	}

	public String getCouponName() {
		return CouponName;
	}

	public void setCouponName(String value) {
		this.CouponName = value;
	}

	public int getUsedNum() {
		return UsedNum;
	}

	public void setUsedNum(int value) {
		this.UsedNum = value;
	}

	public int getRemainNum() {
		return RemainNum;
	}

	public void setRemainNum(int value) {
		this.RemainNum = value;
	}

}
