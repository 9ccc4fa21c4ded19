/*
 * Holds one named open-time entry: a name string and a list of time-point strings. TimePoint
 * starts empty and its getter returns the live list, so changes through it stay in this object.
 */
package com.rallefen.pmh.model.viewmodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 营业时间
 */
public class ShopOpenTimeModel implements Serializable {
    private static final long serialVersionUID = -6682045309207789797L;

    private String Name;

    private List<String> TimePoint = new ArrayList<String>();

    public String getName() {
        return Name;
    }

    public void setName(String pName) {
        Name = pName;
    }

    public List<String> getTimePoint() {
        return TimePoint;
    }

    public void setTimePoint(List<String> pTimePoint) {
        TimePoint = pTimePoint;
    }
}
