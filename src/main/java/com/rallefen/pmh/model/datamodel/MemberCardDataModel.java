package com.rallefen.pmh.model.datamodel;

import unnamed.BaseDataModel;

/**
 * Member card as one flat record. Flags such as ExistsOtherMemberCard are Integer, so they can be
 * null when absent. Money is a primitive and reads 0 when unset.
 */
public class MemberCardDataModel extends BaseDataModel{

	/**
	 * 实体卡ID
	 */
	public String MemberCardId;

	/**
	 * 卡名称 
	 */
	public String CardName;

	/**
	 * 卡金额
	 */
	public double Money;

	/**
	 * 积分
	 */
	public String Score;

	/**
	 * 卡描述
	 */
	public String CardDescription;
	
	public String SupportOrder;
	
	/**
	 * 是否有其它商铺的实体卡
	 */
	public Integer ExistsOtherMemberCard;

	/**
	 * 商铺ID
	 */
	public String ShopId;

	/**
	 * 商铺名称
	 */
	public String ShopName;

	/**
	 * 卡类型名称
	 */
	public String CardTypeName;

	/**
	 * 分类级ID
	 */
	public String MerchantId;

	/**
	 * 分类级名称
	 */
	public String MerchantName;

	/**
	 * 会员实体卡号
	 */
	public String CardNum;

	/**
	 * 会员姓名
	 */
	public String MemberName;

	/**
	 * 卡等级
	 */
	public String CardLevel;
	
	/**
	 * 是否支持实体卡在线订座
	 */
	public String SupportSelfOrder;

	/**
	 * 地址
	 */
	public String Address;
	
	/**
	 * 创建时间
	 */
	public String CreatedOn;
	
	/**
	 * 有效期
	 */
	public String ValidDate;
	
	//卡背景图片
	public Integer BackGroundImg;
	
	//卡标图片
	public Integer IconUrl;
}
