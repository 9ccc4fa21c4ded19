package com.rallefen.pmh.model.viewmodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.StringUtils;

/**
 * @describe 已下单信息
 */
public class OrderedInfoViewModel extends BaseOrderViewModel implements
		Serializable {

	/**
	 * Keep this value fixed so that serialized instances stay readable.
	 */
	private static final long serialVersionUID = -735522182192541099L;

	/**
	 * 是否收藏
	 */
	private int IsShopCollect;

	private int OrderProperty;

	private String UserTel;

	/**
	 * @return the isShopCollect
	 */
	public int getIsShopCollect() {
		return IsShopCollect;
	}

	/**
	 * @param isShopCollect
	 *            the isShopCollect to set
	 */
	public void setIsShopCollect(int isShopCollect) {
		IsShopCollect = isShopCollect;
	}

	public int getOrderProperty() {
		return OrderProperty;
	}

	public void setOrderProperty(int orderProperty) {
		OrderProperty = orderProperty;
	}

	public String getUserTel() {
		return UserTel;
	}

	public void setUserTel(String userTel) {
		UserTel = userTel;
	}

	/**
	 * 最后状态订单详情时的验证码
	 */
	private String LastVerifyCode;

	/**
	 * @return the lastVerifyCode
	 */
	public String getLastVerifyCode() {
		// Never returns null; an unset code comes back as an empty string.
		return LastVerifyCode == null ? "" : LastVerifyCode;
	}

	/**
	 * @param lastVerifyCode
	 *            the lastVerifyCode to set
	 */
	public void setLastVerifyCode(String lastVerifyCode) {
		LastVerifyCode = lastVerifyCode;
	}

	/**
	 * 订单编号
	 */
	public String OrderSerial;

	/**
	 * 点餐名称
	 */
	public String OrderMenuName;

	/**
	 * 重新下单用的餐桌号
	 */
	public String OldTableID;

	/**
	 * 重新下单时候用的餐桌名
	 */
	public String TableName;

	/**
	 * 重新下单时候用的时间
	 */
	public String OldOrderTime;

	/**
	 * 用餐人数
	 */
	public int RepastNumber = -1;

	/**
	 * 订枱费合计
	 */
	public float TableFee;

	/**
	 * 本行是字符串，UI显示的时间
	 */
	public String OpenTimeStr;

	/**
	 * 点菜数据
	 */
	public DishJsonViewModel DishJsonModel;

	/**
	 * 单个菜品信息
	 *********/
	public List<DishViewModel> DishInfo = new ArrayList<DishViewModel>();

	/**
	 * 餐标
	 */
	public double MinimumCharge;

	/**
	 * 相关最低消费 0每桌消费, 1每人消费
	 */
	public int MinimumChargeType;

	/**
	 * 是否免餐标
	 */
	public int IsFreeMinimumCharge;

	/**
	 * 最小用餐人数
	 *********/
	private String MinPeopleNum;

	/**
	 * 最大用餐人数
	 *********/
	private String MaxPeopleNum;

	/**
	 * @return the getDishJsonModel
	 */
	public DishJsonViewModel getDishJsonModel() {
		return DishJsonModel;
	}

	/**
	 * @param getDishJsonModel
	 *            the getDishJsonModel to set
	 */
	public void setDishJsonModel(DishJsonViewModel getDishJsonModel) {
		this.DishJsonModel = getDishJsonModel;
	}

	/**
	 * @return the dishInfo
	 */
	public List<DishViewModel> getDishInfo() {
		// Returns the live list, so callers' changes apply to this object.
		return DishInfo;
	}

	/**
	 * @param DishInfo
	 *            the dishInfo to set
	 */
	public void setDishInfoList(List<DishViewModel> DishInfo) {
		// Replaces the list reference, so a list obtained earlier from getDishInfo no longer
		// reflects this object. A null argument is stored as is.
		this.DishInfo = DishInfo;
	}

	/**
	 * The no-arg constructor keeps the field defaults: RepastNumber -1 and an empty DishInfo list.
	 */
	public OrderedInfoViewModel() {

	}

	/**
	 * @return the orderSerial
	 **/

	public String getOrderSerial() {
		return OrderSerial;
	}

	/**
	 * @param orderSerial
	 *            the orderSerial to set
	 */
	public void setOrderSerial(String orderSerial) {
		OrderSerial = orderSerial;
	}

	/**
	 * 订单类型名称
	 **/

	public String getOrderMenuName() {
		return OrderMenuName;
	}

	/**
	 * @param orderMenuName
	 *            the orderMenuName to set
	 */
	public void setOrderMenuName(String orderMenuName) {
		OrderMenuName = orderMenuName;
	}

	/**
	 * 桌台
	 */

	public String getOldTableID() {
		return OldTableID;
	}

	/**
	 * @param oldTableID
	 *            the oldTableID to set
	 */
	public void setOldTableID(String oldTableID) {
		OldTableID = oldTableID;
	}

	/**
	 * 桌台描述
	 */
	public String getTableName() {
		return TableName;
	}

	/**
	 * @param tableName
	 *            the TableName to set
	 */
	public void setTableName(String tableName) {
		TableName = tableName;
	}

	/**
	 * 订单时间
	 **/

	public String getOldOrderTime() {
		return OldOrderTime;
	}

	/**
	 * @param oldOrderTime
	 *            the oldOrderTime to set
	 */
	public void setOldOrderTime(String oldOrderTime) {
		OldOrderTime = oldOrderTime;
	}

	/**
	 * 用餐人数
	 **/

	public int getRepastNumber() {
		// -1 until set, which tells "not given" apart from a real count of 0.
		return RepastNumber;
	}

	/**
	 * @param repastNumber
	 *            the repastNumber to set
	 */
	public void setRepastNumber(int repastNumber) {
		RepastNumber = repastNumber;
	}

	/**
	 * TableFee is a float while MinimumCharge is a double; convert before combining them.
	 */
	public float getTableFee() {
		return TableFee;
	}

	public void setTableFee(float tableFee) {
		TableFee = tableFee;
	}

	public String getOpenTimeStr() {
		return OpenTimeStr;
	}

	public void setOpenTimeStr(String openTimeStr) {
		OpenTimeStr = openTimeStr;
	}

	/**
	 * @return the minimumCharge
	 */
	public double getMinimumCharge() {
		return MinimumCharge;
	}

	/**
	 * @param minimumCharge
	 *            the minimumCharge to set
	 */
	public void setMinimumCharge(double minimumCharge) {
		MinimumCharge = minimumCharge;
	}

	/**
	 * @return the minimumChargeType
	 */
	public int getMinimumChargeType() {
		return MinimumChargeType;
	}

	/**
	 * @param minimumChargeType
	 *            the minimumChargeType to set
	 */
	public void setMinimumChargeType(int minimumChargeType) {
		MinimumChargeType = minimumChargeType;
	}

	/**
	 * @return the isFreeMinimumCharge
	 */
	public int getIsFreeMinimumCharge() {
		return IsFreeMinimumCharge;
	}

	/**
	 * @param isFreeMinimumCharge
	 *            the isFreeMinimumCharge to set
	 */
	public void setIsFreeMinimumCharge(int isFreeMinimumCharge) {
		IsFreeMinimumCharge = isFreeMinimumCharge;
	}

	/**
	 * @return the minPeopleNum
	 */
	public String getMinPeopleNum() {
		return MinPeopleNum;
	}

	/**
	 * @param minPeopleNum
	 *            the minPeopleNum to set
	 */
	public void setMinPeopleNum(String minPeopleNum) {
		// Stored as given. Unlike setMaxPeopleNum, no 人 suffix is removed here.
		MinPeopleNum = minPeopleNum;
	}

	/**
	 * @return the maxPeopleNum
	 */
	public String getMaxPeopleNum() {
		return MaxPeopleNum;
	}

	/**
	 * 去掉"人"及其后的文字后保存
	 * 
	 * @param maxPeopleNum
	 *            the maxPeopleNum to set
	 */
	public void setMaxPeopleNum(String maxPeopleNum) {
		// Keeps the text before the first 人, e.g. "10人以上" becomes "10" and "人" alone becomes "". A
		// null, empty or 人-free value is stored unchanged.
		if (!StringUtils.isEmpty(maxPeopleNum) && maxPeopleNum.contains("人")) {
			MaxPeopleNum = maxPeopleNum.substring(0, maxPeopleNum.indexOf("人"));
		} else {
			MaxPeopleNum = maxPeopleNum;
		}
	}
}
