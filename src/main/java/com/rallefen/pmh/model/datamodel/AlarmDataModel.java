/*
 * Describes a stored alarm: table and column names as constants, plus public ID, type and
 * order-time fields.
 */
package com.rallefen.pmh.model.datamodel;

import unnamed.BaseDataModel;

public class AlarmDataModel extends BaseDataModel {

	public static final String Table = "alarm_data_model";
	
	public static final String Column_OrderID = "alarm_id";
	
	public static final String Column_AlarmType = "alarm_type";
	
	/**
	 * PMHBroadcastReceiver passes this same value, "1", when it deletes a shown alarm.
	 */
	public final static String AlarmType_ArriveRemind = "1";
	
	//alarm_id
	public Integer AlarmID;
	
	//alarm_type 闹钟类型
	public String AlarmType;
	
	public String OrderTime;
}
