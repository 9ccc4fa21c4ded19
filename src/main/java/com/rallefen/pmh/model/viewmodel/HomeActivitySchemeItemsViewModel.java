/*
 * Groups promotion entries into one row for the home page, with a separate slot for a single lead
 * entry.
 */
package com.rallefen.pmh.model.viewmodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页推广模型
 */
public class HomeActivitySchemeItemsViewModel implements Serializable{

	private static final long serialVersionUID = 5528170829386092978L;
	
	private List<HomeActivityViewModel> RowItems = new ArrayList<HomeActivityViewModel>();
	
	/**
	 * Filled only through its setter; nothing in this class copies it from RowItems, so it stays
	 * null unless set.
	 */
	private HomeActivityViewModel mHomeActivityViewModel; 

	public List<HomeActivityViewModel> getRowItems() {
		return RowItems;
	}

	public void setRowItems(List<HomeActivityViewModel> rowItems) {
		RowItems = rowItems;
	}
	
	/**
	 * 对于有2项以上的活动存在，获取第一个活动数据
	 */
	public HomeActivityViewModel getHomeActivityViewModel() {
		return mHomeActivityViewModel;
	}

	/**
	 * 对于有2项以上的活动存在，设置第一个活动数据
	 */
	public void setHomeActivityViewModel(
			HomeActivityViewModel mHomeActivityViewModel) {
		this.mHomeActivityViewModel = mHomeActivityViewModel;
	} 
}
