/*
 * Data record for one trade type: id, name, sort order and status, all as public fields. The
 * Column_ constants name the matching columns; the order and status names are the same strings the
 * area and scope records use.
 */
package com.rallefen.framework.business.model;

import unnamed.BaseDataModel;

/**
* <pre>
* 功能简述:
* 业务类型实体
* 功能详细描述:
*
* 注意：只有将所有的成请声明为public，在访问该实体是才简洁；
* </pre>
*/
public class TradeModel extends BaseDataModel {
    /**
     * 业务类型ID
     */
    public String TradeId;
    /**
     * 业务类型名称
     */
    public String TradeName;
    /**
     * 排序Id
     */
    public Double OrderBy;
    /**
     * 状态码
     */
    public Integer StatusCode;
    /**
     * 获取Trade表的列名字符串
     */
    public static final String Column_TradeID = "Trade_Id";
    /**
     * 获取Trade表的列名字符串
     */
    public static final String Column_TradeName = "Trade_Name";
    /**
     * 获取Trade表的列名字符串
     */
    public static final String Column_OrderBy = "Order_By";
    public static final String Column_StatusCode = "Status_Code";
}
