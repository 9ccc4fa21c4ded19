/*
 * Records which shop a user has marked as a favorite, plus a status code. Private fields are
 * reached through plain accessors, and the static constants name the storage table and its user
 * column.
 */
package com.rallefen.pmh.model.datamodel;

import unnamed.BaseDataModel;

public class FavoriteShopDataModel extends BaseDataModel{
    
    public static final String Table = "favorite_shop_data_model";
    public static final String Column_userID = "user_id";
    public static final String TAG = "FavoriteShopDataModel";
    
	/**
	 * Collect-type codes 1 and 2; nothing in this class ties them to StatusCode or restricts
	 * StatusCode to these values.
	 */
	public static final int COLLECT_TYPE_COLLECT = 1;
	public static final int COLLECT_TYPE_DELETE = 2;
	/**
	 * UserId
	 */
	private String UserID;

	/**
	 * 商铺Id
	 */
	private String ShopID;
	
	/**
	 * 是否添加收藏
	 */
	private int StatusCode;
	
	public String getUserID(){
	    return UserID;
	}
	
	public void setUserID(String UserID){
	    this.UserID = UserID;
	}
	
	public String getShopID(){
	    return ShopID;
	}
	
	public void setShopID(String ShopID){
	    this.ShopID = ShopID;
	}
	
	public int getStatusCode(){
	    return StatusCode;
	}
	
	public void setStatusCode(int StatusCode){
	    this.StatusCode = StatusCode;
	}
    
}
