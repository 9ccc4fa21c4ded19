/*
 * Holds an activity's description, link, shop ID, title, point count and validity text, with
 * getters and setters, and tells whether the description and link are both present.
 */
package com.rallefen.pmh.model.datamodel;

import unnamed.BaseDataModel;
import unnamed.StringUtils;

public class ActivityInfoDataModel extends BaseDataModel {
    private static final long serialVersionUID = -7423613057939654554L;
    private String ActivityDesc;
    private String ActivityUrl;
    private String ShopId;
    private String ActivityTitle;

    private int Point;

    private String ValidDateDesc;

    public String getActivityDesc() {
        return ActivityDesc;
    }

    /**
     * Unlike the other getters, this one gives "" rather than null when the text is unset.
     */
    public String getValidDateDesc() {
        return ValidDateDesc == null ? "" : ValidDateDesc;
    }

    public void setValidDateDesc(String p) {
        ValidDateDesc = p;
    }

    public void setActivityDesc(String activityDesc) {
        ActivityDesc = activityDesc;
    }

    public String getActivityUrl() {
        return ActivityUrl;
    }

    public void setActivityUrl(String activityUrl) {
        ActivityUrl = activityUrl;
    }

    public String getShopId() {
        return ShopId;
    }

    public void setShopId(String shopId) {
        ShopId = shopId;
    }

    public String getActivityTitle() {
        return ActivityTitle;
    }

    public void setActivityTitle(String activityTitle) {
        ActivityTitle = activityTitle;
    }

    public int getPoint() {
        return Point;
    }

    public void setPoint(int point) {
        Point = point;
    }

    /***
     * 判断是否拥有活动信息（描述和链接都不为空）
     */
    public boolean checkActivityInfo() {
        // Both must be non-empty by StringUtils.isEmpty; a description with an empty URL gives
        // false.
        return !StringUtils.isEmpty(ActivityDesc) && !StringUtils.isEmpty(ActivityUrl);
    }
}
