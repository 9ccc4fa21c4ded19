/*
 * Describes one coupon as public fields, with constants for its status, type, list kind and verify
 * flag and for its table and column names. Two coupons are equal when their CouponId values are
 * equal or both null, and the hash follows the same ID, so no other field affects set or map
 * lookups. SupportShop holds shop IDs joined by "|", which getShopIDs splits back into an array.
 */
package com.rallefen.pmh.model.datamodel;

import java.util.List;

import unnamed.BaseDataModel;
import unnamed.IgnoreColumn;

public class CouponDataModel extends BaseDataModel {
    /**
     * Status codes are 1 normal, 2 stopped, 3 deleted while collected and 4 deleted while not
     * collected; the StatusCode comment lists only 1 and 2.
     */
    public final static int COUPON_STATUS_NORMAL = 1;
    /**
     * 收藏删除标识
     */
    public final static int COUPON_STATUS_COLLECT_DELETE = 3;

    public final static int COUPON_STATUS_STOP = 2;
    /**
     * 未收藏删除标识
     */
    public final static int COUPON_STATUS_NEW_DELETE = 4;

    // 没有标识的时候应该为普通优惠
    public final static int COUPON_TYPE_NORMAL = 2;

    /**
     * Special is 1 and normal is 2, the same pairing as the CouponType text "1" and "2" in
     * CouponListDataModel.
     */
    public final static int COUPON_TYPE_SPECIAL = 1;

    public static final String Table = "coupon_data_model";

    public static final String Column_CouponID = "coupon_id";

    public static final String Column_AreaID = "area_id";

    public static final String Column_MerchantID = "merchant_id";

    public static final String Column_ShopID = "shop_id";

    public static final String Column_CollectStatus = "collect_status";

    public static final String Column_CouponCommend = "coupon_commend";

    public static final String Column_SupportShop = "support_shop";

    /**
     * This is a regex, because String.split takes one; an unescaped "|" would match the empty
     * string and split between every character.
     */
    public static final String SHOPID_BREAK = "\\|";

    /**
     * List kinds run from 0 to 6, plus -1 for shake. CouponListShowDataModel uses 3 for ranking
     * where this class uses 4, so the two sets of codes cannot be swapped.
     */
    public static final int LIST_SHOW_DATA_ALL_COUPON = 0;

    public static final int LIST_SHOW_DATA_SPECIAL = 1;

    public static final int LIST_SHOW_DATA_COMMEND = 2;

    public static final int LIST_SHOW_DATA_POCKET = 3;

    public static final int LIST_SHOW_DATA_RANKING = 4;

    public static final int LIST_SHOW_DATA_SHOP = 5;

    public static final int LIST_SHOW_DATA_MERCHANT = 6;
    /**
     * 摇一摇
     */
    public static final int LIST_SHOW_DATA_SHAKE = -1;
    /**
     * 用户是否登录
     */
    @IgnoreColumn
    private int IsLogon;

    public boolean isLogon() {
        return IsLogon == 1;
    }

    public void setIsLogon(boolean logon) {
        this.IsLogon = logon ? 1 : 0;
    }

    // 是否需要验证码(1-需要，2-不需要)
    public static final int VERIFY_FLAG_NEED = 1;
    public static final int VERIFY_FLAG_NOT_NEED = 2;

    /**
     * The numeric fields from here on are boxed, so any of them is null when unset, unlike the int
     * fields further down, which default to 0.
     */
    public String AreaId;

    public String MerchantId;

    public String MerchantName;

    public String MerchantLogo;

    public String CouponId;

    /**
     * 优惠券名称
     */
    public String CouponName;

    /**
     * 优惠券全称
     */
    public String CouponFullName;

    public Double CouponPrice;

    public Double OriginalPrice;

    public Integer ObtainCount;

    public Integer RemainderCount;

    public String ClosingDate;

    public String BriefIntro;

    public String Details;

    public String CouponImage;

    public String CouponImageThumb;

    public String CouponEndTime;

    public String SupportShop;

    public Integer CouponCommend;

    public Integer VerifyFlag;

    public Double OrderBy;

    public Integer SupportShopCount;

    public String ValidDate;

    public String CollectDate;

    public Integer CollectStatus;

    public String CollectCity;

    /**
     * 折扣
     */
    public String Discount;

    /**
     * 优惠券状态码 1：正常，2：停止使用
     */
    public Integer StatusCode;

    /**
     * 分享语
     */
    public String ShareMessage;
    /**
     * 图片系列化
     */
    public String ImageMobileSource;

    /**
     * 优惠券优惠信息
     */
    public String DescriptionInfo;

    /**
     * 适用门店
     */
    public List<String> SupportShopList;
    /**
     * 验证码
     */
    public String VerifyCode;
    /**
     * 是否使用 1:未使用 2:己使用
     */
    public int UseStatus;

    /**
     * 是否收藏
     */
    public int IsCollect;

    /**
     * 是否已经过期
     */
    public int IsExpired;

    /**
     * 是否能收藏 （0：不限制，1:每次只能收藏1张面额相同，商户相同的优惠券,2:每次只能使用1件同一商户的优惠券）
     */
    public int MobileObtainLimit;

    /**
     * 验证时间
     */
    public String VerifiedDate;

    /**
     * Only CouponId is compared. A coupon with ID "7" equals any other coupon with "7" whatever
     * their other fields, two coupons with null IDs are equal, and a null ID never equals a
     * non-null one.
     */
    @Override
    public boolean equals(Object object) {
        boolean result = false;
        if (object instanceof CouponDataModel) {
            CouponDataModel coupon = (CouponDataModel) object;
            if (this.CouponId == null) {
                if (coupon.CouponId == null) {
                    result = true;
                }
            } else {
                if (coupon.CouponId != null) {
                    result = this.CouponId.equals(coupon.CouponId);
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // A null ID hashes to 0, which keeps the hash in step with equals, since equals treats all
        // null-ID coupons as equal.
        return CouponId == null ? 0 : CouponId.hashCode();
    }

    /**
     * Null gives an empty array and "a|b|c" gives three IDs. "a||b" keeps an empty middle entry,
     * while split drops trailing empty entries such as the one in "a|b|".
     */
    public String[] getShopIDs() {
        if (SupportShop == null) {
            return new String[] {};
        }
        return SupportShop.split(SHOPID_BREAK);
    }

    @Override
    public String toString() {
        // Lists most fields, for logging; IsLogon and VerifiedDate are not included.
        return "CouponDataModel [AreaId=" + AreaId + ", MerchantId=" + MerchantId + ", MerchantName=" + MerchantName
                + ", MerchantLogo=" + MerchantLogo + ", CouponId=" + CouponId + ", CouponName=" + CouponName
                + ", CouponFullName=" + CouponFullName + ", CouponPrice=" + CouponPrice + ", OriginalPrice="
                + OriginalPrice + ", ObtainCount=" + ObtainCount + ", RemainderCount=" + RemainderCount
                + ", ClosingDate=" + ClosingDate + ", BriefIntro=" + BriefIntro + ", Details=" + Details
                + ", CouponImage=" + CouponImage + ", CouponImageThumb=" + CouponImageThumb + ", CouponEndTime="
                + CouponEndTime + ", SupportShop=" + SupportShop + ", CouponCommend=" + CouponCommend + ", VerifyFlag="
                + VerifyFlag + ", OrderBy=" + OrderBy + ", SupportShopCount=" + SupportShopCount + ", ValidDate="
                + ValidDate + ", CollectDate=" + CollectDate + ", CollectStatus=" + CollectStatus + ", CollectCity="
                + CollectCity + ", Discount=" + Discount + ", StatusCode=" + StatusCode + ", ShareMessage="
                + ShareMessage + ", ImageMobileSource=" + ImageMobileSource + ", DescriptionInfo=" + DescriptionInfo
                + ", SupportShopList=" + SupportShopList + ", VerifyCode=" + VerifyCode + ", UseStatus=" + UseStatus
                + ", IsCollect=" + IsCollect + ", IsExpired=" + IsExpired + ", MobileObtainLimit=" + MobileObtainLimit
                + "]";
    }

}
