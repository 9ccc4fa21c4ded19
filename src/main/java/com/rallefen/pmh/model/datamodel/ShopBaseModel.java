/*
 * Holds a shop's basic listing data: IDs, names, coordinates, logo, type IDs, average price,
 * address, deposit and flags. Most fields use plain get/set pairs. The online-booking and
 * self-order flags are stored as ints but also exposed as booleans, where 1 means true and any
 * other value false.
 */
package com.rallefen.pmh.model.datamodel;

import unnamed.BaseDataModel;

/**
 * 商铺基本信息DataModel
 *
 */
public class ShopBaseModel extends BaseDataModel {

    /**
     * Fixed serial version so serialized shop records stay compatible.
     */
    private static final long serialVersionUID = 1097900368790908990L;

    /**
     * IsShopOnline，0商铺不支持在线订座，1支持
     */
    private int IsShopOnline;

    /**
     * SupportSelfOrder 1支持实体卡在线订座，0不支持实体卡在线订座
     */
    private int SupportSelfOrder;

    

    /**
     * 商铺ID
     */
    private String ShopId;

    /**
     * 商铺名称
     */
    private String ShopName;

    /**
     * 分組ID
     * 
     */
    private String MerchantId;

    /**
     * 分組名称
     */
    private String MerchantName;

    /*
     * 纬度
     */
    private double Latitude;

    /*
     * 经度
     */
    private double Longitude;

    /**
     * 商铺LOGO
     */
    private String ShopLogo;
    /**
     * 类型ID
     */
    private String TradeId;
    /**
     * 类型ID
     */
    private String ScopeId;
    /**
     * 是否支持在线点餐
     */
    private Integer SupportOrder;
    /**
     * 平均价格
     */
    private double AvgPrice;
    /**
     * 地址
     */
    private String Address;
    /**
     * 预定金额
     */
    private String BookMoney;
    
    /**
     * Plain int with no boolean view, unlike the two flags above; its accessors pass the raw value
     * through.
     */
    private int HasDiscount;
    

    
    
    /**
     * Returns the raw stored int, which can differ from the 0/1 set by the boolean setter if
     * another value was stored.
     */
    public int getIsShopOnline() {
		return IsShopOnline;
	}

	public void setIsShopOnline(int isShopOnline) {
		IsShopOnline = isShopOnline;
	}

    /**
     * The int overload stores the value unchanged, so a value such as 2 is kept but reads as false
     * through getSupportSelfOrder.
     */
    public void setSupportSelfOrder(int supportSelfOrder) {
		this.SupportSelfOrder = supportSelfOrder;
	}

	/**
	 * Returns a boolean rather than the stored int, so it is true only when the stored value is
	 * exactly 1.
	 */
	public boolean getSupportSelfOrder() {
		return this.SupportSelfOrder == 1;
	}

	/**
	 * Normalizes to 1 for true and 0 for false.
	 */
	public void setSupportSelfOrder(boolean supportSelfOrder){
		this.SupportSelfOrder = supportSelfOrder ? 1: 0;
	}

	/**
	 * Boolean view of IsShopOnline: true only for the value 1, so 0 or any other value gives
	 * false.
	 */
	public boolean isShopOnline(){
		return this.IsShopOnline == 1;
	}
	
	/**
	 * Overload of the int setter that writes 1 or 0.
	 */
	public void setIsShopOnline(boolean isShopOnline){
		this.IsShopOnline = isShopOnline ?  1: 0;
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

    
    public String getMerchantId() {
        return MerchantId;
    }

    public void setMerchantId(String merchantId) {
        MerchantId = merchantId;
    }

    
    public String getMerchantName() {
        return MerchantName;
    }

    public void setMerchantName(String merchantName) {
        MerchantName = merchantName;
    }

    
    /**
     * Coordinates are primitive doubles, so an unset location reads as 0.0 rather than null.
     */
    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    
    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    
    public String getShopLogo() {
        return ShopLogo;
    }

    public void setShopLogo(String shopLogo) {
        ShopLogo = shopLogo;
    }

    
    public String getTradeId() {
        return TradeId;
    }

    public void setTradeId(String tradeId) {
        TradeId = tradeId;
    }

    
    public String getScopeId() {
        return ScopeId;
    }

    public void setScopeId(String scopeId) {
        ScopeId = scopeId;
    }

    
    /**
     * Integer, not int, so it can be null when no value was set and callers must handle that
     * before unboxing.
     */
    public Integer getSupportOrder() {
        return SupportOrder;
    }

    public void setSupportOrder(Integer supportOrder) {
        SupportOrder = supportOrder;
    }

    
    public double getAvgPrice() {
        return AvgPrice;
    }

    public void setAvgPrice(double avgPrice) {
        AvgPrice = avgPrice;
    }

    
    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    
    public String getBookMoney() {
        return BookMoney;
    }

    public void setBookMoney(String bookMoney) {
        BookMoney = bookMoney;
    }

    
    public int getHasDiscount() {
        return HasDiscount;
    }

    
    public void setHasDiscount(int hasDiscount) {
        HasDiscount = hasDiscount;
    }

}
