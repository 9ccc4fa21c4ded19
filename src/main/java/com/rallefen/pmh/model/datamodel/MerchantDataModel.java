/*
 * Describes a merchant category entry with logo, recommendation flag, order and status. Two
 * instances count as the same merchant when their MerchantId values match, and hashCode agrees
 * with that so instances work as keys in hash-based collections.
 */
package com.rallefen.pmh.model.datamodel;

import unnamed.BaseDataModel;

public class MerchantDataModel extends BaseDataModel {

	public static final String Table = "merchant_data_model";

	public static final String Column_IsCommend = "Is_Commend";
	public static final String Column_MerchantID = "merchant_id";

	/**
	 * MerchantId : 商户id
	 */
	public String MerchantId;

	/**
	 * MerchantName : 商户名称
	 */
	public String MerchantName;

	/**
	 * MerchantLogo : 商户logo图片存放位置
	 */
	public String MerchantLogo;

	/**
	 * IsCommend : 是否推荐
	 */
	public Boolean IsCommend;

	/**
	 * LogoPath : 商户logo图片存放位置
	 */
	public String LogoPath;

	/**
	 * OrderBy : 排序
	 */
	public Double OrderBy;

	/**
	 * StatusCode : 记录状态码
	 */
	public Integer StatusCode;

	/**
	 * Compares only MerchantId: two null IDs are equal, a null and a non-null ID are not, and any
	 * non-MerchantDataModel argument (including null) gives false.
	 */
	@Override
	public boolean equals(Object o) {
		boolean ret = false;
		if (o instanceof MerchantDataModel) {
			MerchantDataModel _o = (MerchantDataModel) o;
			if (this.MerchantId == null) {
				if (_o.MerchantId == null) {
					ret = true;
				} else {
					ret = false;
				}
			} else {
				if (_o.MerchantId == null) {
					ret = false;
				} else {
					ret = this.MerchantId.equals(_o.MerchantId);
				}
			}
		}
		return ret;
	}

	/**
	 * Hashes the same single field equals uses, with 0 for a null ID, so equal merchants always
	 * share a hash.
	 */
	@Override
	public int hashCode() {
		return this.MerchantId == null ? 0 : this.MerchantId.hashCode();
	}

}
