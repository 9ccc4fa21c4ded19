package com.rallefen.pmh.model.viewmodel;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import unnamed.StringUtils;

/**
 * 
 * @describe 套餐内小项中的被替换菜信息
 */
public class PackageDishInfoViewModel implements Serializable {

	private static final long serialVersionUID = 1267864461042252610L;

	/**
	 * 原始菜品id
	 */
	@Expose
	private String SubDishId;

	/**
	 * 原始菜规格id
	 */
	private String SubDishPortions;

	/**
	 * 替换菜id
	 */
	@Expose
	private String ReplaceDishId;

	/**
	 * 替换菜规格id
	 */
	private String ReplaceDishPortions;

	/**
	 * 获取选择项id
	 * 
	 * @return 有替换菜时返回替换菜id，否则返回原始菜品id
	 */
	public String getSelectDishId() {
		// An empty replacement falls back to SubDishId, which may itself be null. Only the id is
		// chosen here; pick the matching portions field by the same test.
		if (StringUtils.isEmpty(ReplaceDishId)) {
			return SubDishId;
		}
		return ReplaceDishId;
	}

	/**
	 * @return the subDishId
	 */
	public String getSubDishId() {
		return SubDishId;
	}

	/**
	 * @param subDishId
	 *            the subDishId to set
	 */
	public void setSubDishId(String subDishId) {
		SubDishId = subDishId;
	}

	/**
	 * @return the subDishPortions
	 */
	public String getSubDishPortions() {
		return SubDishPortions;
	}

	/**
	 * @param subDishPortions
	 *            the subDishPortions to set
	 */
	public void setSubDishPortions(String subDishPortions) {
		SubDishPortions = subDishPortions;
	}

	/**
	 * @return the replaceDishId
	 */
	public String getReplaceDishId() {
		return ReplaceDishId;
	}

	/**
	 * @param replaceDishId
	 *            the replaceDishId to set
	 */
	public void setReplaceDishId(String replaceDishId) {
		ReplaceDishId = replaceDishId;
	}

	/**
	 * @return the replaceDishPortions
	 */
	public String getReplaceDishPortions() {
		return ReplaceDishPortions;
	}

	/**
	 * @param replaceDishPortions
	 *            the replaceDishPortions to set
	 */
	public void setReplaceDishPortions(String replaceDishPortions) {
		ReplaceDishPortions = replaceDishPortions;
	}

}
