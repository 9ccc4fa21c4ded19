/*
 * Serializable holder for a shop's coupon view: two integer flags for collected and logged-in
 * state plus the list of usable coupons, read and replaced through plain accessors.
 */
package com.rallefen.pmh.model.viewmodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UsableCoupon implements Serializable{
    private static final long serialVersionUID = 5460725761804788988L;

    /**
     * 是否已收藏
     */
    private int IsShopCollect;
    
    /**
     * 是否已登录
     */
    private int IsLogon;

    /**
     * 可用优惠券列表
     */
    private List<CouponSubViewModel> CouponList = new ArrayList<CouponSubViewModel>();

    public int getIsShopCollect() {
        return IsShopCollect;
    }

    public void setIsShopCollect(int isShopCollect) {
        this.IsShopCollect = isShopCollect;
    }

    public int getIsLogon() {
        return IsLogon;
    }

    public void setIsLogon(int isLogon) {
        this.IsLogon = isLogon;
    }

    /**
     * Returns the list object itself, so changes made by callers affect this instance; it starts
     * as an empty list rather than null.
     */
    public List<CouponSubViewModel> getCouponList() {
        return CouponList;
    }

    public void setCouponList(List<CouponSubViewModel> couponList) {
        this.CouponList = couponList;
    }

}
