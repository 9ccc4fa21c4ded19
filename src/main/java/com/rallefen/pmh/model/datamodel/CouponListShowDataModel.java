/*
 * Records which list kind (special, commended or ranking) a coupon appears in for an area, with
 * its table and column names as constants.
 */
package com.rallefen.pmh.model.datamodel;

import unnamed.BaseDataModel;

public class CouponListShowDataModel extends BaseDataModel {

	public static final String Table = "coupon_list_show_data_model";
	
	public static final String Column_CouponID = "coupon_id";
	
	public static final String Column_AreaID = "area_id";
	
	public static final String Column_ListShowDataType = "list_show_data_type";
	
	/**
	 * Ranking is 3 here but 4 in CouponDataModel; the values 1 and 2 agree.
	 */
	public static final int LIST_SHOW_DATA_RANKING = 3;
	
	public static final int LIST_SHOW_DATA_COMMEND = 2;
	
	public static final int LIST_SHOW_DATA_SPECIAL = 1;
	
	public static final int COMMENDED = 2;
	
	public static final int PRIVILEGE = 1;
	
	public String CouponID;
	
	public String AreaID;
	
	public Integer ListShowDataType;
}
