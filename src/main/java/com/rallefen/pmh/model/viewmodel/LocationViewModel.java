/*
 * Stores one saved place as a name with a latitude and longitude pair, Serializable so it can be
 * kept locally.
 */
package com.rallefen.pmh.model.viewmodel;

import java.io.Serializable;

/**
 * 本地保存的地址
 */
public class LocationViewModel implements Serializable{
	
	/**
	 * With a fixed version of 1, a change to the fields is not flagged as an incompatible stream.
	 */
	private static final long serialVersionUID = 1L;

	private String mAddressName;
	
	/**
	 * Coordinates default to 0.0, so an unset point cannot be told apart from a real point at 0.
	 */
	private double mGeoPointLat;
	
	private double mGeoPointLong;
	
	public String getAddressName() {
		return mAddressName;
	}

	public void setAddressName(String mAddressName) {
		this.mAddressName = mAddressName;
	}

	public double getGeoPointLat() {
		return mGeoPointLat;
	}

	public void setGeoPointLat(double mGeoPointLat) {
		this.mGeoPointLat = mGeoPointLat;
	}

	public double getGeoPointLong() {
		return mGeoPointLong;
	}

	public void setGeoPointLong(double mGeoPointLong) {
		this.mGeoPointLong = mGeoPointLong;
	}
}
