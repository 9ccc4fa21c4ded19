/*
 * Holds one consumption record for display: order id, date text, people count, average and total
 * amounts, a comment and the list of dish names, each behind a plain getter and setter.
 */
package com.rallefen.pmh.model.viewmodel;

import java.util.List;

public class ConsumptionViewModel {
	/**
	 * 订单Id
	 */
	private String OrderId;
	/**
	 * 消费日期
	 */
	private String ConsumptionDateDesc;
	/**
	 * 消费人数
	 */
	private int PeopleNum;
	/**
	 * 人均
	 */
	private double AvgPrice;
	/**
	 * 消费总计
	 */
	private double TotalMoney;
	/**
	 * 评价
	 */
	private String Comment;
	/**
	 * 菜单列表
	 */
	private List<String> DishList;

	public String getOrderId() {
		return OrderId;
	}

	public void setOrderId(String value) {
		this.OrderId = value;
	}

	public String getConsumptionDateDesc() {
		return ConsumptionDateDesc;
	}

	public void setConsumptionDateDesc(String value) {
		this.ConsumptionDateDesc = value;
	}

	public int getPeopleNum() {
		return PeopleNum;
	}

	public void setPeopleNum(int value) {
		this.PeopleNum = value;
	}

	public double getAvgPrice() {
		return AvgPrice;
	}

	/**
	 * AvgPrice is stored apart from TotalMoney and PeopleNum. Nothing here derives one from the
	 * others, so any consistency between them is up to the caller.
	 */
	public void setAvgPrice(double value) {
		this.AvgPrice = value;
	}

	public double getTotalMoney() {
		return TotalMoney;
	}

	public void setTotalMoney(double value) {
		this.TotalMoney = value;
	}

	public String getComment() {
		return Comment;
	}

	public void setComment(String value) {
		this.Comment = value;
	}

	public List<String> getDishList() {
		return DishList;
	}

	/**
	 * Keeps the caller's list reference, and getDishList returns that same list; it is null until
	 * set.
	 */
	public void setDishList(List<String> value) {
		this.DishList = value;
	}

}
