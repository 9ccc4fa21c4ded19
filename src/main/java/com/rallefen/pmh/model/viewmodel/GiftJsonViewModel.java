/*
 * Wraps a gift listing: the user's current points as a string and a list of gift entries.
 */
package com.rallefen.pmh.model.viewmodel;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼品信息
 * 
 *
 */
public class GiftJsonViewModel {

	private String CurrentPoint;// 当前积分

	/**
	 * Starts empty, so getGiftList is non-null until setGiftList is given null.
	 */
	private List<GiftListViewModel> GiftList = new ArrayList<GiftListViewModel>();

	public String getCurrentPoint() {
		return CurrentPoint;
	}

	public void setCurrentPoint(String currentPoint) {
		CurrentPoint = currentPoint;
	}

	public List<GiftListViewModel> getGiftList() {
		return GiftList;
	}

	public void setGiftList(List<GiftListViewModel> giftList) {
		GiftList = giftList;
	}
}
