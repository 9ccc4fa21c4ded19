package com.rallefen.pmh.model.viewmodel;

/**
 * @describe 订单餐品展示Adapter模型
 */
public class OrderDishDisplayAdapterModel {

	/**
	 * 显示类型-菜名分割行
	 */
	public static final int SHOW_TYPE_SPLIT = -1;
	/**
	 * 显示类型-普通显示模式-图片在左边
	 */
	public static final int SHOW_TYPE_NORMAL = 0;
	/**
	 * 显示类型-大图片显示模式
	 */
	public static final int SHOW_TYPE_BIG_IMG = 1;
	/**
	 * 显示类型-无图片显示模式
	 */
	public static final int SHOW_TYPE_WITHOUT_IMG = 2;

	/**
	 * 菜名分割行内容
	 */
	private String mDishTypeName;

	/**
	 * 显示类型
	 */
	private int mShowType;

	/**
	 * 第一个菜
	 */
	private DishViewModel mFirstDishViewModel;

	/**
	 * 第二个菜
	 */
	private DishViewModel mSeconDishViewModel;

	/**
	 * @return the mDishTypeName
	 */
	public String getDishTypeName() {
		// Only set on rows whose show type is SHOW_TYPE_SPLIT, per the field comment.
		return mDishTypeName;
	}

	/**
	 * @param mDishTypeName
	 *            the mDishTypeName to set
	 */
	public void setDishTypeName(String mDishTypeName) {
		this.mDishTypeName = mDishTypeName;
	}

	/**
	 * @return the mShowType
	 */
	public int getShowType() {
		// Expected to be one of the SHOW_TYPE_* constants, -1 to 2. The setter accepts any int
		// without checking.
		return mShowType;
	}

	/**
	 * @param mShowType
	 *            the mShowType to set
	 */
	public void setShowType(int mShowType) {
		this.mShowType = mShowType;
	}

	/**
	 * @return the mFirstDishViewModel
	 */
	public DishViewModel getFirstDishViewModel() {
		// A row can hold up to two dishes. Both slots stay null until set.
		return mFirstDishViewModel;
	}

	/**
	 * @param mFirstDishViewModel
	 *            the mFirstDishViewModel to set
	 */
	public void setFirstDishViewModel(DishViewModel mFirstDishViewModel) {
		this.mFirstDishViewModel = mFirstDishViewModel;
	}

	/**
	 * @return the mSeconDishViewModel
	 */
	public DishViewModel getSeconDishViewModel() {
		// Second dish in the same row. It is null when only one dish was set.
		return mSeconDishViewModel;
	}

	/**
	 * @param mSeconDishViewModel
	 *            the mSeconDishViewModel to set
	 */
	public void setSeconDishViewModel(DishViewModel mSeconDishViewModel) {
		this.mSeconDishViewModel = mSeconDishViewModel;
	}

}
