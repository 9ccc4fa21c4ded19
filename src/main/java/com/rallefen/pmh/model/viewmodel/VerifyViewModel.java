/*
 * Plain public-field record of a coupon verification: id, code, collect and use dates kept as
 * strings, and two nullable integer status values.
 */
package com.rallefen.pmh.model.viewmodel;

public class VerifyViewModel {
    /**
     * 优惠券ID
     */
    public String CouponID;
    /**
     * 验证码
     */
    public String VerifyCode;
    /**
     * 收藏日期
     */
    public String CollectDate;
    /**
     * 使用日期
     */
    public String UsedDate;
    /**
     * 验证状态
     */
    public Integer VerifyStatus;
    /**
     * 验证标识
     */
    public Integer VerifyFlag;
}
