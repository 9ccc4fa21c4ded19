/*
 * Pairs the trade number and order id of a completed coupon purchase, each stored and returned
 * unchanged.
 */
package com.rallefen.pmh.model.viewmodel;

/**
 * 代金劵购买成功的model,跟pay有关
 */
public class CouponBuySucceedModel {
	/**
	 * 交易号
	 */
	private String TradeNO;
	/**
	 * 订单的id
	 */
	private String OrderId;

	public String getTradeNo() {
		return TradeNO;
	}

	public void setTradeNo(String value) {
		this.TradeNO = value;
	}

	public String getOrderId() {
		return OrderId;
	}

	public void setOrderId(String value) {
		this.OrderId = value;
	}
}
