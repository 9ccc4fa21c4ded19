package com.rallefen.pmh.model.viewmodel;

/**
 * 我的优惠券列表项
 */
public class MyCouponListJsonModel extends CouponListJsonModel{
	public String VerifyCode;//验证码
	/**
	 * IsExpired and UseStatus arrive as strings, not booleans or ints.
	 */
	public String IsExpired;//是否过期
	public String CollectDate;//领取日期
	public String UseStatus;//使用状态
	
}
