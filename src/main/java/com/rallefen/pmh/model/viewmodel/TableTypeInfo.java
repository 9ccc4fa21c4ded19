/*
 * Serializable table-type record built on BaseDataModel, holding a type name, a description and an
 * integer status, each read and written through a plain getter and setter pair with no checks.
 */
package com.rallefen.pmh.model.viewmodel;

import unnamed.BaseDataModel;

public class TableTypeInfo extends BaseDataModel {
    /**
     * Fixed serialization id, so stored or sent instances stay readable while the field set is
     * unchanged.
     */
    private static final long serialVersionUID = 5604226359368965606L;
    /**
     * 桌类型名称
     */
    private String TableTypeName;

    /**
     * 餐桌类型描述
     */
    private String TableTypeInfo;

    
    /**
     * 餐桌状态
     */
    private int TableTypeStatus;

    public String getTableTypeName() {
        return TableTypeName;
    }

    public void setTableTypeName(String tableTypeName) {
        this.TableTypeName = tableTypeName;
    }

    public String getTableTypeInfo() {
        return TableTypeInfo;
    }

    public void setTableTypeInfo(String tableTypeInfo) {
        this.TableTypeInfo = tableTypeInfo;
    }

    public int getTableTypeStatus() {
        return TableTypeStatus;
    }

    public void setTableTypeStatus(int tableTypeStatus) {
        this.TableTypeStatus = tableTypeStatus;
    }

}
