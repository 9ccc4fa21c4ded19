/*
 * Describes one image in a rotating banner: its area, ordering, expiry and any linked activity.
 * The static constants name its storage table and the columns it is looked up or sorted by.
 */
package com.rallefen.pmh.model.datamodel;

import unnamed.BaseDataModel;

public class MarqueeImageDataModel extends BaseDataModel {
    /**
     * Fixed serial version so serialized instances stay readable while the field set is
     * compatible.
     */
    private static final long serialVersionUID = 5737424253638819756L;

    public static final String Table = "marquee_image_data_model";

    public static final String Column_AreaID = "area_id";
    /**
     * OrderBy is a double, so this column sorts fractional positions such as 1.5 between 1 and 2.
     */
    public static final String Column_OrderBy = "order_by";
    public static final String Column_ImageID = "image_id";

    /**
     * ImageId : 图片id
     */
    public String ImageId;

    /**
     * AreaId : (区域ID)
     */
    public String AreaId;

    /**
     * ImageType : 图片类型
     */
    public int ImageType;

    /**
     * ImagePath : 图片存在路径
     */
    public String ImagePath;

    /**
     * OrderBy : 显示顺序
     */
    public double OrderBy;

    /**
     * DrawStatus : 抽奖状态
     */
    public int DrawStatus;

    /**
     * ExpireDate : 过期时间
     */
    public String ExpireDate;

    /**
     * ActiveTitle : 活动标题
     */
    public String ActiveTitle;

    /**
     * ActiveUrl : 活动地址
     */
    public String ActiveUrl;

    /**
     * PointActivityId : 活动id
     */
    public String PointActivityId;

}
