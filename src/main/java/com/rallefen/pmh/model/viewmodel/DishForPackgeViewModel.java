/*
 * Describes one dish inside a package: id, name, quantity, portion, extra price, whether it is
 * required and whether it can be swapped, plus the dishes that may replace it. IsMust and
 * CanReplace are stored as ints and read as booleans by isMust and canReplace, which treat only 1
 * as true. ReplaceSubDishList holds instances of this same class, so a replacement can list its
 * own replacements.
 */
package com.rallefen.pmh.model.viewmodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DishForPackgeViewModel implements Serializable
{
    private static final long serialVersionUID = 431502266004605040L;
    
    public String DishId;
    public String DishName;
    public double DishNum;
    public String DishPortions;
    /**
     * A double that is 0.0 until set; nothing here adds it to any total.
     */
    public double AddPrice;
    public int IsMust;
    public int CanReplace;
    private long _id;
    private String DishPortionsId;
    private String ReplacedDishId;
    
    /**
     * Starts empty rather than null; setReplaceSubDishList can swap in another list or null.
     */
    public List<DishForPackgeViewModel> ReplaceSubDishList = new ArrayList<DishForPackgeViewModel>();

    /**
     * Only 1 counts as required; 0, the default, and any other value give false.
     */
    public boolean isMust(){
        return IsMust == 1;
    }
    public boolean canReplace(){
        return CanReplace == 1;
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

    public double getDishNum()
    {
        return DishNum;
    }

    public void setDishNum(double dishNum)
    {
        this.DishNum = dishNum;
    }

    public String getDishPortions()
    {
        return DishPortions;
    }

    public void setDishPortions(String dishPortions)
    {
        this.DishPortions = dishPortions;
    }

    public double getAddPrice()
    {
        return AddPrice;
    }

    public void setAddPrice(double addPrice)
    {
        this.AddPrice = addPrice;
    }

    public int getIsMust()
    {
        return IsMust;
    }

    public void setIsMust(int isMust)
    {
        this.IsMust = isMust;
    }

    public int getCanReplace()
    {
        return CanReplace;
    }

    public void setCanReplace(int canReplace)
    {
        this.CanReplace = canReplace;
    }

    public List<DishForPackgeViewModel> getReplaceSubDishList()
    {
        return ReplaceSubDishList;
    }

    public void setReplaceSubDishList(List<DishForPackgeViewModel> replaceSubDishList)
    {
        this.ReplaceSubDishList = replaceSubDishList;
    }
    public long get_id()
    {
        return _id;
    }
    public void set_id(long _id)
    {
        this._id = _id;
    }

    
    public String getDishPortionsId()
    {
        return DishPortionsId;
    }
    public void setDishPortionsId(String dishPortionsId)
    {
        this.DishPortionsId = dishPortionsId;
    }
    public String getReplacedDishId()
    {
        return ReplacedDishId;
    }
    public void setReplacedDishId(String replacedDishId)
    {
        this.ReplacedDishId = replacedDishId;
    }


    
    
}
