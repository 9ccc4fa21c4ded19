package com.rallefen.pmh.model.viewmodel;

import java.io.Serializable;

/**
 * @describe 订单信息
 */
public class OrderInfoViewModel implements Serializable {

	/**
	 * Keep this value fixed so that serialized instances stay readable.
	 */
	private static final long serialVersionUID = 2595796204006659252L;

	/**
	 * 订单号
	 */
	private String OnlineOrderId;
	/**
	 * 验证码
	 */
	private String OrderNum;

	/**
	 * @return the onlineOrderId
	 */
	public String getOnlineOrderId() {
		return OnlineOrderId;
	}

	/**
	 * @param onlineOrderId
	 *            the onlineOrderId to set
	 */
	public void setOnlineOrderId(String onlineOrderId) {
		OnlineOrderId = onlineOrderId;
	}

	/**
	 * @return the orderNum
	 */
	public String getOrderNum() {
		// The field comment calls this the verification code, while OnlineOrderId holds the order
		// number.
		return OrderNum;
	}

	/**
	 * @param orderNum
	 *            the orderNum to set
	 */
	public void setOrderNum(String orderNum) {
		OrderNum = orderNum;
	}

}
