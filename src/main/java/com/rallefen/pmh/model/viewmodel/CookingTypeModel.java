/*
 * Groups dishes under one cooking category id and name. The dish list starts as an empty
 * ArrayList, so getCookings returns a non-null list until setCookings replaces it.
 */
package com.rallefen.pmh.model.viewmodel;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜肴类别
 */
public class CookingTypeModel {
    /**
     * 菜肴类别ID
     */
    private String CookingTypeId;
    /**
     * 菜肴类别名称
     */
    private String CookingTypeName;
    /**
     * 菜肴列表
     */
    private List<CookingViewModel> Cookings = new ArrayList<CookingViewModel>();

    public String getCookingTypeId() {
        return CookingTypeId;
    }

    public void setCookingTypeId(String value) {
        this.CookingTypeId = value;
    }

    public String getCookingTypeName() {
        return CookingTypeName;
    }

    public void setCookingTypeName(String value) {
        this.CookingTypeName = value;
    }

    public List<CookingViewModel> getCookings() {
        return Cookings;
    }

    /**
     * Replaces the list reference outright, so passing null makes getCookings return null.
     */
    public void setCookings(List<CookingViewModel> value) {
        this.Cookings = value;
    }
}
