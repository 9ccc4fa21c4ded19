/*
 * Holds a smart-dish match result: average price and total kept as strings, plus a DishList that
 * starts empty, so getDishList is non-null unless setDishList receives null. Unlike the other
 * models here, it does not implement Serializable.
 */
package com.rallefen.pmh.model.viewmodel;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能点菜匹配的菜式
 */
public class SmartDishJsonViewModel {
    private String AvgPrice;
    private String TotalMoney;
    private List<DishViewModel> DishList = new ArrayList<DishViewModel>();

    public String getAvgPrice() {
        return AvgPrice;
    }

    public void setAvgPrice(String pAvgPrice) {
        AvgPrice = pAvgPrice;
    }

    public String getTotalMoney() {
        return TotalMoney;
    }

    public void setTotalMoney(String pTotalMoney) {
        TotalMoney = pTotalMoney;
    }

    public List<DishViewModel> getDishList() {
        return DishList;
    }

    public void setDishList(List<DishViewModel> pDishList) {
        DishList = pDishList;
    }
}
