/*
 * Holds one dish's id, name and price, with plain accessors and no checks. The price is a double
 * and is 0.0 until set.
 */
package com.rallefen.pmh.model.viewmodel;

public class CookingViewModel {
    private String CookingId;
    private String CookingName;
    private double CookingPrice;

    public String getCookingId() {
        return CookingId;
    }

    public void setCookingId(String value) {
        this.CookingId = value;
    }

    public String getCookingName() {
        return CookingName;
    }

    public void setCookingName(String value) {
        this.CookingName = value;
    }

    public double getCookingPrice() {
        return CookingPrice;
    }

    public void setCookingPrice(double value) {
        this.CookingPrice = value;
    }
}
