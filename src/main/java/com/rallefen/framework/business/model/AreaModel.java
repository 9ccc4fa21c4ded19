/*
 * Data record for one area: id, name, pinyin, hot-city flag, sort order, status and selection
 * flag, all as public fields. It also holds constants naming a table, its columns and three area
 * levels. A private sort-letter string is reached only through its getter and setter. Identity
 * rests on AreaId alone: equals and hashCode both read only that field, so two records with the
 * same id but different names count as equal.
 */
package com.rallefen.framework.business.model;

import unnamed.BaseDataModel;
import unnamed.IgnoreColumn;

/**
 * <pre>
 * 功能简述:
 * 区域 实体类
 * 功能详细描述:
 *
 * 注意：只有将所有的成请声明为public，在访问该实体是才简洁；
 * </pre>
 */
public class AreaModel extends BaseDataModel {

    /**
     * 区域序号
     */
    public String AreaId;

    /**
     * 区域名称
     */
    public String AreaName;

    /**
     * 区域拼音
     */
    public String AreaPinyin;

    /**
     * 是否热门城市
     */
    public Integer IsHotCity;

    /**
     * 排序字段
     */
    public Double OrderBy;

    /**
     * 状态码
     */
    public Integer StatusCode;
    
    /**
     * 是否已选定
     */
    public int IsSelected;

    /**
     * 获取该类的对应的数据库表名
     */
    public static final String TABLE_NAME = "AREA_MODEL";
    /**
     * 获取该类名字符串
     */
    public static final String AreaModel = "AreaModel";
    /**
     * 获取Area表的列名字符串
     */
    public static final String Column_AreaID = "Area_ID";
    /**
     * 获取Area表的列名字符串
     */
    public static final String Column_AreaName = "Area_Name";
    /**
     * 获取Area表的列名字符串
     */
    public static final String Column_AreaPinyin = "Area_Pinyin";
    /**
     * 获取Area表的Column_IsHotCity列名字符串
     */
    public static final String Column_IsHotCity = "Is_Hot_City";
    /**
     * 获取Area表的列名字符串
     */
    public static final String Column_OrderBy = "Order_By";
    /**
     * Column name for StatusCode, in the same underscored form as the other Column_ constants
     * (AreaId maps to "Area_ID").
     */
    public static final String Column_StatusCode = "Status_Code";

    /**
     * 省级
     */
    public static final int AREA_LEVEL_PROVINCE = 1;
    /**
     * 市级
     */
    public static final int AREA_LEVEL_CITY = 2;
    /**
     * 区/县级
     */
    public static final int AREA_LEVEL_DISTRICT = 3;

    /**
     * 选择城市列表用的字母排序，用于排序
     */
    @IgnoreColumn
    private String mSortLetters;

    public String getSortLetters() {
        return mSortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.mSortLetters = sortLetters;
    }
    

    @Override
    public String toString() {
        return "AreaModel [AreaId=" + AreaId + ", AreaName=" + AreaName + ", AreaPinyin=" + AreaPinyin + ", IsHotCity="
                + IsHotCity + ", OrderBy=" + OrderBy + ", StatusCode=" + StatusCode + ", isSelected=" + IsSelected
                + "]";
    }
    
    @Override
    public boolean equals(Object o) {
        boolean result=false;
        // True only when the other object is an AreaModel with an equal AreaId string. When this
        // AreaId is null the result is false, even against itself or another record whose id is
        // null.
        if(AreaId!=null&&o!=null&&o instanceof AreaModel){
            AreaModel compareObj=(AreaModel)o;
            result=AreaId.equals(compareObj.AreaId);
        }
        return result;
    }

    @Override
    public int hashCode() {
        // A null AreaId hashes to 0, so the hash stays consistent with equals, which also looks
        // only at AreaId.
        return AreaId == null ? 0 : AreaId.hashCode();
    }


}
