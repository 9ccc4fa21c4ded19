/*
 * Builds the Alipay order string that the client passes on for payment. The public fields are
 * filled one by one, then toString joins them into key="value" pairs separated by '&'.
 */
package com.rallefen.pmh.model.viewmodel;

/**
 * alipay
 * 
 * @describe 报文实体类
 */
public class OrderSignJsonModel {

	/**
	 * Wraps every value in double quotes. Values are inserted as they are, with no escaping.
	 */
	private static final String QUOTATION = "\"";

	/** 交易金额（包含所有优惠和各项费用）单位元 **/
	public String TotalFee;
	/** 参数编码字符集 **/
	public String InputCharset;
	/** 签名 **/
	public String Sign;
	/** 接受支付宝返回通知路径（验证签名，改变订单状态) **/
	public String NotifyUrl;
	/** 可选---交易商品描述 **/
	public String Body;
	/** 未付款交易的超时时间 **/
	public String ItBPay;
	/** 商家网站唯一订单号--10-64个字母数字组合 **/
	public String OutTradeNO;
	/** 卖家支付宝账号对应的支付宝唯一用户号 **/
	public String Partner;
	/** 支付类型 **/
	public String PaymentType;
	/** 卖家支付宝账号对应的支付宝唯一用户号 **/
	public String Seller;
	/** 接口名称 **/
	public String Service;
	public String SignType;
	/** 商品名称（主要订单简介） **/
	public String Subject;

	@Override
	public String toString() {
		// Writes the first eleven pairs in key-sorted order (_input_charset first, total_fee
		// last), then appends sign and sign_type at the end. A field left null is written as the
		// text null inside the quotes.
		StringBuilder stringBuilder = new StringBuilder();
		// For example, InputCharset "utf-8" yields _input_charset="utf-8".
		stringBuilder.append("_input_charset=").append(QUOTATION).append(InputCharset).append(QUOTATION);
		stringBuilder.append("&");
		stringBuilder.append("body=").append(QUOTATION).append(Body).append(QUOTATION);
		stringBuilder.append("&");
		stringBuilder.append("it_b_pay=").append(QUOTATION).append(ItBPay).append(QUOTATION);
		stringBuilder.append("&");
		stringBuilder.append("notify_url=").append(QUOTATION).append(NotifyUrl).append(QUOTATION);
		stringBuilder.append("&");
		stringBuilder.append("out_trade_no=").append(QUOTATION).append(OutTradeNO).append(QUOTATION);
		stringBuilder.append("&");
		stringBuilder.append("partner=").append(QUOTATION).append(Partner).append(QUOTATION);
		stringBuilder.append("&");
		stringBuilder.append("payment_type=").append(QUOTATION).append(PaymentType).append(QUOTATION);
		stringBuilder.append("&");
		// The Seller field is written under the key seller_id.
		stringBuilder.append("seller_id=").append(QUOTATION).append(Seller).append(QUOTATION);
		stringBuilder.append("&");
		stringBuilder.append("service=").append(QUOTATION).append(Service).append(QUOTATION);
		stringBuilder.append("&");
		stringBuilder.append("subject=").append(QUOTATION).append(Subject).append(QUOTATION);
		stringBuilder.append("&");
		stringBuilder.append("total_fee=").append(QUOTATION).append(TotalFee).append(QUOTATION);
		stringBuilder.append("&");
		// Sign is placed after all the other business pairs.
		stringBuilder.append("sign=").append(QUOTATION).append(Sign).append(QUOTATION);
		stringBuilder.append("&");
		// Written as the literal RSA rather than read from a field.
		stringBuilder.append("sign_type=\"RSA\"");
		return stringBuilder.toString();
	}
}
