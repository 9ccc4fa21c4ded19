/*
 * Holds a share jump target as a type string plus a string-to-string parameter map, and it is
 * Serializable. The constants supply two jump-type values and three key strings, and toString
 * prints both fields for logging.
 */
package com.rallefen.pmh.model.viewmodel;

import java.io.Serializable;
import java.util.HashMap;

import unnamed.BaseDataModel;

public class ShareJumpModel extends BaseDataModel implements Serializable {

    private static final long serialVersionUID = 5707292251473123628L;
    public static final String COUPON_JUMP_TYPE = "2";
    public static final String SHOP_JUMP_TYPE = "3";
    public static final String MESSAGET_ID = "messageid";
    public static final String AREA_ID = "areaid";
    public static final String MESSAGET_YPE = "messagetype";
    /**
     * Starts as an empty map, so getParmMap returns non-null unless setParmMap was given null. The
     * getter returns the live map, so puts through it change this model.
     */
    private HashMap<String, String> mParmMap = new HashMap<String, String>();
    private String mJumpType;

    public ShareJumpModel() {
    }

    public String getJumpType() {
        return mJumpType;
    }

    public void setJumpType(String pJumpType) {
        mJumpType = pJumpType;
    }

    public HashMap<String, String> getParmMap() {
        return mParmMap;
    }

    public void setParmMap(HashMap<String, String> pParmMap) {
        mParmMap = pParmMap;
    }

    @Override
    public String toString() {
        // Uses HashMap's own format, e.g. "ShareJumpModel [JumpType=2, ParmMap={areaid=5}]"; key
        // order in the braces is not fixed.
        return "ShareJumpModel [JumpType=" + mJumpType + ", ParmMap=" + mParmMap + "]";
    }
}
