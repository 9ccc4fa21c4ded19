/*
 * Holds one coupon list entry as public fields. VerifyFlag is an Integer, so unlike the int
 * CouponCommend it can be null.
 */
package com.rallefen.pmh.model.viewmodel;

import unnamed.BaseDataModel;

public class CouponListJsonModel extends BaseDataModel{
	private static final long serialVersionUID = -4438322557551795945L;
	public String CouponId;// 优惠券编号
	public double OrderBy;
	public String MerchantName; // 商家名称
	public String MerchantId; // 商家编号
	public String CouponName; // 优惠券名称
	public String CouponImageThumb; // 优惠券缩略图
	public String CouponEndTime; // 截止日期
	public int CouponCommend; //是否推荐
	public Integer VerifyFlag; //商户验证标识
}
