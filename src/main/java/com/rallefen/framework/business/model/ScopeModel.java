/*
 * Data record for one scope entry: id, name, hot flag, sort order and status, all as public
 * fields. The Column_ constants name matching columns; id and name use lowercase names, while
 * order and status reuse the Order_By and Status_Code strings of the area and trade records.
 */
package com.rallefen.framework.business.model;

import unnamed.BaseDataModel;

/**
* <pre>
* 功能简述:
* 范围实体
* 功能详细描述:
*
* 注意：只有将所有的成请声明为public，在访问该实体是才简洁；
* </pre>
*/
public class ScopeModel extends BaseDataModel {
    /**
     * 范围序号
     */
    public String ScopeId;
    /**
     * 范围名称
     */
    public String ScopeName;
    /**
     * 是否热门范围
     */
    public Integer IsHotScope;
    /**
     * 排序Id
     */
    public Double OrderBy;
    /**
     * 状态吗
     */
    public Integer StatusCode;
    
    

    /**
     * 获取Scope（主营范围）表的列名字符串
     */
    public static final String Column_ScopeID = "scope_id";
    /**
     * 获取Scope（主营范围）表的列名字符串
     */
    public static final String Column_ScopeName = "scope_name";
    /**
     * 获取Scope（主营范围）表的列名字符串
     */
    public static final String Column_OrderBy = "Order_By";
    public static final String Column_StatusCode = "Status_Code";
}
