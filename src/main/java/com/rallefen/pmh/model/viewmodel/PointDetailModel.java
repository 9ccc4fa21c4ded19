package com.rallefen.pmh.model.viewmodel;

/**
 * One entry of PointJsonViewModel's PointDetailList.
 */
public class PointDetailModel {

	private String Name;
	
	private String OperTime;
	
	/**
	 * Kept as text; parse it before doing arithmetic.
	 */
	private String Point;

	/**
	 * @return the name
	 */
	public String getName() {
		return Name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		Name = name;
	}

	/**
	 * @return the operTime
	 */
	public String getOperTime() {
		return OperTime;
	}

	/**
	 * @param operTime
	 *            the operTime to set
	 */
	public void setOperTime(String operTime) {
		OperTime = operTime;
	}

	/**
	 * @return the point
	 */
	public String getPoint() {
		return Point;
	}

	/**
	 * @param point
	 *            the point to set
	 */
	public void setPoint(String point) {
		Point = point;
	}

	
}
