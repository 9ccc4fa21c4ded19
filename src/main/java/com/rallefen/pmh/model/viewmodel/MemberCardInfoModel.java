/*
 * Models one member card row in a card list: application status, card type id and name, whether it
 * is an electronic discount card, and UI state flags. Those flags track whether a card is being
 * obtained, whether the shop offers obtaining, and whether the history list is expanded. The
 * public fields have no accessors and are read directly.
 */
package com.rallefen.pmh.model.viewmodel;

import unnamed.BaseDataModel;

/**
 * 会员卡列表模型
 *
 */
public class MemberCardInfoModel extends BaseDataModel {

	/**
	 * A fixed serialVersionUID keeps Java serialization from deriving one from the class layout.
	 */
	private static final long serialVersionUID = 5604226359368965803L;
	
	/**
	 * A public field with no getter or setter, so callers read and write it directly.
	 */
	public String CardDescription;
	
	/** 是否正在领取卡  0不是  1 是*/
	public int isObtaining = 0;
	
	/** 餐厅是否领取卡list  0否  1是*/
	public int shopObtain = 0;
	
	private int ApplicationStatus;
	
	private String CardTypeId;
	
	private String CardTypeName;
	
	/** 0 会员卡 1电子折扣卡*/
	private int IsEcCard;
	
	/** 会员卡的历史卡列表Show标志    true - 表示可以展开  false -- 表示不展开*/
	private Boolean isShowAll = false;

	public int getApplicationStatus() {
		return ApplicationStatus;
	}

	public void setApplicationStatus(int applicationStatus) {
		ApplicationStatus = applicationStatus;
	}

	public String getCardTypeId() {
		return CardTypeId;
	}

	public void setCardTypeId(String cardTypeId) {
		CardTypeId = cardTypeId;
	}

	/**
	 * Boxed Boolean: after setIsShowAll(null) this returns null, and unboxing it then throws
	 * NullPointerException.
	 */
	public Boolean getIsShowAll() {
		return isShowAll;
	}

	public void setIsShowAll(Boolean isShowAll) {
		this.isShowAll = isShowAll;
	}

	public int getIsEcCard() {
		return IsEcCard;
	}

	public void setIsEcCard(int isEcCard) {
		IsEcCard = isEcCard;
	}

	public String getCardTypeName() {
		return CardTypeName;
	}

	public void setCardTypeName(String cardTypeName) {
		CardTypeName = cardTypeName;
	}

}
