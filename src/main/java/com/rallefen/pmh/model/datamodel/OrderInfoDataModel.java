/*
 * Holds one shop order or reservation as shown to a user. It covers the order number, shop,
 * status, arrival and creation times, booking type, and deposit and payment details. The static
 * constants name its storage table and key columns.
 */
package com.rallefen.pmh.model.datamodel;

import unnamed.BaseDataModel;

public class OrderInfoDataModel  extends BaseDataModel {
    
    public static final String Table = "order_info_data_model";
    /**
     * These column names use the prefix "Colum_", while the user column uses "Column_"; callers
     * must use them as spelled.
     */
    public static final String Colum_OrderID = "order_id";
    public static final String Column_UserID = "user_id";
    public static final String Colum_ShopID = "shop_id";
    
    /**
     * 订单号码
     */
    public String OrderNum;
    
    /**
     * 用户ID
     */
    public String UserId;
    
    /**
     * 商铺ID
     */
    public String ShopId;
    
    /**
     * Kept separate from OrderNum; neither toString nor any other code here uses it.
     */
    public String OnlineOrderId;
    
    /**
     * 商铺名字
     */
    public String ShopName;
    
    /**
     * 订单类型
     */
    public int OrderProperty;
    
    /**
     * 商铺Logo
     */
    public String ShopLogo;
    
    /**
     * 订单状态
     */
    public String OrderStatus;
    
    /**
     * 到达时间
     */
    public String ArriveTime;
    

    /**
     * 下单时间
     */
    public String CreatedOn;

    /**
     * Plain int code; its meaning is decided by code that reads it, not here.
     */
    public int BookingType;
    
    /**
     *  定金支付状态
     */
    public String PayStatus;
    
    /**
     * 最小收费
     */
    public String MiniNumCharge;
    
    /**
     * 定金金额
     */
    public String BookMoney;
    
    /**
     * 留言
     */
    public String Message;

    
    /**
     * The labels differ from the field names: OrderID shows OrderNum, LogoPath shows ShopLogo and
     * OrderTime shows ArriveTime. UserId, OnlineOrderId, OrderProperty, MiniNumCharge and Message
     * are not printed.
     */
    @Override
    public String toString() {
        return "OrderInfoDataModel [OrderID=" + OrderNum
        + ", ShopID=" + ShopId
        + ", ShopName=" + ShopName
        + ", LogoPath=" + ShopLogo
        + ", OrderStatus=" + OrderStatus
        + ", OrderTime=" + ArriveTime
        +",Creaton="+CreatedOn
        + ", BookingType=" + BookingType
        + ", PayStatus=" + PayStatus
        + ", BookMoney=" + BookMoney
        + "]";
    }

}
