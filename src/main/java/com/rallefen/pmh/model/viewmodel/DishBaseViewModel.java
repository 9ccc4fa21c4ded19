/*
 * Describes one ordered dish with its taste, portion, cooking method, quantity, package
 * sub-dishes, promotion and total amount. When Gson is built to exclude unannotated fields, the
 * @Expose fields are the ones it keeps. setSelectPromotionList also sets PromotionDetailId to what
 * the list's get returns for the current PortionsId. For that lookup to use the intended portion,
 * setPortionsId must be called first.
 */
package com.rallefen.pmh.model.viewmodel;

import com.google.gson.annotations.Expose;
import com.rallefen.pmh.model.datamodel.SelectPromotionList;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseDataModel;

public class DishBaseViewModel extends BaseDataModel implements Cloneable
{

    private static final long serialVersionUID = 8160058428509014777L;
    
    /**
     * Taste name and taste id start as empty strings rather than null.
     */
    public String DishTaste = "";
    public String DishTasteId = "";
    @Expose
    public String DishId;
    public String DishName;
    public int Discount;
    @Expose
    public double DishNum;
    @Expose
    private String PortionsId;
    @Expose
    private String CookingId;
    @Expose
    private List<PackageDishInfoViewModel> PackageDishList = new ArrayList<PackageDishInfoViewModel>();
    @Expose
    private String PromotionDetailId ;
    /**
     * Starts as a fresh SelectPromotionList rather than null.
     */
    private SelectPromotionList mSelectPromotionList = new SelectPromotionList();
    private double TotalAmount;
    private String OrderDishId ;
    

    
    public String getPromotionDetailId()
    {
        return PromotionDetailId;
    }

    /**
     * setSelectPromotionList overwrites this field, so a value set here lasts only until that
     * call.
     */
    public void setPromotionDetailId(String promotionDetailId)
    {
        this.PromotionDetailId = promotionDetailId;
    }

    public SelectPromotionList getSelectPromotionList()
    {
        return mSelectPromotionList;
    }

    public void setSelectPromotionList(SelectPromotionList selectPromotionList)
    {
        this.mSelectPromotionList = selectPromotionList;
        // Uses whatever PortionsId holds at this moment. A later setPortionsId does not redo the
        // lookup, so PromotionDetailId stays tied to the old portion until this setter runs again.
        this.PromotionDetailId = mSelectPromotionList.get(PortionsId);
    }

    public String getPortionsId()
    {
        return PortionsId;
    }

    public void setPortionsId(String portionsId)
    {
        this.PortionsId = portionsId;
    }

    public String getCookingId()
    {
        return CookingId;
    }

    public void setCookingId(String cookingId)
    {
        this.CookingId = cookingId;
    }

    public double getTotalAmount()
    {
        return TotalAmount;
    }

    public void setTotalAmount(double totalAmount)
    {
        this.TotalAmount = totalAmount;
    }

    public String getDishId()
    {
        return DishId;
    }

    public void setDishId(String dishId)
    {
        this.DishId = dishId;
    }

    public String getDishName()
    {
        return DishName;
    }

    public void setDishName(String dishName)
    {
        this.DishName = dishName;
    }

    public int getDiscount()
    {
        return Discount;
    }

    public void setDiscount(int discount)
    {
        this.Discount = discount;
    }

    public double getDishNum()
    {
        return DishNum;
    }

    public void setDishNum(double dishNum)
    {
        this.DishNum = dishNum;
    }

    public String getDishTaste()
    {
        return DishTaste;
    }

    public void setDishTaste(String dishTaste)
    {
        this.DishTaste = dishTaste;
    }

    public String getDishTasteId()
    {
        return DishTasteId;
    }

    public void setDishTasteId(String dishTasteId)
    {
        this.DishTasteId = dishTasteId;
    }

    public List<PackageDishInfoViewModel> getPackageDishList()
    {
        return PackageDishList;
    }

    public void setPackageDishList(List<PackageDishInfoViewModel> packageDishList)
    {
        this.PackageDishList = packageDishList;
    }

    public String getOrderDishId()
    {
        // Returns "" instead of null when no order dish id has been set, so callers need no null
        // check.
        return OrderDishId == null?"":OrderDishId;
    }

    public void setOrderDishId(String orderDishId)
    {
        this.OrderDishId = orderDishId;
    }


    
}
