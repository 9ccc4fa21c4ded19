/*
 * Groups the dishes that can replace one slot of a set meal with a state code saying how that slot
 * may be chosen; setState accepts any int, not only the three constants.
 */
package com.rallefen.pmh.model.viewmodel;

import java.util.ArrayList;
import java.util.List;

/**
 * 套餐可替换菜品view Model
 */
public class DishPackageReplaceViewModel {
	public static final int IS_MUST_SELECT_CODE  = 0;
	public static final int IS_CAN_SELECT_CODE   = 1;
	public static final int IS_MULTI_SELECT_CODE = 2;
	
	
	/**
	 * Defaults to 0, which equals IS_MUST_SELECT_CODE.
	 */
	private int mState;
	private List<DishForPackgeViewModel> mDishList;
	
	public DishPackageReplaceViewModel() {
		mDishList = new ArrayList<DishForPackgeViewModel>();
	}

	public int getState() {
		return mState;
	}

	public void setState(int state) {
		this.mState = state;
	}

	public List<DishForPackgeViewModel> getDishList() {
		return mDishList;
	}
	
	public void setDishList(List<DishForPackgeViewModel> dishList) {
		this.mDishList = dishList;
	}
	

}
