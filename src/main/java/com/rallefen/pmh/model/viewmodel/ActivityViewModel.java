/*
 * Holds three display strings for an activity: a title, a description and a text describing its
 * valid dates. Each has a plain getter and setter with no checks, so any of them is null until
 * set.
 */
package com.rallefen.pmh.model.viewmodel;

public class ActivityViewModel {
    private String ActivityTitle;
    private String ActivityDesc;
    private String ValidDateDesc;

    public String getActivityTitle() {
        return ActivityTitle;
    }

    public void setActivityTitle(String value) {
        this.ActivityTitle = value;
    }

    public String getActivityDesc() {
        return ActivityDesc;
    }

    public void setActivityDesc(String value) {
        this.ActivityDesc = value;
    }

    public String getValidDateDesc() {
        return ValidDateDesc;
    }

    public void setValidDateDesc(String value) {
        this.ValidDateDesc = value;
    }
}
