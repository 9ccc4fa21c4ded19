/*
 * Links a shop to a coupon within an area, noting whether the coupon is recommended. The static
 * constants name the table and the columns used to look up these links.
 */
package com.rallefen.pmh.model.datamodel;

import unnamed.BaseDataModel;

public class ShopCouponRelation extends BaseDataModel {

	public static final String Table = "shop_coupon_relation";
	
	public static final String Column_ShopID = "shop_id";
	public static final String Column_CouponID = "coupon_id";
	public static final String Column_CouponCommend = "coupon_commend";
	public static final String Column_AreaID = "area_id";
	
	public String ShopId;
	public String CouponId;
	/**
	 * Primitive int, so an unset recommendation reads as 0.
	 */
	public int CouponCommend;
	public String AreaId;
	
}
