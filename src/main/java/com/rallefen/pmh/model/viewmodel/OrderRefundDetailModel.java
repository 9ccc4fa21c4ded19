/*
 * Holds one refund record for an order: a numeric stage (apply, audit, refund) plus the refund
 * total, account and three timestamps, all kept as strings. Only plain getters and setters, with
 * no checks or conversion.
 */
package com.rallefen.pmh.model.viewmodel;

public class OrderRefundDetailModel {

	/**
	 * 申请
	 * **/
	public static final int STATUS_APPLY = 1;
	
	/**
	 * 审核
	 * ***/
	public static final int STATUS_AUDIT = 2;
	
	/**
	 * 退款
	 * ***/
	public static final int STATUS_REFUND = 3;
	/**
	 * 申请状态
	 * **/
	private int Status;
	
	/**
	 * Returns the raw stored code, which is expected to be one of the STATUS_ constants.
	 */
	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		// Stores any int unchanged; nothing ties it to STATUS_APPLY, STATUS_AUDIT or
		// STATUS_REFUND.
		Status = status;
	}

	/**
	 * 退款总金额
	 * ***/
	private String TotalMoney;
	
	/**
	 * 退款账号  string  可以为空
	 * ***/
	private String ReturnAccount;
	
	/**
	 * 申请时间
	 * ***/
	private String ApplyTime;
	
	/**
	 * 审核时间，可以为空
	 * ****/
	private String AuditTime;
	
	/**
	 * 退款时间，可以为空
	 * ***/
	private String RefundTime;

	
	/**
	 * The amount stays a string and is never parsed here.
	 */
	public String getTotalMoney() {
		return TotalMoney;
	}

	public void setTotalMoney(String totalMoney) {
		TotalMoney = totalMoney;
	}

	public String getReturnAccount() {
		return ReturnAccount;
	}

	public void setReturnAccount(String returnAccount) {
		ReturnAccount = returnAccount;
	}

	public String getApplyTime() {
		return ApplyTime;
	}

	public void setApplyTime(String applyTime) {
		ApplyTime = applyTime;
	}

	/**
	 * May be null until that stage is reached, as may RefundTime.
	 */
	public String getAuditTime() {
		return AuditTime;
	}

	public void setAuditTime(String auditTime) {
		AuditTime = auditTime;
	}

	public String getRefundTime() {
		return RefundTime;
	}

	public void setRefundTime(String refundTime) {
		RefundTime = refundTime;
	}
	
	
}
