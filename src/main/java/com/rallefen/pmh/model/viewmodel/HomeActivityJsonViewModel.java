/*
 * Holds the home-page promotion data as three lists: grouped scheme rows, activity entries and
 * marquee entries. The last two share HomeActivityViewModel as their entry type.
 */
package com.rallefen.pmh.model.viewmodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页推广模型
 */
public class HomeActivityJsonViewModel implements Serializable{

	private static final long serialVersionUID = -6616226901047764005L;
	
	/**
	 * All three lists start empty, so the getters stay non-null until a setter is given null.
	 */
	private List<HomeActivitySchemeItemsViewModel> SchemeItems = new ArrayList<HomeActivitySchemeItemsViewModel>();
	
	private List<HomeActivityViewModel> ActivityList = new ArrayList<HomeActivityViewModel>();
	
	private List<HomeActivityViewModel> MarqueeList = new ArrayList<HomeActivityViewModel>();

	public List<HomeActivitySchemeItemsViewModel> getSchemeItems() {
		return SchemeItems;
	}

	public void setSchemeItems(List<HomeActivitySchemeItemsViewModel> schemeItems) {
		SchemeItems = schemeItems;
	}

	public List<HomeActivityViewModel> getActivityList() {
		return ActivityList;
	}

	public void setActivityList(List<HomeActivityViewModel> activityList) {
		ActivityList = activityList;
	}

	public List<HomeActivityViewModel> getMarqueeList() {
		return MarqueeList;
	}

	public void setMarqueeList(List<HomeActivityViewModel> marqueeList) {
		MarqueeList = marqueeList;
	}
}
