/*
 * Links an area ID to a merchant ID, with the table and column names for that pair given as
 * constants.
 */
package com.rallefen.pmh.model.datamodel;

import unnamed.BaseDataModel;

public class CityCustomerRelation extends BaseDataModel {

	public static final String Table = "city_customer_relation";
	
	public static final String Column_AreaID = "area_id";
	
	public static final String Column_MerchantID = "merchant_id";
	
	public String AreaID;
	
	public String MerchantID;
}
