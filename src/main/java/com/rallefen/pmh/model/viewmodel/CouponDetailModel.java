/*
 * Describes one coupon together with its order: shop, trade number, ticket, codes, validity dates,
 * price and face value, plus a list of per-code entries. Two derived checks read the integer
 * status fields. canObtain is true when ObtainStatus is 1. noCoupon is true when CouponStatus is 0
 * or 2, or ObtainStatus is 3. TradeNO has two accessor pairs, getTradeNo/setTradeNo and
 * getTradeNO/setTradeNO, which read and write the same field.
 */
package com.rallefen.pmh.model.viewmodel;

import java.util.ArrayList;
import java.util.List;

/**
 * 代金劵viewmodel，里面有列表
 */
public class CouponDetailModel {
	/**
	 * 订单的时间
	 */
	private String OrderTime;
	/**
	 * 订单的id
	 */
	private String OrderId;
	/**
	 * 门店Id
	 */
	private String ShopId;
	/**
	 * 门店名字
	 */
	private String ShopName;
	/**
	 * 门店地址
	 */
	private String ShopAddress;
	/**
	 * 交易号
	 */
	private String TradeNO;
	/**
	 * 券的id
	 */
	private String TicketId;
	/**
	 * 代金劵列表
	 */
	private List<CouponDetailViewModel> CouponList = new ArrayList<CouponDetailViewModel>();
	/**
	 * 代金劵的状态
	 */
	private int CouponStatus;
	/**
	 * 代金劵的数量
	 */
	private int Quantity;
	/**
	 * 代金劵的Id
	 */
	private String CouponId;
	/**
	 * 代金劵的名称
	 */
	private String CouponName;
	/**
	 * 代金劵的图片url
	 */
	private String CouponSourceImage;
	/**
	 * 代金劵的密钥，消费码
	 */
	private String CouponCode;
	/**
	 * 代金劵的详情
	 */
	private String[] CouponDetail;
	/**
	 * 代金劵的生效日期
	 */
	private String ValidDate;
	/**
	 * 代金劵的失效日期
	 */
	private String ExpireDate;
	/**
	 * 代金劵的价格
	 */
	private double Price;
	/**
	 * 代金劵的面额
	 */
	private double Denomination;
	/**
	 * 代金券已使用日期
	 */
	private String UsedDate;
	/**
	 * 代金券购买状态，1为可购买
	 */
	private int ObtainStatus;
	/**
	 * 代金劵的领取方式
	 */
	private int ObtainType;

	/**
	 * True only for ObtainStatus 1; every other value gives false, including the default 0 of a
	 * fresh object.
	 */
	public boolean canObtain() {
		return ObtainStatus == 1;
	}

	/**
	 * Mixes two fields. For example, CouponStatus 1 with ObtainStatus 3 gives true, while
	 * CouponStatus 1 with ObtainStatus 1 gives false. A fresh object has CouponStatus 0, so it
	 * reports true.
	 */
	public boolean noCoupon() {
		return CouponStatus == 0 || CouponStatus == 2 || ObtainStatus == 3;
	}

	public int getObtainStatus() {
		return ObtainStatus;
	}

	public void setObtainStatus(int value) {
		this.ObtainStatus = value;
	}

	public String getUsedDate() {
		return UsedDate;
	}

	public void setUsedDate(String value) {
		this.UsedDate = value;
	}

	public int getQuantity() {
		return Quantity;
	}

	public void setQuantity(int value) {
		this.Quantity = value;
	}

	public String getCouponId() {
		return CouponId;
	}

	public void setCouponId(String value) {
		this.CouponId = value;
	}

	public String getCouponName() {
		return CouponName;
	}

	public void setCouponName(String value) {
		this.CouponName = value;
	}

	public String getCouponSourceImage() {
		return CouponSourceImage;
	}

	public void setCouponSourceImage(String value) {
		this.CouponSourceImage = value;
	}

	public String getCouponCode() {
		return CouponCode;
	}

	public void setCouponCode(String value) {
		this.CouponCode = value;
	}

	/**
	 * Returns the stored array itself, so changes the caller makes show through this object; it is
	 * null until set.
	 */
	public String[] getCouponDetail() {
		return CouponDetail;
	}

	public void setCouponDetail(String[] value) {
		this.CouponDetail = value;
	}

	public String getValidDate() {
		return ValidDate;
	}

	public void setValidDate(String value) {
		this.ValidDate = value;
	}

	public String getExpireDate() {
		return ExpireDate;
	}

	public void setExpireDate(String value) {
		this.ExpireDate = value;
	}

	public String getShopId() {
		return ShopId;
	}

	public void setShopId(String value) {
		this.ShopId = value;
	}

	public String getShopName() {
		return ShopName;
	}

	public void setShopName(String value) {
		this.ShopName = value;
	}

	public String getShopAddress() {
		return ShopAddress;
	}

	public void setShopAddress(String value) {
		this.ShopAddress = value;
	}

	public int getCouponStatus() {
		return CouponStatus;
	}

	public void setCouponStatus(int value) {
		this.CouponStatus = value;
	}

	/**
	 * Price and Denomination are separate doubles, both 0.0 until set. Nothing here relates one to
	 * the other.
	 */
	public double getPrice() {
		return Price;
	}

	public void setPrice(double value) {
		this.Price = value;
	}

	public double getDenomination() {
		return Denomination;
	}

	public void setDenomination(double value) {
		this.Denomination = value;
	}

	/**
	 * Shares its field with getTradeNO below; either getter returns what either setter last
	 * stored.
	 */
	public String getTradeNo() {
		return TradeNO;
	}

	public void setTradeNo(String value) {
		this.TradeNO = value;
	}

	public String getOrderTime() {
		return OrderTime;
	}

	public void setOrderTime(String value) {
		this.OrderTime = value;
	}

	public String getOrderId() {
		return OrderId;
	}

	public void setOrderId(String value) {
		this.OrderId = value;
	}

	public List<CouponDetailViewModel> getCouponList() {
		return CouponList;
	}

	/**
	 * Replaces the initially empty ArrayList; passing null makes getCouponList return null.
	 */
	public void setCouponList(List<CouponDetailViewModel> value) {
		this.CouponList = value;
	}

	public String getTicketId() {
		return TicketId;
	}

	public void setTicketId(String value) {
		this.TicketId = value;
	}

	public String getTradeNO() {
		return TradeNO;
	}

	public void setTradeNO(String value) {
		this.TradeNO = value;
	}

	public int getObtainType() {
		return ObtainType;
	}

	public void setObtainType(int value) {
		this.ObtainType = value;
	}
}
