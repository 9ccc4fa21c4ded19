/*
 * Holds a coupon usable on dishes with its used and remaining counts and an online order id, each
 * behind plain accessors.
 */
package com.rallefen.pmh.model.viewmodel;

import unnamed.BaseDataModel;

public class DishCouponListModel extends BaseDataModel
{

    private static final long serialVersionUID = 4691733636218284465L;
    private String CouponId;
    private String CouponName;
    private int UsedNum;
    private int RemainNum;
    private String OnlineOrderId;
    
    public String getOnlineOrderId()
    {
        return OnlineOrderId;
    }
    public void setOnlineOrderId(String onlineOrderId)
    {
        this.OnlineOrderId = onlineOrderId;
    }
    public String getCouponId()
    {
        return CouponId;
    }
    public void setCouponId(String couponId)
    {
        this.CouponId = couponId;
    }
    public String getCouponName()
    {
    	// Returns "" rather than null when no name has been set, so the name can be shown or
    	// concatenated without a null check. The field itself stays null.
    	return CouponName == null ? "" : CouponName;
    }
    public void setCouponName(String couponName)
    {
        this.CouponName = couponName;
    }
    public int getUsedNum()
    {
        return UsedNum;
    }
    public void setUsedNum(int usedNum)
    {
        this.UsedNum = usedNum;
    }
    public int getRemainNum()
    {
        return RemainNum;
    }
    public void setRemainNum(int remainNum)
    {
        this.RemainNum = remainNum;
    }
}
