/*
 * Holds one row of a shop list as flat fields with getters and setters. It repeats a subset of
 * ShopDetailViewModel's fields, but here the id fields are spelled TradeId and ScopeId.
 * IsShopOnline, SupportSelfOrder and SupportCard are exposed only as booleans, where 1 means true
 * and setters write 1 or 0. IsIntelligentDish offers both the raw int and a boolean view.
 */
package com.rallefen.pmh.model.viewmodel;

import java.io.Serializable;

/**
 * 餐厅列表信息
 */
public class ShopListViewModel implements Serializable {
    private static final long serialVersionUID = 2113064111975181560L;
    /**
     * Table and column name strings; no method in this class reads them.
     */
    public static final String TABLE = "shop_list_json_model";
    public static final String Column_ShopID = "shop_id";

    /**
     * 门店id
     */
    private String ShopId;
    private String ShopName;
    private String MerchantId;
    private String MerchantName;
    /**
     * 商圈
     */
    private String AreaId;
    /**
     * Primitive doubles default to 0.0, so an unset position reads as 0,0.
     */
    private double Latitude;
    private double Longitude;
    private String ShopLogo;
    
    /**
     * 行业编号
     */
    private String TradeId;
    /**
     * 行业名称
     */
    private String TradeName;
    /**
     * 行政区域
     */
    private String ScopeId;
    private String ScopeName;
    /**
     * 是否支持预定。0否，1是
     */
    private int SupportOrder;
    /**
     * 商户状态 1 接单， 0拒绝
     */
    private int IsShopOnline;
    /**
     * 商户详细地址
     */
    private String Address;
    /**
     * 定金，例：１０元
     */
    private String BookMoney;
    /**
     * 是否支持自助点餐。1支持，0不支持
     */
    private int SupportSelfOrder;
    /**
     * 是否存在优惠
     */
    private int HasDiscount;
    
    /*
     * 是否支持会员卡
     */
    private int SupportCard;
    
    /**
     * 是否支持接受点餐 Takeout:外卖，Order:预订， SelfOrder:自助点餐， Seats:点餐
     */
    private String SupportOrderType;

    /**
     * 类型为排名列表<br/>
     * 该字段为距离
     */
    private double Distance;
    
    /**
     * Defaults to 0.0 when not set.
     */
    private double AvgPrice;
    /**
     * LIST_TYPE_RANKING时，
     * 是智能点菜dishID」或者返回「0」代表不具备智能点菜功能；<br/>
     * LIST_TYPE_ORDER_DISH时，
     * 1: 智能点餐，0: 点击美食，文字显示在下方，
     */
    private int IsIntelligentDish;
    
    public int getIsIntelligentDish() {
        return IsIntelligentDish;
    }
    
    public boolean isIntelligentDish() {
        // Only 1 is true; a ranking-list dish id such as 57 reads false here, and
        // getIsIntelligentDish returns the raw value.
        return IsIntelligentDish ==1 ;
    }
    
    public void setIsIntelligentDish(int isIntelligentDish) {
        IsIntelligentDish = isIntelligentDish;
    }

    public String getMerchantId() {
        return MerchantId;
    }

    public void setMerchantId(String pMerchantId) {
        MerchantId = pMerchantId;
    }

    public String getMerchantName() {
        return MerchantName;
    }

    public void setMerchantName(String pMerchantName) {
        MerchantName = pMerchantName;
    }

    public String getShopId() {
        return ShopId;
    }

    public void setShopId(String pShopId) {
        ShopId = pShopId;
    }

    public String getShopName() {
        return ShopName;
    }

    public void setShopName(String pShopName) {
        ShopName = pShopName;
    }

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double pLatitude) {
        Latitude = pLatitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double pLongitude) {
        Longitude = pLongitude;
    }

    public double getDistance() {
        return Distance;
    }

    public void setDistance(double distance) {
        Distance = distance;
    }

    public String getShopLogo() {
        return ShopLogo;
    }

    public void setShopLogo(String pShopLogo) {
        ShopLogo = pShopLogo;
    }

    public String getTradeId() {
        return TradeId;
    }

    public void setTradeId(String pTradeId) {
        TradeId = pTradeId;
    }

    public String getTradeName() {
        return TradeName;
    }

    public void setTradeName(String pTradeName) {
        TradeName = pTradeName;
    }

    public String getScopeId() {
        return ScopeId;
    }

    public void setScopeId(String pScopeId) {
        ScopeId = pScopeId;
    }

    public String getScopeName() {
        return ScopeName;
    }

    public void setScopeName(String pScopeName) {
        ScopeName = pScopeName;
    }

    public double getAvgPrice() {
        return AvgPrice;
    }

    public void setAvgPrice(double pAvgPrice) {
        AvgPrice = pAvgPrice;
    }

    public int getSupportOrder() {
        return SupportOrder;
    }

    public void setSupportOrder(int supportOrder) {
        SupportOrder = supportOrder;
    }

    public boolean isShopOnline() {
        // Any stored value other than 1 reads false. There is no int getter, so the raw value is
        // not exposed.
        return IsShopOnline == 1;
    }

    public void setIsShopOnline(boolean isShopOnline) {
        // Writes 1 or 0, the only values isShopOnline distinguishes.
        IsShopOnline = isShopOnline ? 1 : 0;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String pAddress) {
        Address = pAddress;
    }

    public String getBookMoney() {
        return BookMoney;
    }

    public void setBookMoney(String pBookMoney) {
        BookMoney = pBookMoney;
    }

    public boolean isSupportSelfOrder() {
        // True only for 1; no raw int accessor exists for this flag.
        return SupportSelfOrder == 1;
    }

    public void setSupportSelfOrder(boolean value) {
        // Writes 1 or 0.
        SupportSelfOrder = value ? 1 : 0;
    }

    public int getHasDiscount() {
        return HasDiscount;
    }

    public void setHasDiscount(int hasDiscount) {
        HasDiscount = hasDiscount;
    }

    public void setSupportCard(Boolean value) {
        // Auto-unboxes the Boolean, so a null argument throws NullPointerException instead of
        // storing 0.
        SupportCard = value?1:0;
    }
    
    public boolean getSupportCard() {
        // Named get, but it returns the boolean view: true only when the stored flag is 1.
        return SupportCard==1;
    }

    public String getSupportOrderType() {
        // Returned as one string; the field comment names Takeout, Order, SelfOrder and Seats as
        // type names, but nothing here splits or checks it.
        return SupportOrderType;
    }

    public void setSupportOrderType(String pSupportOrderType) {
        SupportOrderType = pSupportOrderType;
    }

    public String getAreaId() {
        return AreaId;
    }

    public void setAreaId(String areaId) {
        AreaId = areaId;
    }

}
