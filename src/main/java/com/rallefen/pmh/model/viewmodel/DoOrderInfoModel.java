/*
 * Carries the form data for submitting a reservation order: shop, table type, arrival time, party
 * size, contact and verification values, remark, order flags and the chosen dishes. Every field
 * carries Gson's @Expose, so a Gson instance built to serialize only exposed fields still writes
 * all of them. Callers fill it through the setters and then serialize it. No method checks or
 * converts a value, so what is set is what goes out.
 */
package com.rallefen.pmh.model.viewmodel;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 预订单-下订单提交模型
 *
 */
public class DoOrderInfoModel implements Serializable{

	/**
	 * A fixed serialVersionUID keeps Java serialization from deriving one from the class layout.
	 */
	private static final long serialVersionUID = -8370155398344926693L;
	@Expose
	private String OnlineOrderId;//预订单ID（有的话传）
	@Expose
	private String OrderToken;// 点菜校验码
	@Expose
	private String ShopId;// 餐厅编号
	@Expose
	private String DiningTableTypeId;// 桌型编号
	@Expose
	private String ArriveTime;// 到店时间
	/**
	 * Party size is held as text, so Gson writes it as a JSON string, not a number.
	 */
	@Expose
	private String PeopleNum;// 用餐人数
	@Expose
	private String Mobile;// 报餐人手机号码
	@Expose
	private String RealName;// 预订人姓名
	@Expose
	private String VerifyCode;// 验证码
	@Expose
	private String VerifyString;// 验证字符串
	@Expose
	private String Remark;// 菜单备注
	@Expose
	private int OrderProperty;// 订单属性
	/**
	 * Only 1 and 0 are described; the setter stores any int unchanged, and an unset field stays 0.
	 */
	@Expose
	private int IsNeedRoom;// 1要包房，0不要包房，默认为0
	
    @Expose                        //用户的性别
    private int UserSex;
	@Expose
	private List<DishViewModel> DishInfo = new ArrayList<DishViewModel>();// 菜品
	/**
	 * 预订单ID（有的话传）
	 */
	public String getOnlineOrderId()
	{
		return OnlineOrderId;
	}
	
	
	public void setOnlineOrderId(String onlineOrderId)
	{
		OnlineOrderId = onlineOrderId;
	}

	public String getOrderToken() {
		return OrderToken;
	}

	public void setOrderToken(String orderToken) {
		OrderToken = orderToken;
	}

	public String getShopId() {
		return ShopId;
	}

	public void setShopId(String shopId) {
		ShopId = shopId;
	}

	public String getDiningTableTypeId() {
		return DiningTableTypeId;
	}

	public void setDiningTableTypeId(String diningTableTypeId) {
		DiningTableTypeId = diningTableTypeId;
	}

	public String getArriveTime() {
		return ArriveTime;
	}

	public void setArriveTime(String arriveTime) {
		ArriveTime = arriveTime;
	}

	public String getPeopleNum() {
		return PeopleNum;
	}

	public void setPeopleNum(String peopleNum) {
		PeopleNum = peopleNum;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public String getRealName() {
		return RealName;
	}

	public void setRealName(String realName) {
		RealName = realName;
	}

	public String getVerifyCode() {
		return VerifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		VerifyCode = verifyCode;
	}

	public String getVerifyString() {
		return VerifyString;
	}

	public void setVerifyString(String verifyString) {
		VerifyString = verifyString;
	}

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String remark) {
		Remark = remark;
	}

	public int getOrderProperty() {
		return OrderProperty;
	}

	public void setOrderProperty(int orderProperty) {
		OrderProperty = orderProperty;
	}
    
    public int getIsNeedRoom(){
        return IsNeedRoom;
    }

    public void setIsNeedRoom(int IsNeedRoom){
        this.IsNeedRoom = IsNeedRoom;
    }

	 //用户的性别
	 public int getUserSex() {
         return UserSex;
     }
     
     public void setUserSex(int userSex){
         UserSex = userSex;
     }
	 

	/**
	 * Returns the live list, so dishes added by the caller become part of this model.
	 */
	public List<DishViewModel> getDishInfo() {
		return DishInfo;
	}

	/**
	 * Replaces the list reference outright; passing null makes getDishInfo return null.
	 */
	public void setDishInfo(List<DishViewModel> dishInfo) {
		DishInfo = dishInfo;
	}
}
