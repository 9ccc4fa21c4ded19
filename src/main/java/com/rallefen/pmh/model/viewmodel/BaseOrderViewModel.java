/*
 * Collects the string fields of an order: shop, merchant, guest name and sex, arrival time, party
 * size, pay type, table and table type, remark, coupon flag, deposit and deposit order id. Several
 * fields are public and also have getters and setters, so both paths read and write the same
 * storage. Two accessors do more than copy. The deposit getter turns null into an empty string and
 * keeps it. The room flag is stored as the string "1" or "0" behind boolean accessors.
 */
package com.rallefen.pmh.model.viewmodel;

import com.google.gson.annotations.Expose;

import unnamed.BaseDataModel;

public  class BaseOrderViewModel extends BaseDataModel{

    public static final long serialVersionUID = 4347562911641695137L;

    @Expose
    public String ShopId;
    public String MerchantId;
    public String UserRealname;
    public String UserSex;
    public String ArriveTime;
    public String PeopleNum;
    public String PayType;
    /**
     * 尚有自带酒水的开台费日期
     */
    public String ConfirmDishDescription;
    /**
     * 订餐小计
     */
    public String MinimumChargeDescription;

    public String DiningTableName;
    public String DiningTableId;

    public String DiningTableTypeId;
    public String DiningTableTypeName;
    public String Remark;

    /**
     * 是否可支付优惠劵,0 不可使用,1可以使用
     */
    public String HasCard;

    /**
     * Private, so callers outside reach it only through getBookMoney, which never returns null.
     */
    private String BookMoney;

    public String getOrderToken() {
        return OrderToken;
    }

    public void setOrderToken(String orderToken) {
        OrderToken = orderToken;
    }

    private String OrderToken;

    public String getDiscProgramId() {
        return DiscProgramId;
    }

    public void setDiscProgramId(String discProgramId) {
        DiscProgramId = discProgramId;
    }

    private String DiscProgramId;

    /**
     * 是否需要包厢
     */
    private String IsNeedRoom;

    /**
     * 订座订金金额
     */
    public String getBookMoney() {
        // On the first read after construction, or after setBookMoney(null), replaces null with ""
        // and writes it back. Later reads then see an empty string rather than null.
        if (BookMoney == null) {
            BookMoney = "";
        }
        return BookMoney;
    }

    /**
     * Stores the value as given, including null; getBookMoney replaces null with "" when it is
     * next read.
     */
    public void setBookMoney(String bookMoney) {
        BookMoney = bookMoney;
    }

    /**
     * 订座订金订单号
     */
    private String OnlineOrderId;

    public String getOnlineOrderId() {
        return OnlineOrderId;
    }

    public void setOnlineOrderId(String onlineOrderId) {
        OnlineOrderId = onlineOrderId;
    }

    /**
     * Static accessor that returns the serialization constant and touches no instance state.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getShopId() {
        return ShopId;
    }

    public void setShopId(String shopId) {
        ShopId = shopId;
    }

    public String getMerchantId() {
        return MerchantId;
    }

    public void setMerchantId(String merchantId) {
        MerchantId = merchantId;
    }

    public String getArriveTime() {
        return ArriveTime;
    }

    public void setArriveTime(String arriveTime) {
        ArriveTime = arriveTime;
    }

    public String getPeopleNum() {
        return PeopleNum;
    }

    public void setPeopleNum(String peopleNum) {
        PeopleNum = peopleNum;
    }

    public String getPayType() {
        return PayType;
    }

    public void setPayType(String payType) {
        PayType = payType;
    }

    public String getUserRealname() {
        return UserRealname;
    }

    public void setUserRealname(String userRealname) {
        UserRealname = userRealname;
    }

    public String getUserSex() {
        return UserSex;
    }

    public void setUserSex(String userSex) {
        UserSex = userSex;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public String getDiningTableId() {
        return DiningTableId;
    }

    public void setDiningTableId(String diningTableId) {
        DiningTableId = diningTableId;
    }

    public String getDiningTableName() {
        return DiningTableName;
    }

    public void setDiningTableName(String diningTableName) {
        DiningTableName = diningTableName;
    }

    public String getDiningTableTypeName() {
        return DiningTableTypeName;
    }

    public void setDiningTableTypeName(String diningTableTypeName) {
        DiningTableTypeName = diningTableTypeName;
    }

    public String getHasCard() {
        return HasCard;
    }

    public void setHasCard(String hasCard) {
        HasCard = hasCard;
    }

    public String getMinimumChargeDescription() {
        return MinimumChargeDescription;
    }

    public void setMinimumChargeDescription(String minimumChargeDescription) {
        MinimumChargeDescription = minimumChargeDescription;
    }

    public String getDiningTableTypeId() {
        return DiningTableTypeId;
    }

    public void setDiningTableTypeId(String diningTableTypeId) {
        DiningTableTypeId = diningTableTypeId;
    }

    public String getConfirmDishDescription() {
        return ConfirmDishDescription;
    }

    public void setConfirmDishDescription(String confirmDishDescription) {
        ConfirmDishDescription = confirmDishDescription;
    }

    /**
     * 酒水费用QA。
     */
    private String FreeDescription;

    public String getFreeDescription() {
        return FreeDescription;
    }

    public void setFreeDescription(String text) {
        this.FreeDescription = text;
    }

    /**
     * 是否需要包厢
     */
    public boolean isNeedRoom(){

        // The constant is on the left, so a null IsNeedRoom yields false. "0" and any value other
        // than "1" also yield false; for example, an order whose room flag was never set reports
        // no room.
        return "1".equals(IsNeedRoom);
    }

    /**
     * 是否需要包厢
     * @param isNeed true：包厢， False:大厅
     */
    public void setIsNeedRoom(boolean isNeed){

        // Writes "1" for true and "0" for false, the only two values this setter produces.
        // isNeedRoom treats only "1" as true, so a value set here reads back unchanged.
        if(isNeed){
            IsNeedRoom = "1";
        }else{
            IsNeedRoom = "0";
        }
    }

}
