/*
 * Holds a discount description and a discount program ID with getters and setters, and reports
 * whether both are present.
 */
package com.rallefen.pmh.model.datamodel;

import unnamed.BaseDataModel;
import unnamed.StringUtils;

public class DiscountDataModelInfo extends BaseDataModel {
    private static final long serialVersionUID = -7423613057939654664L;
    private String DiscountDesc;
    private String DiscProgramId;

    public String getDiscountDesc() {
        return DiscountDesc;
    }

    public void setDiscountDesc(String DiscountDesc) {
        this.DiscountDesc = DiscountDesc;
    }

    public String getDiscProgramId() {
        return DiscProgramId;
    }

    public void setDiscProgramId(String discProgramId) {
        DiscProgramId = discProgramId;
    }

    /***
     * 判断是否拥有折扣信息
     */
    public boolean isHolderDiscountInfo() {
        // False when either value is empty by StringUtils.isEmpty, so a description without a
        // program ID does not count.
        return !StringUtils.isEmpty(DiscountDesc) && !StringUtils.isEmpty(DiscProgramId);
    }
}
