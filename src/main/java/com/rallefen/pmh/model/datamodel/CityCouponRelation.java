/*
 * Links an area ID to a coupon ID, with table and column names as constants plus a
 * SupportShopCount value.
 */
package com.rallefen.pmh.model.datamodel;

import unnamed.BaseDataModel;

public class CityCouponRelation extends BaseDataModel {

	public static final String Table = "city_coupon_relation";
	
	public static final String Column_AreaID = "Area_ID";
	
	public static final String Column_CouponID = "Coupon_ID";
	
	public String AreaID;
	
	public String CouponID;
	
	public Integer SupportShopCount;
}
