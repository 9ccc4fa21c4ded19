/*
 * Holds one card transaction with its time, amount and id, all as public strings.
 */
package com.rallefen.pmh.model.viewmodel;

import java.io.Serializable;

/**
 * 会员卡交易记录
 * 
 *
 */
public class MemberCardTradeViewModel implements Serializable{

	private static final long serialVersionUID = 1L;

	/** 交易日期 */
	public String TradeTime;
	
	/** 交易总额 */
	public String TradeAmount;
	
	/** 交易ID */
	public String TradeID;
	
	
}
