package com.rallefen.pmh.model.viewmodel;

import java.io.Serializable;

/**
 * 首页推广模型
 */
public class HomeActivityViewModel implements Serializable{

	private static final long serialVersionUID = -3071184609521694109L;
	
	/**model 活动的类型*/
	public final static int ACTION_WEB = 1;//model 活动的类型，文章新闻（内嵌wap页面）
	/**
	 * Codes 1, 4 and 9 match ACTION_1_WEB, ACTION_4_SHOP_DETIAL and ACTION_9_ORDER_DISH in
	 * MessageViewModel; change them together.
	 */
	public final static int ACTION_SHOP_DETIAL = 4;//餐厅详情
	public final static int ACTION_ORDER_DISH = 9;//菜品详情页
	private String ImageUrl;//图片
	private int Action;//model 活动的类型
	/**
	 * Its format depends on the Action code.
	 */
	private String ActionData;//数据
	
	/**
	 * 图片
	 */
	public String getImageUrl() {
		return ImageUrl;
	}
	
	/**
	 * 图片
	 */
	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}
	
	/**
	 * model 活动的类型
	 */

	public int getAction() {
		return Action;
	}

	/**
	 * model 活动的类型
	 */    

	public void setAction(int action) {
		Action = action;
	}

	/**
	 * 数据
	 */

	public String getActionData() {
		return ActionData;
	}

	/**
	 * 数据
	 */

	public void setActionData(String actionData) {
		ActionData = actionData;
	}  
}
