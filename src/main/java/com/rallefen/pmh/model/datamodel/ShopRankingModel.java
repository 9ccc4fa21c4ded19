/*
 * Holds a shop id and area id in public fields; the empty constructor leaves both null.
 */
package com.rallefen.pmh.model.datamodel;

import unnamed.BaseDataModel;

public class ShopRankingModel extends BaseDataModel {
	
	public  ShopRankingModel(){
		
	}
	
	public ShopRankingModel(String shopID,String areaID){
		this.ShopID= shopID;
		this.AreaID=areaID;
	}
	
	public String ShopID  ;

	
	public String AreaID  ;
}
