/*
 * Describes a launch image: its address, the start and end of its validity and a flag for whether
 * it has changed. The times are kept as raw strings, with no parsing here.
 */
package com.rallefen.pmh.model.viewmodel;

/**
 * 启动图片数据模型
 * 
 * 
 */
public class LoadPicDataModel 
{

	// 启动图片地址
	private String ImgUrl;

	// 图片有效开始时间
	private String StartTime;

	// 图片有效结束时间
	private String EndTime;
	
	// 0:不需要下载 1：需要下载
	private int IsImgChanged; //0:图片未变

	public String getImgUrl() {
		return ImgUrl;
	}

	public void setImgUrl(String imgUrl) {
		ImgUrl = imgUrl;
	}

	public String getStartTime() {
		return StartTime;
	}

	public void setStartTime(String startTime) {
		StartTime = startTime;
	}

	public String getEndTime() {
		return EndTime;
	}

	public void setEndTime(String endTime) {
		EndTime = endTime;
	}

	/**
	 * Per the field comments, 0 means the image is unchanged and need not be downloaded, and 1
	 * means it must be; an unset value reads as 0.
	 */
	public int getIsImgChanged() {
		return IsImgChanged;
	}

	public void setIsImgChanged(int isImgChanged) {
		IsImgChanged = isImgChanged;
	}
}
