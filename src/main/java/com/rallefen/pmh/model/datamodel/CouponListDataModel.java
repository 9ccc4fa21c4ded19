/*
 * Holds one row of a user's coupon list, covering coupon, shop and order details, as private
 * fields behind getters and setters, along with the table and column names used for it. Apart from
 * isCouponTypepresent, every method only reads or writes a single field.
 */
package com.rallefen.pmh.model.datamodel;

import unnamed.BaseDataModel;

public class CouponListDataModel extends BaseDataModel {
    /**
     * Fixed serial version ID for Java serialization of this model.
     */
    private static final long serialVersionUID = 3116789452730112907L;

    /**
     * The table name and the three column names it exposes: user, coupon and coupon flag.
     */
    public static final String Table = "coupon_list_data_model";

    public static final String Column_UserID = "user_id";

    public static final String Column_CouponID = "coupon_id";

    public static final String Column_CouponFlag = "coupon_flag";

    // 用户ID
    private String UserId;

    // 优惠券类型标志
    private int CouponFlag;

    // 优惠券ID
    private String CouponId;

    // 优惠券名称
    private String CouponName;

    // 优惠券CODE
    private String CouponCode;

    // 优惠券缩略图
    private String CouponThumbnailImage;

    // 张数
    private String CouponNum;

    // 有效时间
    private String ValidDate;

    // 过期时间
    private String ExpireDate;

    // 门店ID
    private String ShopId;

    // 门店名称
    private String ShopName;

    // 优惠券种类 1：特惠、2：普通
    private String CouponType;

    private String CouponSourceImage;

    /**
     * The field is spelled TradeNO, while its accessors are getTradeNo and setTradeNo.
     */
    private String TradeNO;

    private String OrderTime;
    /**
     * Primitive, so an unset price reads as 0.0 rather than null.
     */
    private double Price;

    public int getRemainNum() {
        return RemainNum;
    }

    public void setRemainNum(int remainNum) {
        RemainNum = remainNum;
    }

    /**
     * An int, so an unset remaining count reads as 0; it is declared after its accessors, which
     * Java allows.
     */
    private int RemainNum;

    private String UsedDate;

    public String getUsedDate() {
        return UsedDate;
    }

    public void setUsedDate(String usedDate) {
        UsedDate = usedDate;
    }

    public int getCouponStatus() {
        return CouponStatus;
    }

    public void setCouponStatus(int couponStatus) {
        CouponStatus = couponStatus;
    }

    /**
     * An int, so an unset status reads as 0.
     */
    private int CouponStatus;

    /**
     * True only for the exact text "1", the special type per the CouponType comment; "2", null and
     * " 1" all give false.
     */
    public boolean isCouponTypepresent() {
        return "1".equals(CouponType);
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public int getCouponFlag() {
        return CouponFlag;
    }

    public void setCouponFlag(int couponFlag) {
        CouponFlag = couponFlag;
    }

    public String getCouponId() {
        return CouponId;
    }

    public void setCouponId(String couponId) {
        CouponId = couponId;
    }

    public String getCouponName() {
        return CouponName;
    }

    public void setCouponName(String couponName) {
        CouponName = couponName;
    }

    public String getCouponCode() {
        return CouponCode;
    }

    public void setCouponCode(String couponCode) {
        CouponCode = couponCode;
    }

    public String getCouponThumbnailImage() {
        return CouponThumbnailImage;
    }

    public void setCouponThumbnailImage(String couponThumbnailImage) {
        CouponThumbnailImage = couponThumbnailImage;
    }

    /**
     * The count is kept as text, unlike RemainNum and Number, which are int.
     */
    public String getCouponNum() {
        return CouponNum;
    }

    public void setCouponNum(String couponNum) {
        CouponNum = couponNum;
    }

    public String getValidDate() {
        return ValidDate;
    }

    public void setValidDate(String validDate) {
        ValidDate = validDate;
    }

    public String getExpireDate() {
        return ExpireDate;
    }

    public void setExpireDate(String expireDate) {
        ExpireDate = expireDate;
    }

    public String getShopId() {
        return ShopId;
    }

    public void setShopId(String shopId) {
        ShopId = shopId;
    }

    public String getShopName() {
        return ShopName;
    }

    public void setShopName(String shopName) {
        ShopName = shopName;
    }

    public String getCouponType() {
        return CouponType;
    }

    public void setCouponType(String couponType) {
        CouponType = couponType;
    }

    public String getCouponSourceImage() {
        return CouponSourceImage;
    }

    public void setCouponSourceImage(String couponSourceImage) {
        CouponSourceImage = couponSourceImage;
    }

    public String getTradeNo() {
        return TradeNO;
    }

    public void setTradeNo(String tradeNo) {
        TradeNO = tradeNo;
    }

    public String getOrderTime() {
        return OrderTime;
    }

    public void setOrderTime(String orderTime) {
        OrderTime = orderTime;
    }

    public double getPrice() {
        return Price;
    }

    public void setPrice(double price) {
        Price = price;
    }

    /**
     * OrderId and Number are declared below these accessors; Number is an int and reads 0 when
     * unset.
     */
    public String getOrderId() {
        return OrderId;
    }

    public void setOrderId(String orderId) {
        OrderId = orderId;
    }

    private String OrderId;
    private int Number;

    public int getNumber() {
        return Number;
    }

    public void setNumber(int number) {
        Number = number;
    }
}
