package com.rallefen.framework.business.model;

import android.graphics.Bitmap;

import unnamed.BaseDataModel;
import unnamed.IgnoreColumn;

/**
 * 应用信息实体类
 */
public class AppInfo extends BaseDataModel{
    
    
    /**
     * 应用图标路径
     */
    public String AppLogoPath;
    
    /**
     * 应用名称
     */
    public String AppName;
    
    /**
     * 应用签名
     */
    public String AppSign;
    
    /**
     * 应用版本号
     */
    public String VersionNo;
    
    /**
     * 应用Url
     */
    public String AppUrl;
    
    /**
     * 应用大小
     */
    public String AppSize;
    
    /**
     * 应用描述
     */
    public String AppDetails;
    
    /**
     * 应用图标
     */
    @IgnoreColumn
    public transient Bitmap Bitmap; // transient: Gson skips it (it can't read a Bitmap)
    

}
