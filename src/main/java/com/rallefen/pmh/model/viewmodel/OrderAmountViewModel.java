/*
 * Holds an order's payable summary: discount info, room flag and its description, order amount,
 * table fee, saved amount, commission, dishes and a list of discount notes. Most accessors are
 * plain. getBookMoney writes "" into the field when it is null. getHasCharterPrice turns the int
 * flag into a boolean. getDescriptionString joins the non-empty notes into one numbered string
 * separated by <br>, for display as HTML.
 */
package com.rallefen.pmh.model.viewmodel;

import com.rallefen.pmh.model.datamodel.DiscountDataModelInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.StringUtils;

/**
 * 订单应付金额
 */
public class OrderAmountViewModel{
	private DiscountDataModelInfo DiscountInfo;
	
	private int HasCharterPrice;// 1有包房/0无包房
	
	/**
	 * No setter exists in this class, so the list changes only through code that fills the field
	 * directly.
	 */
	private List<String> FreeDescription = new ArrayList<String>();//优惠说明
	
	private String OrderAmount;//订单金额
	
	private String DiningTableFee;// 桌位费
	
	private String CharterPriceDescription;// 包房说明描述
	
	private double SavedAmount;// 节省金额
	
	private String BookMoney;//用户佣金
	
	private List<DishViewModel> DishInfo = new ArrayList<DishViewModel>();//菜品
	private static final String POINT=".";
	public String getBookMoney() {
		// Reading it changes state: a null field is replaced by "", so later reads also get "".
		if(BookMoney==null){
			BookMoney="";
		}
		return BookMoney;
	}

	public void setBookMoney(String bookMoney) {
		BookMoney = bookMoney;
	}

	public String getCharterPriceDescription() {
		return CharterPriceDescription;
	}

	public void setCharterPriceDescription(String charterPriceDescription) {
		CharterPriceDescription = charterPriceDescription;
	}
	public DiscountDataModelInfo getDiscountInfo() {
		return DiscountInfo;
	}

	public void setDiscountInfo(DiscountDataModelInfo discountInfo) {
		DiscountInfo = discountInfo;
	}

	public boolean getHasCharterPrice() {
		// Only 1 gives true; 0 or any other value gives false.
		return HasCharterPrice==1;
	}

	public void setHasCharterPrice(int hasCharterPrice) {
		HasCharterPrice = hasCharterPrice;
	}

	public String getOrderAmount() {
		return OrderAmount;
	}

	public void setOrderAmount(String orderAmount) {
		OrderAmount = orderAmount;
	}

	public String getDiningTableFee() {
		return DiningTableFee;
	}

	public void setDiningTableFee(String diningTableFee) {
		DiningTableFee = diningTableFee;
	}

	public List<DishViewModel> getDishInfo() {
		return DishInfo;
	}

	public void setDishInfo(List<DishViewModel> dishInfo) {
		DishInfo = dishInfo;
	}

	public double getSavedAmount() {
		return SavedAmount;
	}

	public void setSavedAmount(double savedAmount) {
		SavedAmount = savedAmount;
	}
	public String getDescriptionString(){
		// A null or empty list gives "" at once, without building anything.
		if(FreeDescription==null||FreeDescription.size()==0){
			return "";
		}
		int length=FreeDescription.size();
		// The number shown is counted apart from i, so skipped notes leave no gaps in the
		// numbering.
		int index=1;
		StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
        	String str=FreeDescription.get(i);
        	// Entries that StringUtils.isEmpty reports as empty are skipped and get no number.
        	if(StringUtils.isEmpty(str)){//跳过空的说明
        		continue;
        	}

			// An int plus a String gives text, so index 2 becomes "2.".
			sb.append(index+POINT);
			sb.append(str);
            // Compares with the raw position, so when the last entries are skipped, a <br> is left
            // after the last one written.
            if (i < length - 1) {
                sb.append("<br>");//最后一项后不加换行
            }
            index++;
        }
        //去除末尾的<br>
        if(sb.length()!=0&&sb.length()==sb.lastIndexOf(">")+1&&sb.lastIndexOf("<")!=-1){
        	sb.delete(sb.lastIndexOf("<"), sb.length());
        }
        
        return sb.toString();
	}
	
}
