/*
 * Holds one dining table's floor, name, ids, seat count, window flag and booking status as public
 * fields.
 */
package com.rallefen.pmh.model.viewmodel;

/**
 * 餐台信息
 */
public class DiningTableViewModel {
	public String FloorId;
	public String TableName;
	public String DiningTableId;
	public String DiningTableTypeId;
	public int TablePeopleNum;
	public int IsBesideTheWindow;
	/**
	 *  开台状态
	 */
	public int BookingStatus;
}
