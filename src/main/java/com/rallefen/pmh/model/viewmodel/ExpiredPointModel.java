/*
 * Holds one points-expiry entry, with its time and amount both kept as strings, through plain
 * getters and setters.
 */
package com.rallefen.pmh.model.viewmodel;

/**
 * 过期积分
 * 
 *
 */
public class ExpiredPointModel {

	private String ExpiredTime;

	private String ExpiredPoint;

	public String getExpiredTime() {
		return ExpiredTime;
	}

	public void setExpiredTime(String expiredTime) {
		ExpiredTime = expiredTime;
	}

	public String getExpiredPoint() {
		return ExpiredPoint;
	}

	public void setExpiredPoint(String expiredPoint) {
		ExpiredPoint = expiredPoint;
	}
	
	
	
}
