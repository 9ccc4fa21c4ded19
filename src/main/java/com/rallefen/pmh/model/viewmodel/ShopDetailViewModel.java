/*
 * Holds one shop's detail record as flat fields with matching getters and setters, and does no
 * loading or checking of its own. Several 0/1 int flags (IsIntelligentDish, IsLogon, IsShopOnline,
 * SupportSelfOrder) have two views: a boolean view that is true for exactly 1, and raw int
 * accessors that store and return any value. CouponList and ActivityList start empty, while
 * ServiceInfo and ActivityInfo stay null until set. URL_BREAK is already escaped for regex use:
 * the string is backslash plus pipe, so String.split(URL_BREAK) turns "a|b" into "a" and "b",
 * whereas a bare "|" would split between every character.
 */
package com.rallefen.pmh.model.viewmodel;

import com.rallefen.pmh.model.datamodel.ActivityInfoDataModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.IgnoreColumn;

/**
 * 商家信息
 */
public class ShopDetailViewModel implements Serializable {
    private static final long serialVersionUID = 5604226359368961680L;
    /**
     * Table and the Column_* strings below hold table and column names; no method in this class
     * reads them.
     */
    public static final String Table = "shop_info_data_model";
    
    /**
     * 列表类型：排名列表
     */
    public static final int LIST_TYPE_RANKING = 1;
    /**
     * 列表类型：中餐美食下的具体分类列表
     */
    public static final int LIST_TYPE_ORDER_DISH = 2;
    /**
     * 验证必填信息接口中，若不需要定金则返回该值。
     */
    public static final String NO_BOOKMONY_FLAG = "0";
    
    /**
     * 营业状况
     * 正常营业
     */
    public static final int SHOP_STATUS_NORMAL = 1;
    /**
     * 营业状况
     * 停业
     */
    public static final int SHOP_STATUS_STOP = 2;
    /**
     * 营业状况
     * 标记删除
     */
    public static final int SHOP_STATUS_DELETE = 3;
    
    /**
     * 电话号码分隔符：分号
     */
    public static final String TEL_BREAK = ";";
    
    /**
     * URL分隔符：竖杠
     */
    public static final String URL_BREAK = "\\|";

    /**
     * Plain name strings kept beside Table; nothing here links them to the field values.
     */
    public static final String Column_ShopID = "shop_id";
    public static final String Column_Distance = "distance";
    public static final String Column_TradeID = "trade_id";
    public static final String Column_ScopeID = "scope_id";
    public static final String Column_AreaID = "area_id";
    public static final String Column_OrderBy = "order_by";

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
    private String AreaName;

    /**
     * Latitude and Longitude are primitive doubles defaulting to 0.0, so an unset position reads
     * as 0,0 rather than null.
     */
    private double Latitude;
    private double Longitude;
    private String ShopLogo;
    private String SourceLogoPath;
    
    /**
     * 行业编号
     */
    private String TradeID;
    /**
     * 行业名称
     */
    private String TradeName;
    /**
     * 行政区域
     */
    private String ScopeID;
    private String ScopeName;
    /**
     * 是否支持预定。0否，1是
     */
    private int SupportOrder;
    /**
     * 是否支持外卖。0否，1是
     */
    private int SupportTakeout;
    /**
     * 会员卡
     */
    private int GetCard;
    /**
     * 是否是联锁店：1.联锁店，  0.非联锁店
     */
    private int ChainShopNum;
    /**
     * 点击商户是否可以进入线上订餐。1为进入，0为不进入
     */
    private int IsShopOnline;
    /**
     * 编辑部信息
     */
    private String Details;
    /**
     * Returned unsplit; TEL_BREAK (";") is the separator its comment gives for several numbers in
     * this string.
     */
    private String Telephone;
    private String Address;
    
    
    /**
     * 类型为排名列表<br/>
     * 该字段为距离
     */
    private double Distance;
    
    /**
     * Defaults to 0.0 when never set, which cannot be told apart from a real zero price.
     */
    private double AvgPrice;
    
    /**
     * 是否已经领取了所有折扣券
     */
    private int HasObtained;
    /**
     * 1代表支持会员卡，0不支持
     */
    private int SupportCard;
    /**
     * LIST_TYPE_RANKING时，
     * 是智能点菜dishID」或者返回「0」代表不具备智能点菜功能；<br/>
     * LIST_TYPE_ORDER_DISH时，
     * 1: 智能点餐，0: 点击美食，文字显示在下方，
     */
    private int IsIntelligentDish;
    

    /**
     * 商户肯定优惠标签的文字描述
     */
    private String DiscountTitle;
    /**
     * 商户优惠信息
     */
    private String DiscountInfo;
    /**
     * A single activity object, null until set, kept separately from ActivityList, which starts as
     * an empty list.
     */
    private ActivityInfoDataModel ActivityInfo;
    
    /**
     * 折扣券总数
     */
    private int CouponCount;
    /**
     * Kept apart from CouponCount; neither count is derived from the size of CouponList.
     */
    private int SpecialCouponCount;

    /**
     * 外卖配送时间
     */
    private String TakeoutTimeTegion;

    /**
     * 营业时间描述 
     */
    private String OpenTimeStr;
    /**
     * 经营风格/历史
     */
    private String ShopDesc;
    /**
     * 招牌菜
     */
    private String SpecialDish;

    /**
     * 智能点菜用。
     */
    private String Cuisine;

    /**
     * 服务
     */
    private List<String> ServiceInfo;

    /**
     * 营业状况
     */
    private int StatusCode;

    /**
     * 营业时间段
     */
    private String OpenTime;

    /**
     * 优惠券信息
     */
    private int HasCoupon;

    /**
     * 招牌菜信息
     */
    private int HasSpecialDish;

    /**
     * 评分
     */
    private double OrderBy;

    /**
     * 列表显示评分用图标
     */
    private String OrderLogoPath;

    /**
     * 美菜卡是否生效(如果一个id也没有就是不生效)
     */
    private String MemberCardId;

    /**
     * 收藏状态 用于收藏列表
     */
    private int ShopCollectStatus;

    /**
     * 收藏日期 用于收藏列表
     */
    private String CollectDate;

    /**
     * 商户优惠标签是否显示？0非1是。
     */
    private int HasDiscount;
    /**
     * 用户是否可登录线上订餐,1为可登录0为不可登录
     */
    @IgnoreColumn
    private int IsLogon;

    /**
     * 是否支持选座
     */
    private int IsChooseSeats;

    /**
     * 是否支持包间预定, 0不支持1支持
     */
    private int HasDihes;
    
    /**
     * 该商户类型及点餐类型所对应的定金
     */
    private String BookMoney;
    
    /**
     * 折扣券列表
     */
    private List<CouponSubViewModel> CouponList = new ArrayList<CouponSubViewModel>();
    /**
     * 活动列表
     */
    private List<ActivityInfoDataModel> ActivityList = new ArrayList<ActivityInfoDataModel>();
    /**
     * 交通信息  
     */
    private String TrafficInfo;

    /**
     * 语音点餐/智能点餐
     * @param isIntelligentDish
     */
    public void setIsIntelligentDish(int isIntelligentDish) {
        // Stores the raw value unchanged; per the field comment, in a ranking list this can be a
        // dish id rather than 0 or 1.
        this.IsIntelligentDish = isIntelligentDish;
    }
    
    public int getIsIntelligentDish() {
        return this.IsIntelligentDish ;
    }
    
    /**
     * 判断是否支持智能点菜功能
     * @return true 支持，false不支持
     */
    public boolean isIntelligentDish() {
        // Only exactly 1 is true. With a ranking-list dish id such as 57 this returns false while
        // getIsIntelligentDish returns 57; the default 0 is false.
        return IsIntelligentDish == 1;
    }
    
    /**
     * 用户是否可登录线上订餐
     */
    public boolean isLogon() {
        // Any value other than 1, including the default 0 and anything stored through
        // setIsLogon(int), reads as false.
        return IsLogon == 1;
    }

    public void setIsLogon(boolean isLogon) {
        // Writes only 1 or 0. The int overload setIsLogon stores whatever it is given, and this
        // getter then reads anything but 1 as false.
        IsLogon = isLogon ? 1 : 0;
    }

    /**
     * 点击商户是否可以进入线上订餐
     * @return true 可进入，false 不可进入
     */
    public boolean isShopOnline() {
        // True only for 1; setIsShopOnline(int) can store other values, which read as false here.
        return IsShopOnline == 1;
    }

    /**
     * 点击商户是否可以进入线上订餐
     * @param isShopOnline true 可进入，false 不可进入
     */
    public void setIsShopOnline(boolean isShopOnline) {
        // Writes 1 or 0 so the flag round-trips through isShopOnline.
        IsShopOnline = isShopOnline ? 1 : 0;
    }

    /**
     * 是否支持自主点（线上点餐）。 0否，1是
     * @return true 支持，false 不支持
     */
    public boolean isSupportSelfOrder() {
        // SupportSelfOrder is declared after these methods; a Java field is in scope across the
        // whole class body, and it defaults to 0, which reads as false.
        return SupportSelfOrder == 1;
    }

    /**
     * 是否支持自主点（线上点餐）。 0否，1是
     */
    public void setSupportSelfOrder(boolean supportSelfOrder) {
        // Writes 1 or 0; the int overload setSupportSelfOrder stores raw values instead.
        SupportSelfOrder = supportSelfOrder ? 1 : 0;
    }

    /**
     * 是否支持自主点（线上点餐）。 0否，1是
     */
    private int SupportSelfOrder;

    public String getCuisine() {
        return Cuisine;
    }

    public void setCuisine(String mCuisine) {
        this.Cuisine = mCuisine;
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

    public String getAreaId() {
        return AreaId;
    }

    public void setAreaId(String pAreaId) {
        AreaId = pAreaId;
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

    public String getShopLogo() {
        return ShopLogo;
    }

    public void setShopLogo(String pShopLogo) {
        ShopLogo = pShopLogo;
    }

    public String getSourceLogoPath() {
        return SourceLogoPath;
    }

    public void setSourceLogoPath(String pSourceLogoPath) {
        SourceLogoPath = pSourceLogoPath;
    }

    public String getTradeID() {
        return TradeID;
    }

    public void setTradeID(String pTradeID) {
        TradeID = pTradeID;
    }

    public String getTradeName() {
        return TradeName;
    }

    public void setTradeName(String pTradeName) {
        TradeName = pTradeName;
    }

    public String getScopeID() {
        return ScopeID;
    }

    public void setScopeID(String pScopeID) {
        ScopeID = pScopeID;
    }

    public String getScopeName() {
        return ScopeName;
    }

    public void setScopeName(String pScopeName) {
        ScopeName = pScopeName;
    }

    public int getSupportOrder() {
        return SupportOrder;
    }

    public void setSupportOrder(int pSupportOrder) {
        SupportOrder = pSupportOrder;
    }

    public int getSupportTakeout() {
        return SupportTakeout;
    }

    public void setSupportTakeout(int pSupportTakeout) {
        SupportTakeout = pSupportTakeout;
    }

    /**
     * The field itself is named GetCard, hence the doubled prefix in this getter.
     */
    public int getGetCard() {
        return GetCard;
    }

    public void setGetCard(int pGetCard) {
        GetCard = pGetCard;
    }

    public int getSpecialCouponCount() {
        return SpecialCouponCount;
    }

    public void setSpecialCouponCount(int pSpecialCouponCount) {
        SpecialCouponCount = pSpecialCouponCount;
    }

    public int getCouponCount() {
        return CouponCount;
    }

    public void setCouponCount(int pCouponCount) {
        CouponCount = pCouponCount;
    }

    public String getSpecialDish() {
        return SpecialDish;
    }

    public void setSpecialDish(String pSpecialDish) {
        SpecialDish = pSpecialDish;
    }

    public double getAvgPrice() {
        return AvgPrice;
    }

    public void setAvgPrice(double pAvgPrice) {
        AvgPrice = pAvgPrice;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String pAddress) {
        Address = pAddress;
    }

    public String getTelephone() {
        return Telephone;
    }

    public void setTelephone(String pTelephone) {
        Telephone = pTelephone;
    }

    public String getDetails() {
        return Details;
    }

    public void setDetails(String pDetails) {
        Details = pDetails;
    }

    public double getOrderBy() {
        return OrderBy;
    }

    public void setOrderBy(double pOrderBy) {
        OrderBy = pOrderBy;
    }

    public String getOrderLogoPath() {
        return OrderLogoPath;
    }

    public void setOrderLogoPath(String pOrderLogoPath) {
        OrderLogoPath = pOrderLogoPath;
    }

    public int getStatusCode() {
        return StatusCode;
    }

    /**
     * Stores any int unchecked. When reading it back, compare it with SHOP_STATUS_NORMAL (1),
     * SHOP_STATUS_STOP (2) or SHOP_STATUS_DELETE (3).
     */
    public void setStatusCode(int pStatusCode) {
        StatusCode = pStatusCode;
    }

    public double getDistance() {
        return Distance;
    }

    /**
     * Per the field comment, this is the distance used for ranking lists; it stays 0.0 if never
     * set.
     */
    public void setDistance(double pDistance) {
        Distance = pDistance;
    }

    public String getOpenTime() {
        return OpenTime;
    }

    public void setOpenTime(String pOpenTime) {
        OpenTime = pOpenTime;
    }

    public String getOpenTimeStr() {
        return OpenTimeStr;
    }

    public void setOpenTimeStr(String pOpenTimeStr) {
        OpenTimeStr = pOpenTimeStr;
    }

    public String getAreaName() {
        return AreaName;
    }

    public void setAreaName(String pAreaName) {
        AreaName = pAreaName;
    }

    public int getShopCollectStatus() {
        return ShopCollectStatus;
    }

    public void setShopCollectStatus(int pShopCollectStatus) {
        ShopCollectStatus = pShopCollectStatus;
    }

    public String getCollectDate() {
        return CollectDate;
    }

    public void setCollectDate(String pCollectDate) {
        CollectDate = pCollectDate;
    }

    public String getTakeoutTimeTegion() {
        return TakeoutTimeTegion;
    }

    public void setTakeoutTimeTegion(String pTakeoutTimeTegion) {
        TakeoutTimeTegion = pTakeoutTimeTegion;
    }

    public int getHasCoupon() {
        return HasCoupon;
    }

    public void setHasCoupon(int pHasCoupon) {
        HasCoupon = pHasCoupon;
    }

    public int getHasSpecialDish() {
        return HasSpecialDish;
    }

    public void setHasSpecialDish(int pHasSpecialDish) {
        HasSpecialDish = pHasSpecialDish;
    }

    public String getDiscountTitle() {
        return DiscountTitle;
    }

    public void setDiscountTitle(String pDiscountTitle) {
        DiscountTitle = pDiscountTitle;
    }

    public String getDiscountInfo() {
        return DiscountInfo;
    }

    public void setDiscountInfo(String pDiscountInfo) {
        DiscountInfo = pDiscountInfo;
    }

    public int getSupportSelfOrder() {
        return SupportSelfOrder;
    }

    public void setSupportSelfOrder(int pSupportSelfOrder) {
        SupportSelfOrder = pSupportSelfOrder;
    }

    public int getHasObtained() {
        return HasObtained;
    }

    public void setHasObtained(int pHasObtained) {
        HasObtained = pHasObtained;
    }

    public int getSupportCard() {
        return SupportCard;
    }

    public void setSupportCard(int pSupportCard) {
        SupportCard = pSupportCard;
    }

    public ActivityInfoDataModel getActivityInfo() {
        return ActivityInfo;
    }

    public void setActivityInfo(ActivityInfoDataModel pActivityInfo) {
        ActivityInfo = pActivityInfo;
    }

    /**
     * Returns the live list, never a copy, so adding to it changes this model.
     */
    public List<ActivityInfoDataModel> getActivityList() {
        return ActivityList;
    }

    public void setActivityList(
            List<ActivityInfoDataModel> pActivityList) {
        // Replaces the list reference outright; passing null makes getActivityList return null
        // instead of the initial empty list.
        ActivityList = pActivityList;
    }

    /**
     * Same live-list behaviour as getActivityList: the list starts empty and is shared with the
     * caller.
     */
    public List<CouponSubViewModel> getCouponList() {
        return CouponList;
    }

    public void setCouponList(
            List<CouponSubViewModel> pCouponList) {
        // Passing null here makes getCouponList return null.
        CouponList = pCouponList;
    }

    public String getBookMoney() {
        return BookMoney;
    }

    /**
     * Kept as text, not a number; NO_BOOKMONY_FLAG is the string "0", so a numeric form such as
     * "0.00" would not equal it.
     */
    public void setBookMoney(String pBookMoney) {
        BookMoney = pBookMoney;
    }

    public int getIsShopOnline() {
        return IsShopOnline;
    }

    /**
     * Overload of setIsShopOnline(boolean); a call with an int argument binds here and stores the
     * value unchanged.
     */
    public void setIsShopOnline(int pIsShopOnline) {
        IsShopOnline = pIsShopOnline;
    }
    
    public int getChainShopNum() {
        return ChainShopNum;
    }

    /**
     * The parameter shadows the field, so the this. prefix is what makes the assignment reach the
     * field.
     */
    public void setChainShopNum(int ChainShopNum) {
        this.ChainShopNum = ChainShopNum;
    }

    public String getTrafficInfo(){
        return TrafficInfo;
    }
    
    public void setTrafficInfo(String trafficInfo){
        this.TrafficInfo = trafficInfo;
    }
    
    public String getShopDesc() {
        return ShopDesc;
    }

    public void setShopDesc(String shopDesc) {
        ShopDesc = shopDesc;
    }

    /**
     * Null until setServiceInfo is called, unlike the coupon and activity lists.
     */
    public List<String> getServiceInfo() {
        return ServiceInfo;
    }

    public void setServiceInfo(List<String> ServiceInfo) {
        this.ServiceInfo = ServiceInfo;
    }

    public String getMemberCardId() {
        return MemberCardId;
    }

    public void setMemberCardId(String MemberCardId) {
        this.MemberCardId = MemberCardId;
    }

    public int getHasDihes() {
        return HasDihes;
    }

    public void setHasDihes(int HasDihes) {
        this.HasDihes = HasDihes;
    }

    public int getIsChooseSeats() {
        return IsChooseSeats;
    }

    public void setIsChooseSeats(int IsChooseSeats) {
        this.IsChooseSeats = IsChooseSeats;
    }

    public int getIsLogon() {
        return IsLogon;
    }

    public void setIsLogon(int IsLogon) {
        this.IsLogon = IsLogon;
    }

    public int getHasDiscount() {
        return HasDiscount;
    }

    public void setHasDiscount(int HasDiscount) {
        this.HasDiscount = HasDiscount;
    }

    public String getConsumptionPointDesc() {
        // ConsumptionPointDesc is declared at the end of the class, which is legal because field
        // scope covers the whole class body.
        return this.ConsumptionPointDesc;
    }

    public void setConsumptionPointDesc(String ConsumptionPointDesc) {
        this.ConsumptionPointDesc = ConsumptionPointDesc;
    }
    
    /**
     * 消费积分的描述，如：“消费1元=1积分”
     */
    private String ConsumptionPointDesc;
}
