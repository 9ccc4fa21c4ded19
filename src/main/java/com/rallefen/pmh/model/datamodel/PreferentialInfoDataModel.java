/*
 * Describes one promotional offer with title, descriptions, validity text, image and price. It may
 * also carry a coupon ID. Whether the user can obtain a coupon is derived from that ID alone, so
 * setting or clearing CouponId switches the offer between claimable and informational.
 */
package com.rallefen.pmh.model.datamodel;

import unnamed.BaseDataModel;
import unnamed.StringUtils;

/**
 * 优惠活动dataModel
 */
public class PreferentialInfoDataModel extends BaseDataModel {

    /**
     * Fixed serial version so serialized offers stay compatible across builds.
     */
    private static final long serialVersionUID = -7423613057939650626L;

    /**
     * 获取优惠券的券ID
     */
    
    private String CouponId;

    public String getCouponId() {
        return CouponId;
    }

    
    /**
     * Setting an empty or null value here makes canObtain return false.
     */
    public void setCouponId(String couponId) {
        CouponId = couponId;
    }

    /**
     * 是否可领取优惠券
     */
    public boolean canObtain(){
        // True exactly when CouponId is not empty as judged by StringUtils.isEmpty, e.g. "123"
        // gives true and null gives false.
        return !StringUtils.isEmpty(CouponId);
    }

    /**
     * 优惠活动标题
     */
    private String Title;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    /**
     * 优惠活动说明
     */
    private String Desc;

    public String getDesc() {
        return Desc;
    }

    public void setDesc(String desc) {
        Desc = desc;
    }

    /**
     * 其它说明
     */
    private String OtherDesc;

    public String getOtherDesc() {
        return OtherDesc;
    }

    public void setOtherDesc(String otherDesc) {
        OtherDesc = otherDesc;
    }

    /**
     * 有效性描述
     */
    private String ValidDateDesc;

    public String getValidDateDesc() {
        return ValidDateDesc;
    }

    public void setValidDateDesc(String validDateDesc) {
        ValidDateDesc = validDateDesc;
    }

    /**
     * 标图地址
     */
    private String ImageUrl;

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.ImageUrl = imageUrl;
    }

    /**
     * 价格
     */
    private String Price;

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }
}
