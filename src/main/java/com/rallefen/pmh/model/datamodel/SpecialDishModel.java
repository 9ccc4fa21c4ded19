/*
 * Holds a shop id and one special dish's name and image in public fields, alongside public string
 * constants Table and Column_ShopID for other code.
 */
package com.rallefen.pmh.model.datamodel;

import java.io.Serializable;

import unnamed.BaseDataModel;

public class SpecialDishModel extends BaseDataModel implements Serializable {

	public final static String Table = "special_dish_model";
	public final static String Column_ShopID = "shop_id";

	private static final long serialVersionUID = -8300094916343730575L;

	public String ShopID;

	public String SpecialDishName;

	public String SpecialDishImage;

}
