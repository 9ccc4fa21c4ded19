/*
 * Represents a coupon a user has collected, with merchant, area, verification and usage details.
 * The static constants name its storage table and columns. Identity is the CouponId alone: equals
 * and hashCode both use only that field. The static indexOf finds a coupon's position in a list by
 * that ID.
 */
package com.rallefen.pmh.model.datamodel;

import java.util.Date;
import java.util.List;

import unnamed.BaseDataModel;

public class MyCouponDataModel extends BaseDataModel{
    public static final String TAG = "MyCouponDataModel";
    public static final String Table              = "my_coupon_data_model";
    public static final String Column_CouponID    = "coupon_id";
    public static final String Column_UserID      = "user_id";
    public static final String Column_AreaID      = "area_id";
    public static final String Column_CollectCity = "collect_city";
    public static final String Column_VerifyCode  = "verify_code";
    
	/**
	 * Verification flag codes: 1 means a verify code is required, 2 means it is not.
	 */
	public static final int VERIFY_FLAG_NEED = 1;
	public static final int VERIFY_FLAG_NOT_NEED = 2;
	/**
	 * Codes 1 and 2 for the special and recommended list kinds; no field in this class stores
	 * them.
	 */
	public static final int LIST_SHOW_DATA_SPECIAL  = 1;
	public static final int LIST_SHOW_DATA_COMMEND = 2;
    
    public String MerchantId;       //商家id
    public String MerchantName;     //商家名字
	public String CouponId;         //Coupon id
	public String CouponName;       //抵扣券名字
	public String CouponImageThumb; //抵扣券图片
	public String CouponEndTime;    //抵扣券过期时间
	public Integer CouponCommend;   //是否是推荐券
	public String AreaId;           //城市ID
	public Integer VerifyFlag;      //验证标示
	public String CollectDate;      //收集时间
	public String CollectCity;      //收集城市
	public String VerifyCode;       //验证码
	public String UserAccount; //用户账号

	/**
	 * Both default to 0 so a newly built coupon reads as unused and not expired until set.
	 */
	public int UseStatus = 0;  //使用状态
	public int IsExpired = 0;  //是否过期
	public String UserID;//用户id
	public String AreaName;//城市名字
	public Date CreatedOn;//验证码创建时间;
	
	/**
	 * Two coupons are equal when both CouponIds are null or both are equal strings; every other
	 * field is ignored, and non-MyCouponDataModel arguments give false.
	 */
	@Override
	public boolean equals(Object o) {
		boolean ret = false;
		if (o instanceof MyCouponDataModel){
			MyCouponDataModel _o = (MyCouponDataModel)o;
			if (this.CouponId == null){
				if (_o.CouponId == null){
					ret = true;
				}else{
					ret = false;
				}
			}else{
				if (_o.CouponId == null){
					ret = false;
				}else{
					ret = this.CouponId.equals(_o.CouponId);
				}
			}
		}
		return ret;
	}

	/**
	 * Matches equals by hashing only CouponId, with 0 when it is null.
	 */
	@Override
	public int hashCode() {
		return CouponId == null ? 0 : CouponId.hashCode();
	}

	/**
	 * The label reads "CouponDataModel", and the output leaves out AreaId, UserAccount, UserID,
	 * AreaName and CreatedOn.
	 */
	@Override
	public String toString() {
		return "CouponDataModel [MerchantId=" + MerchantId + ", MerchantName="
				+ MerchantName + ", CouponId=" + CouponId + ", CouponName="
				+ CouponName + ", CouponImageThumb=" + CouponImageThumb
				+ ", CouponEndTime=" + CouponEndTime + ", CouponCommend="
				+ CouponCommend + ", VerifyFlag=" + VerifyFlag
				+ ", CollectDate=" + CollectDate + ", CollectCity="
				+ CollectCity + ", VerifyCode=" + VerifyCode + ", UseStatus="
				+ UseStatus + ", IsExpired=" + IsExpired + "]";
	}
	
	/**
	 * Returns the index of the first element whose CouponId equals the argument. It returns -1 for
	 * a null or empty list, a null ID, or no match.
	 */
	public static int indexOf(List<MyCouponDataModel> list, String CouponId){
        if(list == null || list.size() == 0 || CouponId == null){
            return -1;
        }else{
            for(int i = 0; i < list.size(); i++){
                if(CouponId.equals(list.get(i).CouponId)){
                    return i;
                }
            }
            return -1;
        }
    }

}
