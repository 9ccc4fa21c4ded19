/*
 * Holds one gift the user owns, with its id, name, number, password and usage note, through plain
 * getters and setters that return fields as stored.
 */
package com.rallefen.pmh.model.viewmodel;

import java.io.Serializable;

/**
 * 我的礼品
 * 
 *
 */
public class MyGiftJsonViewModel implements Serializable {

	/**
	 * A fixed serialVersionUID keeps Java serialization from deriving one from the class layout.
	 */
	private static final long serialVersionUID = -8703750004411186649L;
	
	private String GiftId;
	
	private String GiftName;
	
	private String GiftNO;
	
	private String GiftPassword;
	
	private String UseDesc;

	public String getGiftId() {
		return GiftId;
	}

	public void setGiftId(String giftId) {
		GiftId = giftId;
	}

	public String getGiftName() {
		return GiftName;
	}

	public void setGiftName(String giftName) {
		GiftName = giftName;
	}

	public String getGiftNO() {
		return GiftNO;
	}

	public void setGiftNO(String giftNO) {
		GiftNO = giftNO;
	}

	public String getGiftPassword() {
		return GiftPassword;
	}

	public void setGiftPassword(String giftPassword) {
		GiftPassword = giftPassword;
	}

	public String getUseDesc() {
		return UseDesc;
	}

	public void setUseDesc(String useDesc) {
		UseDesc = useDesc;
	}
	
	
}
