/*
 * Holds one order's refund details as plain strings. The money getters put a yuan sign before the
 * stored amount and 元 after it, so the setters take the bare amount and the getters return display
 * text.
 */
package com.rallefen.pmh.model.viewmodel;

import java.util.List;

public class OrderRefundDetailViewModel {

	private static final String RMB = "¥";
	
	private String OnlineOrderId;
	
	private String PayMoney;
	
	private String RefundMoney;
	
	private List<String> RefundReason;

	public String getOnlineOrderId() {
		return OnlineOrderId;
	}

	public void setOnlineOrderId(String onlineOrderId) {
		OnlineOrderId = onlineOrderId;
	}

	public String getPayMoney() {
		// String concatenation puts the text null between the currency marks when PayMoney was
		// never set, and getRefundMoney does the same.
		return RMB+PayMoney+"元";
	}

	public void setPayMoney(String payMoney) {
		PayMoney = payMoney;
	}

	public String getRefundMoney() {
		return RMB+RefundMoney+"元";
	}

	public void setRefundMoney(String refundMoney) {
		RefundMoney = refundMoney;
	}

	public List<String> getRefundReason() {
		return RefundReason;
	}

	public void setRefundReason(List<String> refundReasons) {
		RefundReason = refundReasons;
	}

}
