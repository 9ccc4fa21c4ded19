package com.rallefen.pmh.model.viewmodel;

import java.io.Serializable;

/**
 * One bookable time of a shop: the name of its opening period and the time point
 * (DishOrderUtils.convertToOpenTimeViews makes one per time point of a ShopOpenTimeModel).
 */
public class ShopOpenTimeViewModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String Name;

    private String Time;

    public String getName() {
        return Name;
    }

    public void setName(String pName) {
        Name = pName;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String pTime) {
        Time = pTime;
    }
}
