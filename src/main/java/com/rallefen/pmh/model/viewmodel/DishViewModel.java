/*
 * Models one dish as shown on the menu and in the cart, extending DishBaseViewModel with portions,
 * cooking options, sale flags, images, promotion data and set-meal contents. Most int flags are
 * read through is... helpers that treat only 1 as true. Lookup methods combine this dish's
 * selected ids, taken from inherited getters such as getPortionsId and getCookingId, with lists
 * held here or passed in, such as the portion list or the shop's cooking configuration.
 * transferToShopSelectedDishRelationDataModel copies the selection into a
 * ShopSelectedDishRelationDataModel keyed by shop id, and getSelectPackageList hands the set-meal
 * selection to DishUtil.
 */
package com.rallefen.pmh.model.viewmodel;

import android.util.Pair;

import com.rallefen.pmh.model.datamodel.ShopSelectedDishRelationDataModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.IgnoreColumn;
import unnamed.StringUtils;
import unnamed.DishUtil;

/**
 * 菜品实体 <br>
 * 
 */
public class DishViewModel extends DishBaseViewModel {
	/**
	 * Holds the column name string for the OnlineOrderId field.
	 */
	public static final String Column_OnlineOrderId = "online_order_id";
	private static final long serialVersionUID = 5441452758539680915L;

	/**
	 * Replacement dishes for set-meal slots; a non-empty list makes isSelectPackageItem return
	 * true regardless of the items' must flags.
	 */
	private List<DishForPackgeViewModel> ReplaceSubDishList = new ArrayList<DishForPackgeViewModel>();
	
	/**
	 * Comma-separated cooking ids read by getCookingList(List); getDishCookingStr reads the
	 * inherited getCookingId() instead.
	 */
	private String DishCooking;// 加工方式ID
	private String DishCookingIds;// 加工方式ID
	public String OnlineOrderId;// 快餐订单IVD，数据库使用，代表不同的快餐订单

	
	public String DishTypeId;// 大分类id
	private String DishPortions;// 份量名称
	private String DishPortionsId;// 份量id 

	public String DishPropertyId;// 特殊属性id  
	public String DishPropertyName;// 特殊属性名称 

	private double AddPrice;// 添加进去的时候，代表添加价格
	private double DishPrice;// 当前份量价格（含打折价格,未含加工方式价格,含属性）

	public String Count; // 购物车中菜品总数量（包括特殊售价和非特殊售价的菜品实体，根据CategoryId去筛选）

	/**
	 * Like the other int flags below, only exactly 1 counts as true in the matching is... method,
	 * and any other value reads as false.
	 */
	public int IsSpecialPrice;// 是否特殊售价,如按斤售卖 （0:不是，1:是）
	public int IsRandomPrice;// 是否时价
	public int IsConfirmWeight;// 是否需要称重
	
	private int IsMust; //是否必须选择

	/** 是否是热点菜 */
	public boolean IsHotType;

	private int IsTemporary; // 是否临时菜
	public int IsSpecial; // 是否是赠送特殊价菜品
	private int IsSalesPromotion; // 是否特价， 0：不是，1：是
	public int IsPackage;// 是否套餐

	public int ShowType;// 童锁状态0:显示 1：隐藏 2：删除（暂时用不到）
	
	
	
	private String Image1;
    private String Image2;
    private String Image3;
    private String Image4;
    private String Image5;
    private String Image6;
    
    private PromotionViewModel PromotionDish; // 促销菜品信息
    
	@IgnoreColumn
	private int oldIndex;
	
	/**
	 * The sale count is kept as a String, not a number.
	 */
	private String dishSaleSum; // 菜品热度
	
	private String SpecialPriceDesc;	// 最近一次的特价菜描述
	
	public String getImage1() {
		return Image1;
	}

	public void setImage1(String image1) {
		Image1 = image1;
	}

	public String getImage2() {
		return Image2;
	}

	public void setImage2(String image2) {
		Image2 = image2;
	}

	public String getImage3() {
		return Image3;
	}

	public void setImage3(String image3) {
		Image3 = image3;
	}

	public String getImage4() {
		return Image4;
	}

	public void setImage4(String image4) {
		Image4 = image4;
	}

	public String getImage5() {
		return Image5;
	}

	public void setImage5(String image5) {
		Image5 = image5;
	}

	public String getImage6() {
		return Image6;
	}

	public void setImage6(String image6) {
		Image6 = image6;
	}

	public boolean isTemporary() {
		return IsTemporary == 1;
	}

	public void setIsTemporary(int isTemporary) {
		IsTemporary = isTemporary;
	}

	public int getIsSalesPromotion() {
		return IsSalesPromotion;
	}
	
	public boolean isSalesPromotion() {
		return IsSalesPromotion == 1;
	}
	
	public void setIsSalesPromotion(int isSalesPromotion) {
		IsSalesPromotion = isSalesPromotion;
	}
	
	public PromotionViewModel getPromotionDish() {
		return PromotionDish;
	}

	/**
	 * Writes the same PromotionDish field as setPromotionDish, so either setter replaces the
	 * value.
	 */
	public void setPromotionViewModel(PromotionViewModel promotionViewModel) {
		this.PromotionDish = promotionViewModel;
	}

	private String DishCookingDesc;// 加工方式描述
	private int CanReplace;		//是否可以替换菜品
	
	public String getDishCookingDesc() {
		return DishCookingDesc;
	}

	public void setDishCookingDesc(String dishCookingDesc) {
		DishCookingDesc = dishCookingDesc;
	}

	public String getSpecialPriceDesc() {
		return SpecialPriceDesc;
	}

	public void setSpecialPriceDesc(String specialPriceDesc) {
		SpecialPriceDesc = specialPriceDesc;
	}

	public String getDishCooking() {
		return DishCooking;
	}

	public void setDishCooking(String dishCooking) {
		this.DishCooking = dishCooking;
	}

	public String getCount() {
		return Count;
	}

	public void setCount(String count) {
		this.Count = count;
	}

	public String getDishPropertyId() {
		return DishPropertyId;
	}

	public void setDishPropertyId(String dishPropertyId) {
		DishPropertyId = dishPropertyId;
	}

	public String getDishPropertyName() {
		return DishPropertyName;
	}

	public void setDishPropertyName(String dishPropertyName) {
		DishPropertyName = dishPropertyName;
	}

	public String getDishPortions() {
		return DishPortions;
	}

	public void setDishPortions(String dishPortions) {
		DishPortions = dishPortions;
	}

	public double getDishPrice() {
		return DishPrice;
	}

	public void setDishPrice(double dishPrice) {
		DishPrice = dishPrice;
	}

	/**
	 * Boxes the primitive ShowType, so the result is never null.
	 */
	public Integer getShowType() {
		return ShowType;
	}

	public int getIndex() {
		return this.oldIndex;
	}
	
	public void setIndex(int oldIndex) {
		this.oldIndex=oldIndex;
	}
	
	/**
	 * Both this method and setShowType(Integer) write ShowType; a call with an int argument picks
	 * this one.
	 */
	public void setShowType(int showType) {
		ShowType = showType;
	}
	
	private List<PortionsViewModel> PortionsList = new ArrayList<PortionsViewModel>();// 份量列表

	public List<PortionsViewModel> getPortionsList() {
		return PortionsList;
	}

	public void setPortionsList(List<PortionsViewModel> portionsList) {
		PortionsList = portionsList;
	}

	/**
	 * 是否特殊售价（价格列表是否需要vice）
	 * 
	 * @return
	 */
	public boolean isSpecialPrice() {
		return IsSpecialPrice == 1;
	}

	
	@IgnoreColumn
	public int IsDisplayed;

	public boolean isDisplayed() {
		return IsDisplayed == 1;
	}
	
	public int getIsDisplayed() {
		return IsDisplayed;
	}

	public void setIsDisplayed(int isDisplayed) {
		IsDisplayed = isDisplayed;
	}

	/**
	 * 是否需要称重
	 * 
	 * @return
	 */
	public boolean isConfirmWeight() {
		return IsConfirmWeight == 1;
	}

	/**
	 * 是否时价
	 * 
	 * @return
	 */
	public boolean isRandomPrice() {
		return IsRandomPrice == 1;
	}

	/**
	 * 是否是套餐菜品
	 * 
	 * @return
	 */
	public boolean isPackage() {
		return IsPackage == 1;
	}

	/**
	 * 是否是必须选择的
	 */
	public boolean isMust(){
		return IsMust==1;
	}
	
	
	/**
	 * 是否有菜品有折扣
	 * 
	 * @return
	 */
	public boolean isDiscount() {
		// A value of exactly 100 from the inherited getDiscount() means no discount; any other
		// value, such as 90 or 0, makes this true.
		return getDiscount() != 100;
	}

	public boolean canReplace () {
		return CanReplace == 1;
	}
	
	@Override
	public Object clone() {
		// Returns the super.clone() result; if that throws CloneNotSupportedException, the
		// exception is swallowed and null is returned, so callers should check for null.
		Object o = null;
		try {
			o = super.clone();// Object 中的clone()识别出你要复制的是哪一个对象。
		} catch (CloneNotSupportedException e) {

		}
		return o;
	}

	/**
	 * The named image getters read fixed numbered slots: normal is Image6, show is Image4 and big
	 * is Image5.
	 */
	public String getDishNormalImage() {
		return Image6;
	}

	public String getDishShowImage() {
		return Image4;
	}

	public String getDishBigImage() {
		return Image5;
	}

	public String getDishTypeId() {
		return DishTypeId;
	}

	public boolean isHotType() {
		return IsHotType;
	}
	public void setIsHotType( boolean isHotType) {
		IsHotType = isHotType;
	}
	
	public void setDishTypeId(String dishTypeId) {
		DishTypeId = dishTypeId;
	}

	public int getIsSpecial() {
		return IsSpecial;
	}

	public void setIsSpecial(int isSpecial) {
		IsSpecial = isSpecial;
	}

	public int getIsPackage() {
		return IsPackage;
	}

	public void setIsPackage(int isPackage) {
		IsPackage = isPackage;
	}

	public int getIsSpecialPrice() {
		return IsSpecialPrice;
	}

	public void setIsSpecialPrice(int isSpecialPrice) {
		IsSpecialPrice = isSpecialPrice;
	}

	public int getIsConfirmWeight() {
		return IsConfirmWeight;
	}

	public void setIsConfirmWeight(int isConfirmWeight) {
		IsConfirmWeight = isConfirmWeight;
	}
	
	@IgnoreColumn
	public List<DishViewModel> PackageItemDishList=new ArrayList<DishViewModel>(); // 套餐内的菜品列表
	public List<DishViewModel> getPackageItemDishList() {
	    return PackageItemDishList;
    }
	
	
	
	public boolean isSelectPackageItem(){
		
		// With no set-meal items there is nothing to select, whatever the replacement list holds.
		if(PackageItemDishList == null || PackageItemDishList.isEmpty())
			return false;
		
		/*判断替换的时候是否有全部选中的标志*/
		if(ReplaceSubDishList != null && !ReplaceSubDishList.isEmpty()){
			return true;
		}
		
		// Otherwise a single must-select item is enough to report true, and with none the result
		// is false.
		for (DishViewModel dishViewModel : PackageItemDishList) {
			if (dishViewModel.isMust()) {
				return true;
			}
		}
		
		return false;
	}
	
	
	/**
	 * Replaces the list reference; passing null makes isSelectPackageItem return false.
	 */
	public void setPackageItemDishList(List<DishViewModel> packageItemDishList) {
    	PackageItemDishList = packageItemDishList;
    }

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}
	
	private int currentState;
	public int getCurrentState() {
		return currentState;
	}

	public void setCurrentState(int currentState) {
		this.currentState = currentState;
	}

	public String getOnlineOrderId() {
		return OnlineOrderId;
	}

	public void setOnlineOrderId(String onlineOrderId) {
		OnlineOrderId = onlineOrderId;
	}

	public int getIsRandomPrice() {
		return IsRandomPrice;
	}

	public void setIsRandomPrice(int isRandomPrice) {
		IsRandomPrice = isRandomPrice;
	}

	public double getAddPrice() {
		return AddPrice;
	}

	public void setAddPrice(double addPrice) {
		AddPrice = addPrice;
	}

	public int getIsMust() {
		return IsMust;
	}

	public void setIsMust(int isMust) {
		IsMust = isMust;
	}

	public int getCanReplace() {
		return CanReplace;
	}

	public void setCanReplace(int canReplace) {
		CanReplace = canReplace;
	}

	// 套餐中的可替换菜品
	public List<DishForPackgeViewModel> getReplaceSubDishList() {
		return ReplaceSubDishList;
	}

	public void setReplaceSubDishList(List<DishForPackgeViewModel> replaceSubDishList) {
		ReplaceSubDishList = replaceSubDishList;
	}

	public void setShowType(Integer showType) {
		
		ShowType = showType;
	}

	public void setPromotionDish(PromotionViewModel promotionDish) {
		PromotionDish = promotionDish;
	}

	private boolean isLoading;
	
	public boolean isLoading() {
		return isLoading;
	}

	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}

	public String getDishCookingIds() {
		return DishCookingIds;
	}

	public void setDishCookingIds(String dishCookingIds) {
		DishCookingIds = dishCookingIds;
	}

	public String getDishPortionsId() {
		return DishPortionsId;
	}

	public void setDishPortionsId(String dishPortionsId) {
		DishPortionsId = dishPortionsId;
	}

	public String getDishSaleSum() {
		return dishSaleSum;
	}

	public void setDishSaleSum(String dishSaleSum) {
		this.dishSaleSum = dishSaleSum;
	}

	public ShopSelectedDishRelationDataModel transferToShopSelectedDishRelationDataModel(
			String shopId) {
		// Builds a new relation record from this dish's current selection; the promotion detail id
		// is the entry that getSelectPromotionList() gives for the current portions id, and the
		// full promotion list and package list are passed along as their getters return them.
		ShopSelectedDishRelationDataModel obj = new ShopSelectedDishRelationDataModel();
		obj.setDishId(DishId);
		obj.setDishNum(DishNum);
		obj.setShopId(shopId);
		obj.setCookingId(getCookingId());
		obj.setPortionsId(getPortionsId());
		obj.setPromotionDetailId(getSelectPromotionList().get(getPortionsId()));
		obj.setSelectPromotionList(getSelectPromotionList());
		obj.setPackageDishList(getPackageDishList());
		return obj;
	}
	
	/**
	 * @Description: 获取已选份量(默认)
	 * @return
	 */
	public PortionsViewModel getSelectedPortionsModel() {
		// Same as passing false: the matched portion is returned only when DishNum is above zero,
		// otherwise the default or first portion.
		return getSelectedPortionsModel(false);
	}
	
	/**
	 * @Description: 获取可用的份量实体（注意：携带此标志：isAvailable）
	 * @return
	 */
	public PortionsViewModel getSelectedPortionsModel(boolean isAvailable) {
		// Returns the portion whose id equals getPortionsId() as soon as it is found, but only if
		// isAvailable is true or DishNum > 0. Otherwise it falls back to the last portion flagged
		// default, else the first portion, or null. For example, with portions [A default, B] and id B, DishNum 0 gives A
		// and DishNum 2 gives B.
		PortionsViewModel obj = null;
		PortionsViewModel def = null;
		for (int i = 0; i < this.getPortionsList().size(); i++) {
			PortionsViewModel portionsTemp = this.getPortionsList().get(i);
			// The isEmpty check stops a blank selected id from matching, so such a dish always
			// falls through to the default or first portion.
			if (!StringUtils.isEmpty(this.getPortionsId()) && portionsTemp.getPortionsId().equals(this.getPortionsId())) {
				obj = portionsTemp;
			}
			// Neither isAvailable nor DishNum changes inside the loop, so this returns on the
			// matching iteration or not at all; a match that is not returned is dropped, and only
			// def survives.
			if(obj != null && (isAvailable || DishNum>0)){
				return obj;
			}
			// The default search keeps running after a match is found but not returned, so a
			// default listed after the match is still seen.
			if (portionsTemp.isDefault()) {
				def = portionsTemp;
			}
		}
		// When no default exists, the first portion is returned. An empty list
		// always yields null.
		if (def != null) {
			obj = def;
		} else {
			obj = null;
			if (this.getPortionsList().size() > 0) {
				obj = this.getPortionsList().get(0);
			}
		}
		return obj;
	}

	/**
	 * 根据当前菜品的份量列表，获得是否存在特价份量
	 * @return true/存在
	 */
	public boolean hasPromotionPortions() {
		// Returns true as soon as any portion carries a non-empty promotion id string; a null or
		// empty portion list gives false.
		List<PortionsViewModel> list = this.getPortionsList();
		if (list == null || list.isEmpty())
			return false;
		
		for (PortionsViewModel portions : list) {
			if(!StringUtils.isEmpty(portions.getPromotionIds()))
				return true;
		}
		
		return false;
	}
	

	/**
	 * @Description: 根据份量id获取份量
	 * @return
	 */
	public PortionsViewModel getSelectedPortionsModel(String portionsId) {
		PortionsViewModel obj = null;
		for (int i = 0; i < this.getPortionsList().size(); i++) {
			PortionsViewModel portionsTemp = this.getPortionsList().get(i);
			// Compares each portion's own id with the argument, so a null argument never matches
			// and the result is null; with duplicate ids, the break keeps the first.
			if (portionsTemp.getPortionsId().equals(portionsId)) {
				obj = portionsTemp;
				break;
			}
		}
		return obj;
	}
	
	
	/**
	 * @Description: 获取当前选中的加工方式
	 * @return
	 */
	public String getDishCookingStr(List<CookingTypeModel> cookingList) {
		// Returns an empty string when there is no configuration or no selected id.
		String cookingStr = "";
		// 获取已选加工方式
		if (cookingList == null || cookingList.isEmpty() ) 
			return cookingStr;
		String cookingIds = this.getCookingId();
		if (StringUtils.isEmpty(cookingIds))
			return cookingStr;
		
		// Example: ids "3,7", where 3 is Steamed and 7 is Spicy, yield "Steamed  Spicy"; names
		// follow the order of the ids, each is followed by two spaces before the final trim, and
		// ids with no match are skipped.
		String[] cookingidArray = cookingIds.split(",");
		
		if (cookingidArray != null) {
			int count = 0;
			StringBuffer buffer = new StringBuffer();
			for (String cookingId : cookingidArray) {
				// 遍历已选菜品
				for (CookingTypeModel cookingTypeModel : cookingList) {
					// 遍历加工方式
					if (cookingTypeModel.getCookings() == null||
							cookingTypeModel.getCookings().isEmpty()) 
						continue;
					for (CookingViewModel cookingModel : cookingTypeModel.getCookings()) {
						// 遍历分类下所有加工方式
						if (cookingId.equals(cookingModel.getCookingId())) {
							buffer.append(cookingModel.getCookingName()).append("  ");
							count++;
							// The match counter is compared with the number of ids, so the search
							// ends as soon as that many names have been appended.
							if (count == cookingidArray.length)  // 所有加工方式查找完毕
								return buffer.toString().trim();
						}
					}
				}
			}
			// Reached when fewer matches than ids were found; it returns whatever names were
			// collected.
			cookingStr = buffer.toString().trim();
		}
		return cookingStr;
	}
	
	/**
	 * @Description: 获取当前选中的加工方式列表
	 * @return
	 */
	public List<CookingTypeModel> getCookingList(List<CookingTypeModel> cookingList) {
		// Builds fresh CookingTypeModel copies that hold only the selected cookings; the input
		// list and its types are only read.
		List<CookingTypeModel> newlist = new ArrayList<CookingTypeModel>();
		// 获取已选加工方式
		if (cookingList == null || cookingList.isEmpty() ) 
			return newlist;
		// Reads the ids from DishCooking, not from the inherited getCookingId() that
		// getDishCookingStr uses.
		String cookingIds = this.getDishCooking();
		if (StringUtils.isEmpty(cookingIds))
			return newlist;
		String[] cookingidArray = cookingIds.split(",");
		if (cookingidArray != null) {
			int count = 0;
			// Types keep the configuration order, and cookings within a type follow the order of
			// the selected ids. Example: ids "2,5", with 5 in type A and 2 in type B, give [A:{5},
			// B:{2}]; a type with no selected cooking is left out.
			for (CookingTypeModel cookingTypeModel : cookingList) {
				// 遍历分类
				List<CookingViewModel> cookings = cookingTypeModel.getCookings();
				if (cookings== null || cookings.isEmpty()) 
					continue;
				List<CookingViewModel> newcookings = new ArrayList<CookingViewModel>();
				out:for (String cookingId : cookingidArray) {
					// 遍历已选菜品
					for (CookingViewModel cookingModel : cookings) {
						// 遍历分类下所有加工方式
						if (cookingId.equals(cookingModel.getCookingId())) {
							newcookings.add(cookingModel);
							count++;
							// Leaving only the id loop still lets the current type be added below,
							// before the outer loop stops.
							if (count == cookingidArray.length)  // 所有加工方式查找完毕
								break out;
						}
					}
				}
				
				if(!newcookings.isEmpty()){
					// 遍历加工方式
					CookingTypeModel newCookingTypeModel = new CookingTypeModel();
					newCookingTypeModel.setCookingTypeId(cookingTypeModel.getCookingTypeId());
					newCookingTypeModel.setCookingTypeName(cookingTypeModel.getCookingTypeName());
					newCookingTypeModel.setCookings(newcookings);
					newlist.add(newCookingTypeModel);
				}
				
				if (count == cookingidArray.length)
					break;
			}
		}
		return newlist;
	}
	
	/**
	 * @Description: 获取套餐已选菜品及价格
	 */
	public Pair<List<DishViewModel>,Double[]> getSelectPackageList(){
		// Delegates to DishUtil.getPackageSelection with this dish, its inherited package dish
		// list and false, and returns the pair of dish list and Double array that the call builds.
		return DishUtil.getPackageSelection(this, getPackageDishList(), false);
	}
	
}
