package com.rallefen.pmh.model.viewmodel;

import java.util.ArrayList;
import java.util.List;

public class PointJsonViewModel {

	
	/**
	 * 当前积分
	 */
	private String CurrentPoint;
	
	/**
	 * 积分明细
	 */
	private List<PointDetailModel> PointDetailList=new ArrayList<PointDetailModel>();

	/**
	 * @return the currentPoint
	 */
	public String getCurrentPoint() {
		// The current point total is kept as text, not a number.
		return CurrentPoint;
	}

	/**
	 * @param currentPoint
	 *            the currentPoint to set
	 */
	public void setCurrentPoint(String currentPoint) {
		CurrentPoint = currentPoint;
	}

	/**
	 * @return the pointDetailList
	 */
	public List<PointDetailModel> getPointDetailList() {
		// Returns the live list. It starts empty but becomes whatever setPointDetailList was
		// given, including null.
		return PointDetailList;
	}

	/**
	 * @param pointDetailList
	 *            the pointDetailList to set
	 */
	public void setPointDetailList(List<PointDetailModel> pointDetailList) {
		PointDetailList = pointDetailList;
	}
	
}
