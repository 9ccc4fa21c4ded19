/*
 * Carries an alert status and an alert time as public strings in a serializable holder with no
 * logic.
 */
package com.rallefen.pmh.model.viewmodel;

import java.io.Serializable;

public class ConfigInfoModel implements Serializable{
    private static final long serialVersionUID = 1L;

    /**
     * 提醒状态
     */
    public String AlertStatus;

    /**
     * 提醒时间
     */
    public String AlertTime;
}
