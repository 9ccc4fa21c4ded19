package com.rallefen.pmh.model.viewmodel;

/**
 * @describe 订单明细表ViewModel
 */
public class OrderDishItemViewModel {

	/**
	 * 菜编号
	 */
	private String DishId;
	/**
	 * 菜名
	 */
	private String DishName;
	/**
	 * 数量
	 */
	private int DishNum;
	/**
	 * 口味描述
	 */
	private String DishTaste;
	/**
	 * 单价
	 */
	private double DishPrice;
	/**
	 * 折扣
	 */
	private String Discount;
	/**
	 * 总金额
	 */
	private String TotalAmount;

	/**
	 * 是否称重--0不需要称重 1需要称重
	 */
	private String IsConfirmWeight;

	/**
	 * @return the dishId
	 */
	public String getDishId() {
		return DishId;
	}

	/**
	 * @param dishId
	 *            the dishId to set
	 */
	public void setDishId(String dishId) {
		DishId = dishId;
	}

	/**
	 * @return the dishName
	 */
	public String getDishName() {
		return DishName;
	}

	/**
	 * @param dishName
	 *            the dishName to set
	 */
	public void setDishName(String dishName) {
		DishName = dishName;
	}

	/**
	 * @return the dishNum
	 */
	public int getDishNum() {
		// Whole portions only. This is an int here, while PortionsViewModel and PromotionViewModel
		// keep counts as double or float.
		return DishNum;
	}

	/**
	 * @param dishNum
	 *            the dishNum to set
	 */
	public void setDishNum(int dishNum) {
		DishNum = dishNum;
	}

	/**
	 * @return the dishTaste
	 */
	public String getDishTaste() {
		return DishTaste;
	}

	/**
	 * @param dishTaste
	 *            the dishTaste to set
	 */
	public void setDishTaste(String dishTaste) {
		DishTaste = dishTaste;
	}

	/**
	 * @return the dishPrice
	 */
	public double getDishPrice() {
		// Held as a double, unlike Discount and TotalAmount, which stay as the text received.
		// Format the price before showing it to avoid binary rounding digits.
		return DishPrice;
	}

	/**
	 * @param dishPrice
	 *            the dishPrice to set
	 */
	public void setDishPrice(double dishPrice) {
		DishPrice = dishPrice;
	}

	/**
	 * @return the discount
	 */
	public String getDiscount() {
		return Discount;
	}

	/**
	 * @param discount
	 *            the discount to set
	 */
	public void setDiscount(String discount) {
		Discount = discount;
	}

	/**
	 * @return the totalAmount
	 */
	public String getTotalAmount() {
		return TotalAmount;
	}

	/**
	 * @param totalAmount
	 *            the totalAmount to set
	 */
	public void setTotalAmount(String totalAmount) {
		TotalAmount = totalAmount;
	}

	/**
	 * @return the isConfirmWeight
	 */
	public String getIsConfirmWeight() {
		// Returned as the raw string. Per the field comment, "1" means weighing is required, so
		// compare text, not an int.
		return IsConfirmWeight;
	}

	/**
	 * @param isConfirmWeight
	 *            the isConfirmWeight to set
	 */
	public void setIsConfirmWeight(String isConfirmWeight) {
		IsConfirmWeight = isConfirmWeight;
	}

}
