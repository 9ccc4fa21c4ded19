/*
 * Key/value configuration record with a last-modified string. The no-argument constructor leaves
 * all three fields null, and the two-argument one sets only key and value, so ModifiedOn stays
 * null.
 */
package com.rallefen.framework.business.model;

import unnamed.BaseDataModel;

/**
 * <pre>
 * 功能简述:
 * 系统配置项实体类
 * 功能详细描述:
 *
 * 注意：只有将所有的成请声明为public，在访问该实体是才简洁；
 * </pre>
 */
public class SystemItem extends BaseDataModel {

    /**
     * 配置项名称
     */
    public String ItemKey;

    /**
     * 配置项值
     */
    public String ItemValue;

    /**
     * 最后修改时间
     */
    public String ModifiedOn;

    /**
     * Column names for the three fields, in underscored form.
     */
    public static final String Column_ItemKey = "Item_Key";
    public static final String Column_ItemValue = "Item_Value";
    public static final String Column_ModifiedOn = "Modified_On";

    public SystemItem(){
        
    }
    
    public SystemItem(String ItemKey,String ItemValue){
        this.ItemKey=ItemKey;
        this.ItemValue=ItemValue;
    }
    
}
