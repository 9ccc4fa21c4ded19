/*
 * Models one stored or pushed message: id, title, content, creation time, read flag, whether it
 * came by push, and an action code with its data. The ACTION constants name the codes for the page
 * a message opens. hasJump tells whether the message has any action at all. The id, title, content
 * and time getters turn null into "", so they can be shown without a null check.
 */
package com.rallefen.pmh.model.viewmodel;

import java.io.Serializable;

/**
 * 更新本地存储消息数据模型
 * 
 * 
 */
public class MessageViewModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Codes 13 and 15 to 17 have no constant here; an Action with such a value is still stored and
	 * still counts as a jump.
	 */
	public static final int ACTION_0_NONE = 0;//无动作
	public static final int ACTION_1_WEB = 1;
	public static final int ACTION_2_HOME = 2;
	public static final int ACTION_3_ORDER_LIST = 3;
	public static final int ACTION_4_SHOP_DETIAL = 4;
	public static final int ACTION_5_POINT = 5;
	public static final int ACTION_6_GIFTS = 6;
	public static final int ACTION_7_COUPON_DETIAL = 7;
	public static final int ACTION_8_COUPON_LIST = 8;
	public static final int ACTION_9_ORDER_DISH = 9;
	public static final int ACTION_10_MEMBER_CARD_DETAIL = 10;//会员卡详情页
	public static final int ACTION_11_MEMBER_CARD_LIST = 11;//会员卡列表页
	public static final int ACTION_12_MY_COUPON_DETIAL = 12;//我的优惠券详情页
    public static final int ACTION_14_COUPON_LIST = 14;   //优惠券列表
    public static final int ACTION_18_MY_COUPON_LIST = 18;   //我的优惠券列表

	/** 消息id */
	private String MessageId;

	/** 标题 */
	private String Title;

	/** 内容 */
	private String Content;

	/** 创建时间 */
	private String CreatedOn;

	/** 是否阅读 0：未读 1：已读 */
	private int IsRead;

	/** Action 需要执行的动作 */
	private int Action;

	/** ActionData 根据Action的数据 */
	private String ActionData;

	/**
	 * Plain boolean, so a message never marked as pushed reads false.
	 */
	private boolean IsPushMessage;
	
	/**
	 * Returns Content raw and possibly null, unlike getMessageCotent, which reads the same field
	 * but gives "" for null.
	 */
	public String getMessageContent() {
		return Content;
	}

	/**
	 * Writes the same Content field as setMessageCotent, so the last call of either wins.
	 */
	public void setMessageContent(String messageContent) {
		Content = messageContent;
	}

	/**
	 * The is-prefix plus the field name yields isIsPushMessage.
	 */
	public boolean isIsPushMessage() {
		return IsPushMessage;
	}

	public void setIsPushMessage(boolean isPushMessage) {
		IsPushMessage = isPushMessage;
	}
	//Action 为 0 时无动作
	public boolean hasJump(){
	    // True for any nonzero code, including negative ones and ones without a constant, such as
	    // 13.
	    return this.Action != 0;
	}

	public int getAction() {
		return Action;
	}

	public void setAction(int action) {
		Action = action;
	}

	public String getActionData() {
		return ActionData;
	}

	public void setActionData(String actionData) {
		ActionData = actionData;
	}

	/**
	 * Null becomes "", but the field keeps null.
	 */
	public String getMessageId() {
		return MessageId == null ? "" : MessageId;
	}

	public void setMessageId(String messageId) {
		MessageId = messageId;
	}

	public String getMessageTitle() {
		return Title == null ? "" : Title;
	}

	public void setMessageTitle(String messageTitle) {
		Title = messageTitle;
	}

	public String getMessageCotent() {
		return Content == null ? "" : Content;
	}

	public void setMessageCotent(String messageCotent) {
		Content = messageCotent;
	}

	public String getCreatedOn() {
		return CreatedOn == null ? "" : CreatedOn;
	}

	public void setCreatedOn(String createdOn) {
		CreatedOn = createdOn;
	}

	/**
	 * Per the field comment, 0 is unread and 1 is read; nothing limits the stored value.
	 */
	public int getIsRead() {
		return IsRead;
	}

	public void setIsRead(int isRead) {
		IsRead = isRead;
	}
}
