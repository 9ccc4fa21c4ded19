/*
 * Helpers for a dish-ordering screen. They build the summary text and total for a selection, and
 * match selected, saved or ordered dishes back to the menu catalogue. They price dishes from
 * portions, promotions, cooking add-ons and set-meal substitutions, and lay out the menu list with
 * header slots for each type. Pricing runs calcTotalPrice, then calcDishPrice, then
 * calcCookingPrice and calcCookingPriceByIds, with findPromotionByDetail choosing a promotion.
 * fillPackageItems fills each package's item list, which the mandatory-item, replace-group,
 * selection and order-rebuild methods read, so it has to run before them. Some methods change the
 * caller's objects in place (counts, hot flags, dishJson.DishList), while others work on deep
 * clones made by ListUtil.deepCloneObject.
 */
package unnamed;

import android.util.Pair;

import com.rallefen.pmh.model.datamodel.ShopSelectedDishRelationDataModel;
import com.rallefen.pmh.model.viewmodel.CookingTypeModel;
import com.rallefen.pmh.model.viewmodel.CookingViewModel;
import com.rallefen.pmh.model.viewmodel.DishForPackgeViewModel;
import com.rallefen.pmh.model.viewmodel.DishJsonViewModel;
import com.rallefen.pmh.model.viewmodel.DishPackageReplaceViewModel;
import com.rallefen.pmh.model.viewmodel.DishPropertyModel;
import com.rallefen.pmh.model.viewmodel.DishTypeViewModel;
import com.rallefen.pmh.model.viewmodel.DishViewModel;
import com.rallefen.pmh.model.viewmodel.HotDishViewModel;
import com.rallefen.pmh.model.viewmodel.OrderDetailViewModel;
import com.rallefen.pmh.model.viewmodel.PackageDishInfoViewModel;
import com.rallefen.pmh.model.viewmodel.PackageDishViewModel;
import com.rallefen.pmh.model.viewmodel.PortionsViewModel;
import com.rallefen.pmh.model.viewmodel.PromotionTypeModel;
import com.rallefen.pmh.model.viewmodel.PromotionViewModel;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stateless static helpers with no fields, so each method works only on its arguments and on the
 * DAO and utility classes it calls.
 */
public class DishUtil {

	/*************** Dish Selection *************/
	/**
	 * 组装菜品选择的显示
	 * @param dishJson
	 * @param dishes
	 * @param properties
	 * @param cookingTypes
	 * @param isIgnoreProperty
	 */
	public static String[] buildDishSummary(DishJsonViewModel dishJson, List<DishViewModel> dishes, List<DishPropertyModel> properties, List<CookingTypeModel> cookingTypes, boolean isIgnoreProperty) {
		// Null or empty input still yields two empty strings, so callers can always read index 0
		// (summary) and index 1 (price).
		if (dishes == null || dishes.size() == 0)
			return new String[] { "", "" };
		// Keys are either the two literal labels "单品" and "套餐" or DishPropertyId values, depending
		// on the branch taken below.
		Map<String, Integer> propertyMap = new HashMap<String, Integer>();
		String[] retVal = new String[2];
		String summary = "";
		double totalPrice = 0.0;
		// "#0.##" keeps at most two decimals and drops trailing zeros, for example 12.50 becomes
		// "12.5" and 30.0 becomes "30".
		DecimalFormat df = new DecimalFormat("#0.##");
		// Fallback grouping, used when no property configuration exists or the caller asks to
		// ignore it: dishes are counted only as packages or singles.
		if (isIgnoreProperty
				|| properties == null
				|| properties.size() == 0) { // 如果没做过属性的配置,或者忽略属性
			int coombCount = 0;
			int singleCount = 0;
			for (DishViewModel dish : dishes) {
				if (dish.isPackage()) {
					Integer number = propertyMap.get("套餐");
					number = number == null ? 0 : number;
					propertyMap.put("套餐", number + 1);
				} else {
					Integer number = propertyMap.get("单品");
					number = number == null ? 0 : number;
					propertyMap.put("单品", number + 1);
				}
			}
			// Both branches compute the total the same way; the grouping changes only the text.
			totalPrice = calcTotalPrice(dishes, cookingTypes, dishJson);

			singleCount = propertyMap.get("单品") == null ? 0 : propertyMap
					.get("单品");
			coombCount = propertyMap.get("套餐") == null ? 0 : propertyMap
					.get("套餐");

			// With 3 single dishes and 1 package the summary is "3单品1套餐". A zero count is left out
			// entirely, so no "0单品" segment appears.
			if (singleCount != 0)
				summary += propertyMap.get("单品") + "单品";
			if (coombCount != 0)
				summary += propertyMap.get("套餐") + "套餐";
		} else {
			// The sort reorders the caller's properties list in place, and that order decides the
			// order of the segments in the summary text.
			Collections.sort(properties, Comparators.propertySortIndexDescComparator);
			for (DishViewModel dishModel : dishes) {
				// Counts line items per DishPropertyId, not DishNum. A dish whose property id
				// matches no configured property is counted here but never shows in the text.
				Integer number = propertyMap.get(dishModel.DishPropertyId);
				number = number == null ? 0 : number;
				propertyMap.put(dishModel.DishPropertyId, number + 1);
			}

			totalPrice = calcTotalPrice(dishes, cookingTypes, dishJson);
			// For counts {p1: 2, p2: 1} with p2 sorted first, the text is "1" + name(p2) + "2" +
			// name(p1).
			for (DishPropertyModel property : properties) {
				for (Map.Entry<String, Integer> entrySet : propertyMap.entrySet()) {
					String key = entrySet.getKey();
					Integer value = entrySet.getValue();
					if (key.equals(property.getDishPropertyId())
							&& value != null) {
						summary += value;
						summary += property.getDishPropertyName();
						break;
					}
				}
			}
		}

		retVal[0] = summary;
		// The price string gets a yen sign prefix; the number has already been trimmed by the
		// two-decimal pattern.
		retVal[1] = "¥" + StringUtils.formatNumber(df.format(totalPrice));
		return retVal;
	}

	/**
	 * 根据菜品ID,选择菜品
	 * @param dishes
	 * @param selectedDishs
	 * @param selectedId
	 */
	public static List<DishViewModel> selectDishesByIds(
			List<DishViewModel> dishes, List<DishViewModel> selectedDishs,
			List<String> selectedId) {
		// Returns catalogue objects, not copies, in the order of selectedId. Each one has its
		// DishNum overwritten from the first selected entry with the same DishId. Ids with no
		// catalogue match are dropped, and a repeated id returns the same object twice.
		List<DishViewModel> retList = new ArrayList<DishViewModel>();
		if (dishes == null || selectedId == null || selectedDishs == null)
			 return retList;
		 for (String id : selectedId) {
			 for (DishViewModel dish : dishes) {
				 // Null catalogue entries and non-matching ids are skipped until the catalogue
				 // dish for this id is found.
				 if (dish == null || !id.equals(dish.DishId))
					 continue;
				 for (DishViewModel selectedDish : selectedDishs) {
					 if (dish != null && selectedDish.DishId.equals(dish.DishId)) {
						 dish.DishNum = selectedDish.DishNum;
						 break;
					 }
				 }
				 // The dish is added even when no selected entry matched; in that case its DishNum
				 // keeps whatever value it already had.
				 retList.add(dish);
				 // Only the first catalogue dish carrying this id is used.
				 break;
			 }
		 }
		 return retList;
	}

	/**
	 * 计算菜品总价格
	 * @param dishes
	 * @param cookingTypes
	 * @param dishJson
	 */
	public static double calcTotalPrice(List<DishViewModel> dishes, List<CookingTypeModel> cookingTypes, DishJsonViewModel dishJson) {
		// The sum is per-unit price times DishNum, e.g. a unit price of 12.5 × 2 plus 8 × 1 gives
		// 33.0.
		double total = 0.0;
		if (dishes == null)
			return total;
		for (DishViewModel dishModel : dishes) {
			// Dishes whose weight still needs confirming add nothing to the total.
			if (dishModel.isConfirmWeight())
				continue;
			double dishPrice = calcDishPrice(dishJson, dishModel, cookingTypes);
			total += dishPrice * dishModel.getDishNum();
		}
		return total;
	}
	
	/**
	 * 获取是否有特价/优惠和特价菜品数。
	 * @param dishes
	 */
	public static Pair<Boolean, Integer> getPromotionFlags(List<DishViewModel> dishes) {
		// The first value reports whether any selected portion is on special price or discount, or
		// whether any dish with a promotion detail id is on promotion. The second value totals
		// DishNum over special-priced dishes that have no promotion detail id.
		Pair<Boolean, Integer> retVal = null;
		if (dishes == null || dishes.isEmpty()) {
			retVal = new Pair<Boolean, Integer>(false, 0);
			return retVal;
		}
		boolean isPromotion = false;
		int promotionDishCount = 0;
		for (DishViewModel dish : dishes) {
			// Dishes without a selected portion add nothing to either flag.
			PortionsViewModel portions = dish.getSelectedPortionsModel(true);
			if (portions == null) {
				continue;
			}
			if (portions.isSpecialPrice() || portions.isDiscount()) {
				isPromotion = true;
			}
			if (portions.isSpecialPrice() && StringUtils.isEmpty(dish.getPromotionDetailId())) {
				// The cast truncates the running sum after each addition; DishNum values 1.5 and
				// 1.5 give (int)1.5 = 1, then (int)2.5 = 2.
				promotionDishCount = (int) (promotionDishCount + dish.getDishNum());
			}
			if (portions.isPromotion() && !StringUtils.isEmpty(dish.getPromotionDetailId())) {
				isPromotion = true;
			}
		}
		retVal = new Pair<Boolean, Integer>(isPromotion, promotionDishCount);
		return retVal;
	}
	
	/**
	 * 保存当前选择的菜品
	 * @param shopId
	 * @param dishes
	 */
	public static void saveSelectedDishes(String shopId, List<DishViewModel> dishes)
	{
		// Storage is delegated to DishListDao and keyed by shopId; loadSelectedDishes reads the
		// same rows back.
		DishListDao.saveDishes(shopId, dishes);
	}
	
	/**
	 * 读取当前选择的菜品
	 * @param shopId
	 * @param dishes
	 */
	public static List<DishViewModel> loadSelectedDishes(String shopId, List<DishViewModel> dishes)
	{
		// Rebuilds a saved selection. For each stored row it finds the catalogue dish with the
		// same id and fills a deep clone with the stored count, cooking, portion and promotion
		// data, so the catalogue objects stay unchanged.
		List<DishViewModel> retList = new ArrayList<DishViewModel>();
		if (StringUtils.isEmpty(shopId) || dishes == null)
			return retList;
		
		List<ShopSelectedDishRelationDataModel> selectedDishes = DishListDao.queryDishes(shopId);
		if (selectedDishes == null || selectedDishes.isEmpty())
		{
			return retList;
		}
		for(ShopSelectedDishRelationDataModel dataModel : selectedDishes)
		{
			for (DishViewModel dishModel : dishes)
			{
				// A clone is made for every catalogue dish scanned, before the id comparison; a
				// failed clone (null) is simply skipped.
				DishViewModel copyDishModel=(DishViewModel)ListUtil.deepCloneObject(dishModel);
				if (copyDishModel != null && copyDishModel.DishId.equals(dataModel.getDishId()))
				{
					copyDishModel.DishNum = dataModel.getDishNum();
					copyDishModel.setCookingId(dataModel.getCookingId());
					copyDishModel.setPortionsId(dataModel.getPortionsId());
					copyDishModel.setSelectPromotionList(dataModel.getSelectPromotionList());
					copyDishModel.setPromotionDetailId(dataModel.getPromotionDetailId());
					// The selected portion gets the same cooking and count as the dish, so
					// portion-level pricing such as calcPortionPrice sees the stored values.
					PortionsViewModel selectedPortions = copyDishModel.getSelectedPortionsModel(true);
					if (selectedPortions != null) {
						selectedPortions.setCookingId(dataModel.getCookingId());
						selectedPortions.setDishNum(dataModel.getDishNum());
					}
					// Rows with a count of zero or less are not returned, but they still end the
					// search for this row at the break below.
					if (copyDishModel.DishNum > 0)
					{
						retList.add(copyDishModel);
					}
					// For packages, the stored sub-dish choices are appended to the clone's own
					// package list; this runs even when the clone was not added above.
					if (copyDishModel.isPackage())
					{
						List<PackageDishInfoViewModel> infoList = copyDishModel.getPackageDishList();
						infoList.addAll(dataModel.getPackageDishList());
					}
					// Only the first catalogue dish with the stored id is used for each row.
					break;
				}
			}
		}
		return retList;
	}
	
	/**
	 * 根据订单信息组装菜品数据
	 * @param models
	 * @param promotions
	 * @param orderDetail
	 */
	public static List<DishViewModel> buildOrderDishes(List<DishViewModel> models,
			List<PromotionTypeModel> promotions, OrderDetailViewModel orderDetail) {
		// Turns an existing order back into dish models. It indexes the order's package details by
		// PackageDishId and the catalogue by DishId, then rebuilds each order line through
		// buildOrderDish. Lines that cannot be rebuilt are dropped, and a null order or an order
		// without lines gives an empty list.
		List<DishViewModel> result = new ArrayList<DishViewModel>();
		if (orderDetail == null ) {
			return result;
		}
		
		List<DishViewModel> orderDishes = orderDetail.getOrderDishList();
		if (orderDishes == null || orderDishes.isEmpty()) {
			return result;
		}
		
		List<PackageDishViewModel> packageDishs = orderDetail.getPackageDishList();
		// When ids repeat, a later entry overwrites an earlier one in this map and in the
		// catalogue map below.
		Map<String,PackageDishViewModel> packageDishsMap =  new HashMap<String,PackageDishViewModel>();
		if (packageDishs != null && !packageDishs.isEmpty() ) {			
			for (PackageDishViewModel packageDish : packageDishs) {
				if (packageDish == null || StringUtils.isEmpty(packageDish.getPackageDishId())) {
					continue;
				}
				packageDishsMap.put(packageDish.getPackageDishId(), packageDish);
			}
		}
		
		Map<String,DishViewModel> dishsMap = new HashMap<String,DishViewModel>();
		if (models != null && !models.isEmpty()) {			
			for (DishViewModel model : models) {
				if (model == null || StringUtils.isEmpty(model.getDishId())) {
					continue;
				}
				dishsMap.put(model.getDishId(), model);
			}
		}
		
		for (DishViewModel dish : orderDishes) {
			if (dish == null) {
				continue;
			}
			DishViewModel selectDish = dishsMap.get(dish.getDishId());
			DishViewModel orderDish = buildOrderDish(selectDish, dish, packageDishsMap, promotions);
			if (orderDish == null) {
				continue;
			}
			result.add(orderDish);
		}
		
		return result;
	}
	
	
	
	/**
	 * Returns a deep clone of the catalogue dish carrying the order line's portion, count, cooking
	 * and package choices. It returns null, so the caller drops the line, when the catalogue dish
	 * or order line is missing, cloning fails, the dish is temporary, the order's portion id is
	 * empty or unknown to the dish, or a package has no item list.
	 */
	private static DishViewModel buildOrderDish(DishViewModel dish, DishViewModel orderDish, 
			Map<String,PackageDishViewModel> packageDishMap, List<PromotionTypeModel> promotions) {
		DishViewModel result = null;
		if (dish == null || orderDish == null) {
			return result;
		}
		
		result = (DishViewModel) ListUtil.deepCloneObject(dish);
		if ( result == null) {			
			return null;
		}
		// Temporary dishes are never rebuilt from an order.
		if (result.isTemporary()) {
			return null;
		}
		
		//规格
		String portionsId = orderDish.getDishPortionsId();
		if (StringUtils.isEmpty(portionsId) || result.getSelectedPortionsModel(portionsId) == null) {
			return null;
		}
		
		List<PortionsViewModel> portionsList = result.getPortionsList();
		// The portion's own count and cooking are copied only when the dish has more than one
		// portion; with a single portion only the dish-level fields below are set.
		if (portionsList != null && portionsList.size() > 1) {
			for (int i = 0, j = portionsList.size(); i < j; i++) {
				PortionsViewModel p = portionsList.get(i);
				if (p != null && portionsId.equals(p.getPortionsId())) {
					p.setDishNum(orderDish.getDishNum());
					p.setCookingId(orderDish.getCookingId());
					break;
				}
			}
		}
		
		//数量
		result.setDishNum(orderDish.getDishNum());
		//做法
		String comboCookingIds = orderDish.getDishCookingIds();
		// Keeps only those order cooking ids that appear in the dish's configured cooking string;
		// see filterCookingIds.
		filterCookingIds(result, comboCookingIds);
		result.setPortionsId(portionsId);
		
		// For packages, a fresh list of sub-dish infos is built from the order's stored choices,
		// checked against the clone's current package items.
		if (orderDish.isPackage() && packageDishMap != null) {
			PackageDishViewModel packageDish = packageDishMap.get(orderDish.getDishId());
			List<DishViewModel> dishList = result.getPackageItemDishList();
			if (dishList == null || dishList.isEmpty()) {
				return null;
			}
			// The order's stored sub-dish choices for this package; null when the order carries no
			// package detail for it.
			List<DishForPackgeViewModel> packageForDishCloneList = packageDish == null ? null : packageDish.getPackageDishs();
			List<PackageDishInfoViewModel> packageDishInfoList = new ArrayList<PackageDishInfoViewModel>();
			
			// Passing true includes mandatory items that can be replaced, so every mandatory item
			// counts here.
			List<DishViewModel> packageSelectList = DishUtil.getMandatoryItemsFiltered(result, true);
			// With no stored choices, the package is rebuilt from its mandatory items alone, each
			// keeping its portions.
			if (packageForDishCloneList == null || packageForDishCloneList.isEmpty()) {
				//只有必选
				if (packageSelectList != null && !packageSelectList.isEmpty()) {
					for(DishViewModel dishM : packageSelectList) {
						if (dishM == null) {
							continue;
						}
						PackageDishInfoViewModel p = new PackageDishInfoViewModel();
						p.setSubDishId(dishM.getDishId());
						p.setSubDishPortions(dishM.getDishPortions());
						packageDishInfoList.add(p);
					}
				}
			} else {
				// A stored choice is kept only if its sub-dish is still in the package and, when
				// it names a replacement, that replacement is still allowed for that item.
				for(DishForPackgeViewModel packageDishClone : packageForDishCloneList) {
					if (packageDishClone == null) {
						continue;
					}
					String subDishId = packageDishClone.getDishId();
					if (StringUtils.isEmpty(subDishId)) {
						continue;
					}
					String replaceDishId = packageDishClone.getReplacedDishId();
					if (StringUtils.isEmpty(replaceDishId)) {
						//未替换的
						if (isPackageDishAvailable(subDishId, null, dishList)) {
							PackageDishInfoViewModel p = new PackageDishInfoViewModel();
							p.setSubDishId(subDishId);
							packageDishInfoList.add(p);
						}
						continue;
					}
					if (isPackageDishAvailable(subDishId, replaceDishId, dishList)) {
						PackageDishInfoViewModel p = new PackageDishInfoViewModel();
						p.setSubDishId(subDishId);
						p.setReplaceDishId(replaceDishId);
						packageDishInfoList.add(p);
					}
				}
				// Mandatory items absent from the stored choices are appended after them, so the
				// rebuilt package still contains its mandatory items.
				if (packageSelectList != null && !packageSelectList.isEmpty()) {
					// 补上尚未加入的必选菜式
					for (DishViewModel dishy : packageSelectList) {
						if (dishy == null) {
							continue;
						}
						if (!containsSubDish(dishy.getDishId(), packageDishInfoList)) {
							PackageDishInfoViewModel p = new PackageDishInfoViewModel();
							p.setSubDishId(dishy.getDishId());
							p.setSubDishPortions(dishy.getDishPortions());
							packageDishInfoList.add(p);
						}
					}
				}
			}
			// If nothing qualified, the clone keeps whatever package list it already had.
			if (!packageDishInfoList.isEmpty()) {
				result.setPackageDishList(packageDishInfoList);
			}
		}

		return result;
	}
	
	/**
	 * Builds a comma-terminated list of the matching ids. Order "3,7" against dish cooking "1,3,5"
	 * gives "3,". The trailing comma does no harm in calcCookingPrice, because String.split drops
	 * trailing empty strings.
	 */
	private static void filterCookingIds(DishViewModel dish, String comboCookingIds) {
		if (StringUtils.isEmpty(comboCookingIds) 
				|| dish == null || StringUtils.isEmpty(dish.getDishCooking())) {
			return;
		} 
		String dishCookingIds = dish.getDishCooking();
		String[] ids = comboCookingIds.split(",");
		String selectedCookings = "";
		for (String id : ids) {
			if (dishCookingIds.contains(id)) {
				selectedCookings += id;
				selectedCookings += ",";
			}
		}
		// When nothing matches, the dish keeps its existing cooking id.
		if (!StringUtils.isEmpty(selectedCookings)) {
			dish.setCookingId(selectedCookings);
		}
	}
	
	/**
	 * Returns true when subDishId is an item of the package and either no replacement is named or
	 * the replacement is in that item's replace list. Only the first item with that id is checked.
	 */
	private static boolean isPackageDishAvailable(String subDishId, String replaceDishId, List<DishViewModel> dishList) {
		if (dishList == null || dishList.isEmpty() || StringUtils.isEmpty(subDishId)) {
			return false;
		}
		DishViewModel listDish = null;
		for(DishViewModel dishModel : dishList) {
			if (dishModel == null) {
				continue;
			}
			if (subDishId.equals(dishModel.getDishId())) {
				listDish =  dishModel;
				break;
			}
		}
		if (listDish == null) {
			return false;
		}
		if (StringUtils.isEmpty(replaceDishId)) {
			return true;
		}
		List<DishForPackgeViewModel> replaceDishs = listDish.getReplaceSubDishList();
		if (replaceDishs == null || replaceDishs.isEmpty()) {
			return false;
		}
		for(DishForPackgeViewModel replace : replaceDishs) {
			if (replaceDishId.equals(replace.getDishId())) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Linear search of the info list by sub-dish id; null or empty input counts as not found.
	 */
	private static boolean containsSubDish(String subDishId, List<PackageDishInfoViewModel> items) {
		if (items == null || items.isEmpty() || StringUtils.isEmpty(subDishId)) {
			return false;
		}
		for(PackageDishInfoViewModel item : items) {
			if (item == null) {
				continue;
			}
			if (subDishId.equals(item.getSubDishId())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 获取指定菜式类别下的菜式列表。
	 * @param dishType
	 * @param dishJson
	 */
	public static List<DishViewModel> getDishesOfType(DishTypeViewModel dishType, DishJsonViewModel dishJson) {
		// The special type id "HOT_DISH_TYPE_ID_FLAG" returns the non-null entries of the hot-dish
		// list. Any other id returns the displayed dishes of that type from the main dish list.
		// dishJson must be non-null whenever dishType is.
		List<DishViewModel> retVal = new ArrayList<DishViewModel>();

		if (dishType == null) {
			return retVal;
		}
		String dishTypeId = dishType.DishTypeId;
		if ("HOT_DISH_TYPE_ID_FLAG".equals(dishTypeId)) {
			List<DishViewModel> hotDishList = dishJson.getHotDishModelList();
			if (hotDishList == null) {
				return retVal;
			}
			int count = hotDishList.size();
			for (int i = 0; i < count; ++i) {
				DishViewModel dish = hotDishList.get(i);
				if (dish != null && "HOT_DISH_TYPE_ID_FLAG".equals(dishTypeId)) { // 热销菜品类别
					retVal.add(dish);
				}
			}
		} else {
			List<DishViewModel> dishList = dishJson.getDishList();
			if (dishList == null) {
				return retVal;
			}
			int count = dishList.size();
			for (int i = 0; i < count; ++i) {
				DishViewModel dish = dishList.get(i);
				// Hidden dishes (isDisplayed false) are excluded here, while the hot-dish branch
				// above does not filter on display.
				if (dish != null && !StringUtils.isEmpty(dish.getDishTypeId()) && dish.getDishTypeId().equals(dishTypeId)
						&& dish.isDisplayed()) { // 当前菜品类别
					retVal.add(dish);
				}
			}
		}
		return retVal;
 	}
	
	
	/**
	 * 填充套餐内的子菜式
	 * @param dishList
	 * @param packageDishList
	 */
	public static void fillPackageItems(List<DishViewModel> dishList,
			List<PackageDishViewModel> packageDishList) {
		// Attaches to each package dish a list of clones of its sub-dishes. Each clone carries the
		// package-specific count, must flag, add price, replace flag and portions, and each
		// replacement entry gets its name from the catalogue.
		if (packageDishList == null || packageDishList.isEmpty()) {
			return;
		}
		// Fewer than two dishes returns at once.
		if (dishList == null || dishList.isEmpty() || dishList.size() == 1) {
			return;
		}
		
		// Catalogue index by id; with duplicate ids the later dish wins.
		Map<String,DishViewModel> map = new HashMap<String,DishViewModel>();
		for (DishViewModel dish : dishList) {
			if (dish == null) {
				continue;
			}
			map.put(dish.getDishId(), dish);
		}
		
		for (PackageDishViewModel packageDish : packageDishList) {
			String packageDishId = packageDish.PackageDishId;
			if (StringUtils.isEmpty(packageDishId)) {
				continue; 
			}
			DishViewModel packageDishItem = map.get(packageDishId);
			if (packageDishItem ==null) {
				continue;
			}
			// As soon as a package already has items, the method returns. Repeated calls therefore
			// do not append the same items twice, and the packages after it in the list are not
			// visited.
			if (packageDishItem.getPackageItemDishList() != null 
					&& !packageDishItem.getPackageItemDishList().isEmpty()) {
				return;
			}
			// One counter per package numbers the sub-dishes and their replacements together,
			// starting at 1. Item A gets 1, its replacements R1 and R2 get 2 and 3, and the next
			// item gets 4.
			int _id = 0;
			for (DishForPackgeViewModel packageMaterial : packageDish.PackageDishs) {
				if (packageMaterial == null) {
					continue;
				}
				DishViewModel dish = map.get(packageMaterial.getDishId());
				if (dish == null) {
					continue;
				}
				// A clone is used because the same catalogue dish can sit in several packages with
				// different counts and flags.
				DishViewModel copyDish = (DishViewModel) ListUtil.deepCloneObject(dish);
				if ( copyDish == null) {
					continue;
				}
				copyDish.set_id(++_id);
				
				copyDish.setDishNum(packageMaterial.getDishNum());
				copyDish.setIsMust(packageMaterial.getIsMust());//是否必选
				copyDish.setAddPrice(packageMaterial.getAddPrice());
				copyDish.setCanReplace(packageMaterial.getCanReplace());
				copyDish.setDishPortions(packageMaterial.getDishPortions());
				
				List<DishForPackgeViewModel> replaceDishList = packageMaterial.getReplaceSubDishList();
				
				if (replaceDishList != null && !replaceDishList.isEmpty()) {
					for (DishForPackgeViewModel replaceDishForPackage : replaceDishList) {
						if (replaceDishForPackage == null) {
							continue;
						}
						DishViewModel _dishtemp = map.get(replaceDishForPackage.getDishId());
						if (_dishtemp == null) {
							continue;
						}
						// Replacement entries belong to the package detail and are changed in
						// place; the clone is then given that same list.
						replaceDishForPackage.setDishName(_dishtemp.getDishName());
						replaceDishForPackage.set_id(++_id);
					}
					copyDish.setReplaceSubDishList(replaceDishList);
				}
					
				if (packageDishItem.getPackageItemDishList() == null) {
					packageDishItem.setPackageItemDishList(new ArrayList<DishViewModel>());
				}
				packageDishItem.getPackageItemDishList().add(copyDish);
			}
		}
	}
	
	// 分组后的组名及其开始位置。
	public static List<Integer> getTypeStartIndexes(DishJsonViewModel dishJson) {
		// Returns the display position of each type header. A type with showType 2 shows two
		// dishes per row, so its rows number ceil(n/2). For type A with 3 dishes at showType 2 and
		// type B with 4 dishes at another show type, the headers are at 0 and 0 + 2 + 1 = 3, and
		// the next start is 3 + 4 + 1 = 8.
		List<Integer> typeStarts = new ArrayList<Integer>();

		if (dishJson == null) {
			return typeStarts;
		}

		List<DishViewModel> retList = new ArrayList<DishViewModel>();
		int startIndex = 0;
		// 新的显示类别
		List<DishTypeViewModel> dishTypeModelList = dishJson.DishTypeList;
		//填充套餐内容
		fillPackageItems(dishJson.DishList, dishJson.PackageDishList);
		// DishTypeList must not be null.
		for (int i = 0; i < dishTypeModelList.size(); i++) {
			DishTypeViewModel dishTypeModel = dishTypeModelList.get(i);
			List<DishViewModel> tmpDishList = getDishesOfType(
					dishTypeModel, dishJson);
			if (tmpDishList.size() > 0) { // 当前菜式类别有菜可被显示。
				typeStarts.add(startIndex); // 记录类别位置。
				// The null entry reserves the header slot. getDishesOfType and fillPackageItems
				// skip nulls, so a later call still works on the rebuilt list.
				retList.add(null); // 用于类别显示，填充位。
				retList.addAll(tmpDishList); // 填充显示菜式。
				startIndex += (dishTypeModel.getShowType() == 2) ? (tmpDishList
						.size() / 2 + tmpDishList.size() % 2)
						: tmpDishList.size();
				startIndex += 1; // 跳过类别的填充位。
			}
		}

		// When no type has any dish to show, DishList is left as it was.
		if (retList != null && retList.size() > 0) {
			// 替换djson里原有的dishlist 为 填充处理后的 dishlist
			dishJson.DishList = retList;
		}

		return typeStarts;
	}
	
	/**
	 * 把已选内容设置到菜品列表里
	 * @param AllDishes 当前菜式清单
	 * @param selectedDishes 当前选中菜式清单
	 * @return 修改数量后的菜品列表
	 */
	public static List<DishViewModel> applyDishCounts(List<DishViewModel> AllDishes, List<DishViewModel> selectedDishes) {
		// Copies Count, not DishNum, from each selected dish onto the first catalogue dish with
		// the same DishId. It returns those catalogue objects in selection order. Catalogue
		// entries need a non-null DishId.
		List<DishViewModel> retDishes = new ArrayList<DishViewModel>();
		
		if (AllDishes == null || selectedDishes == null) {
			return retDishes;
		}
		
		for (DishViewModel sd : selectedDishes) {
			for (DishViewModel ad : AllDishes) {
				if (ad == null) continue;
				if (ad.DishId.equals(sd.DishId)) {
					ad.Count = sd.Count;
					retDishes.add(ad);
					break;
				}
			}
		}
		
		return retDishes;
	}
	
	public static List<DishViewModel> getHotDishes
		(List<DishViewModel> allDishes, List<HotDishViewModel> hotdishes) {
		// Both inputs must be non-empty, otherwise the result is empty and no dish is marked.
		List<DishViewModel> retDishes = new ArrayList<DishViewModel>();
		//更新allDishes中热销的被选项
		if (allDishes == null || allDishes.isEmpty()) {
			return retDishes;
		}
		
		if (hotdishes == null || hotdishes.isEmpty()) {
			return retDishes;
		}
		
		// The first displayed dish with this id is marked hot and gets the sale count; the menu's
		// list holds the hot dishes twice (their hot section and their own type), each is listed
		// once. The result follows hotdishes order.
		for (HotDishViewModel hm : hotdishes) {
			if (hm == null) continue;
			String dishId = hm.getDishId();
			if (StringUtils.isEmpty(dishId)) continue;
			for (DishViewModel dm : allDishes) {
				if (dm == null) {
					continue;
				}
				if (dishId.equals(dm.getDishId()) && dm.isDisplayed()) {
					// The hot record's DishNum is stored as the dish's sale count.
					dm.setDishSaleSum(hm.getDishNum());
					dm.setIsHotType(true);
					retDishes.add(dm);
					break;
				}
			}
		}
		
		return retDishes;
	}
	
	/**
	 * 计算菜品中每一份的价钱
	 * @param dishJson
	 * @param dish
	 * @param cookingTypes
	 */
	public static double calcDishPrice(DishJsonViewModel dishJson, DishViewModel dish, List<CookingTypeModel> cookingTypes) {
		// Per-unit price. For a package it is the first price from the dish's package selection.
		// For other dishes it is the selected portion's price plus the cooking price, and a dish
		// without a selected portion is priced at 0.
		double result = 0.0;
		if (dish.isPackage()) {
			Pair<List<DishViewModel>, Double[]> selectPackages = dish.getSelectPackageList();
			result += selectPackages.second[0];//这是含优惠状况的套餐计价
		} else {
			PortionsViewModel chosenPortions = dish.getSelectedPortionsModel();
			if (chosenPortions != null) {
				String portionsId = chosenPortions.getPortionsId();
				// The dish's promotion choices map a portion id to a promotion detail id; the
				// portion's own promotion ids limit which promotions are searched.
				String promotionDetailId = dish.getSelectPromotionList().get(portionsId);
				String promotionIds = chosenPortions.getPromotionIds();
				PromotionTypeModel promotionType = findPromotionByDetail(dishJson, promotionDetailId, promotionIds);
				// With DishNum at 0 the promotion and the cooking price are ignored. For a current
				// price of 20 and cooking worth 3, the unit price is 20 with DishNum 0 and 23 with
				// DishNum 2; calcTotalPrice then gives 46.
				if (promotionType != null && dish.DishNum > 0) {
					double portionPrice = chosenPortions.getDishPrice();
					// The promotion's price is added to the portion's base price (getDishPrice),
					// not to its current price.
					result += promotionType.getPromotionPrice() + portionPrice;
				} else {
					result += chosenPortions.getCurrentDishPrice();
				}
				if (dish.DishNum > 0) {
					//buffet计价
					result += calcCookingPrice(dish.getCookingId(), cookingTypes, 
							dishJson.isCookingDiscount(), chosenPortions.getDiscount(), !StringUtils.isEmpty(dish.getPromotionDetailId()));
				}
			}
		}

		return result; 
	}
	
	/**
	 * 取某菜式已选buffet总价。
	 * @param cookingIds
	 * @param cookingTypes
	 */
	public static double calcCookingPrice(String cookingIds, List<CookingTypeModel> cookingTypes, boolean isCookingDiscount, int discount, boolean forPromotion) {
		// "1,3," becomes ["1", "3"]; a null or empty string passes null on, which prices to 0.
		List<String> ids= null;
		if (!StringUtils.isEmpty(cookingIds)) {
			String temps[] = cookingIds.split(",");
			if (temps != null) {
				ids = Arrays.asList(temps);
			}
		}
		return calcCookingPriceByIds(ids, cookingTypes, isCookingDiscount, discount, forPromotion);
	}
	
	/**
	 * 取某菜式已选buffet总价。
	 * @param cookingIds
	 * @param cookingTypes
	 */
	public static double calcCookingPriceByIds(List<String> cookingIds, List<CookingTypeModel> cookingTypes,
			boolean isCookingDiscount, int discount, boolean forPromotion) {
		// Sums the price of each cooking, in any type, whose id is in the list. Discount is a
		// percentage and is applied only when cooking discount is enabled. forPromotion forces 100
		// so promoted dishes pay full cooking price.
		double result = 0.0;
		if (cookingTypes == null || cookingTypes.isEmpty() ||cookingIds == null || cookingIds.isEmpty()) {
			return result;
		}
		if (forPromotion) {
			discount = 100;
		}
		// Locale.US fixes '.' as the decimal separator, so Double.valueOf can parse the formatted
		// text in any device locale.
		DecimalFormat df = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
		double cookingTotal = 0.0;
		for (CookingTypeModel type : cookingTypes) {
			List<CookingViewModel> cookings = type.getCookings();
			if (cookings == null) {
				continue;
			}
			for (CookingViewModel cooking : cookings) {
				// Prices 2.5 and 1.99 at discount 85 give 2.125 + 1.6915 = 3.8165, formatted
				// "3.82" and returned as 3.82. A cooking listed under several types is counted
				// once per listing.
				if (cookingIds.contains(cooking.getCookingId())) {
					cookingTotal += isCookingDiscount ? cooking.getCookingPrice() * discount / 100.0 
							: cooking.getCookingPrice();
				}
			}
		}
		
		return Double.valueOf(df.format(cookingTotal)).doubleValue();
	}
	
	public static PromotionViewModel findPromotionDish(List<PromotionTypeModel> promotions, String promotionDetailId) {
		// Returns the first promotion dish entry whose detail id matches, ignoring case, or null.
		PromotionViewModel promotionDish = null;
		if (StringUtils.isEmpty(promotionDetailId) || promotions == null || promotions.isEmpty()) {
			return promotionDish;
		}
		for (PromotionTypeModel promo : promotions) {
			List<PromotionViewModel> promotionDishList = promo.getPromotionDishs();
			if (promotionDishList == null) {
				break;
			}
			for(PromotionViewModel pDish : promotionDishList) {
				if (StringUtils.isEmpty(pDish.getPromotionDetailId())) {
					continue;
				}
				if (promotionDetailId.equalsIgnoreCase(pDish.getPromotionDetailId())) {
					return pDish;
				}
			}
		}	
		
		return promotionDish;

	}
	
	/**
	 * 取出ID包含在promotionIds中的活动
	 * @param dishJson
	 * @param promotionIds
	 */
	public static List<PromotionTypeModel> getPromotionsByIds(DishJsonViewModel dishJson, String promotionIds) {
		// Membership is tested with String.contains on the raw id string, e.g. "5,8" selects the
		// promotions with ids "5" and "8". The promotion list from dishJson must be non-null.
		List<PromotionTypeModel> result = new ArrayList<PromotionTypeModel>();
		if (dishJson == null || StringUtils.isEmpty(promotionIds)) {
			return result;
		}
		List<PromotionTypeModel> allPromos = dishJson.getPromotionList();
		for (PromotionTypeModel promo : allPromos) {
			if (promotionIds.contains(promo.getPromotionId())) {
				result.add(promo);
			}
		}
		return result;
	}
	
	
	/**
	 * 我选择的特价所在的活动
	 * @param dishJson
	 * @param promotionDetailId
	 * @param promotionIds
	 */
	public static PromotionTypeModel findPromotionByDetail(DishJsonViewModel dishJson, String promotionDetailId, String promotionIds) {
		// Narrows the promotions to those named in promotionIds, then returns the promotion, not
		// the dish entry, whose dish list holds the detail id. Returns null when nothing matches
		// or the detail id is empty.
		PromotionTypeModel promotionType = null;
		
		List<PromotionTypeModel> promotions = getPromotionsByIds(dishJson, promotionIds);
		if (StringUtils.isEmpty(promotionDetailId)) {
			return promotionType;
		}
		for (PromotionTypeModel promo : promotions) {
			List<PromotionViewModel> promotionDishList = promo.getPromotionDishs();
			if (promotionDishList == null) {
				break;
			}
			for(PromotionViewModel pDish : promotionDishList) {
				if (StringUtils.isEmpty(pDish.getPromotionDetailId())) {
					continue;
				}
				if (pDish.getPromotionDetailId().equalsIgnoreCase(promotionDetailId)) {
					return promo;
				}
			}
		}
		
		return promotionType;
	}
	
	/**
	 * 获取指定套餐中的必选项，出去可替换项。
	 * @param dish
	 */
	public static List<DishViewModel> getMandatoryItems(DishViewModel dish) {
		// Mandatory items that can be replaced are left out.
		return getMandatoryItemsFiltered(dish, false);
	}
	
	/**
	 * 获取指定套餐中的必选项，可过滤选取可替换项。
	 * @param dish
	 * @param includeReplaceable
	 */
	public static List<DishViewModel> getMandatoryItemsFiltered(DishViewModel dish, boolean includeReplaceable) {
		// Keeps package items in their original order: those that are mandatory and not
		// replaceable, plus mandatory replaceable ones when includeReplaceable is true. Optional
		// items are never returned.
		List<DishViewModel> retList = new ArrayList<DishViewModel>();
		if (dish == null || dish.getPackageItemDishList() == null || dish.getPackageItemDishList().isEmpty()) {
			return retList;
		}
		
		List<DishViewModel> packageDishList = dish.getPackageItemDishList();		
		for (DishViewModel dishModel : packageDishList) {
			if (dishModel == null) {
				continue;
			}
			if (dishModel.isMust() && !dishModel.canReplace()) {//必选不可替换的
				retList.add(dishModel);
			} else if (dishModel.isMust() && dishModel.canReplace() && includeReplaceable) {//必选可替换的
				retList.add(dishModel);
			}
		}
		
		return retList;
	}
	
	/**
	 * 将大类菜式对象转换为子菜式对象。
	 * @param dish
	 */
	private static DishForPackgeViewModel toPackageDish(DishViewModel dish) {
		// Null input gives an empty object; _id and the replace list are not copied.
		DishForPackgeViewModel result = new DishForPackgeViewModel();
		if (dish != null) {
			result.setDishName(dish.getDishName());
			result.setDishId(dish.getDishId());
			result.setDishNum(dish.getDishNum());
			result.setAddPrice(dish.getAddPrice());
			result.setIsMust(dish.getIsMust());
			result.setCanReplace(dish.getCanReplace());
			result.setDishPortions(dish.getDishPortions());
		}
		return result;
	}
	
	/**
	 * The reverse mapping, which does copy _id but not a replace list; null input gives an empty
	 * dish.
	 */
	private static DishViewModel toDish(DishForPackgeViewModel packageDish) {
		DishViewModel result = new DishViewModel();
		if (packageDish != null) {
			result.set_id(packageDish.get_id());
			result.setDishName(packageDish.getDishName());
			result.setDishPortions(packageDish.getDishPortions());
			result.setDishId(packageDish.getDishId());
			result.setDishNum(packageDish.getDishNum());
			result.setAddPrice(packageDish.getAddPrice());
			result.setIsMust(packageDish.getIsMust());
			result.setCanReplace(packageDish.getCanReplace());
		}
		return result;
	}
	
	public static List<DishPackageReplaceViewModel> getPackageReplaceGroups(DishViewModel dish) {
		// Groups the package items for the replacement picker. Each mandatory replaceable item
		// gets its own state-0 group of itself plus its replacements. Each optional replaceable
		// item gets a state-1 group. All optional fixed items and their replacements share one
		// state-2 group. Mandatory fixed items appear in no group.
		List<DishPackageReplaceViewModel> retList = new ArrayList<DishPackageReplaceViewModel>();
		if (dish == null || dish.getPackageItemDishList() == null || dish.getPackageItemDishList().isEmpty()) {
			return retList;
		}
		
		List<DishForPackgeViewModel> fixedDishList = new ArrayList<DishForPackgeViewModel>();
		// Created up front but added only when at least one optional fixed item exists.
		DishPackageReplaceViewModel fixedGourp = new DishPackageReplaceViewModel();
		
		List<DishViewModel> packageDishList = dish.getPackageItemDishList();
		for (DishViewModel dishModel : packageDishList) {
			if (dishModel == null) {
				continue;
			}
			//这里是必选必可替换
			if (dishModel.isMust() && dishModel.canReplace()) {
				List<DishForPackgeViewModel> mustAndReplaceList = new ArrayList<DishForPackgeViewModel>();
				mustAndReplaceList.add(toPackageDish(dishModel));
				List<DishForPackgeViewModel> replaceList = dishModel.getReplaceSubDishList();
				if (replaceList != null && !replaceList.isEmpty()) {
					mustAndReplaceList.addAll(replaceList);
				}
				DishPackageReplaceViewModel mustAndReplaceGourp = new DishPackageReplaceViewModel();
				mustAndReplaceGourp.setState(0);//必选必可替换
				mustAndReplaceGourp.setDishList(mustAndReplaceList);
				retList.add(mustAndReplaceGourp);
			} else if (!dishModel.isMust() && dishModel.canReplace()) {//不可必选可替换
				List<DishForPackgeViewModel> replaceList = new ArrayList<DishForPackgeViewModel>();
				replaceList.add(toPackageDish(dishModel));
				List<DishForPackgeViewModel> replaceSubList = dishModel.getReplaceSubDishList();
				if (replaceSubList != null && !replaceSubList.isEmpty()) {
					replaceList.addAll(replaceSubList);
				}
				DishPackageReplaceViewModel replaceGourp = new DishPackageReplaceViewModel();
				replaceGourp.setState(1);//不可必选可替换
				replaceGourp.setDishList(replaceList);
				retList.add(replaceGourp);
			} else if (!dishModel.isMust() && !dishModel.canReplace()) {//不可必选不可替换,组2
				fixedDishList.add(toPackageDish(dishModel));
				List<DishForPackgeViewModel> replaceList = dishModel.getReplaceSubDishList();
				if (replaceList != null && !replaceList.isEmpty()) {
					fixedDishList.addAll(replaceList);
				}
			}
		}
		
		if (!fixedDishList.isEmpty()) {
			fixedGourp.setState(2);//不可必选不可替换
			fixedGourp.setDishList(fixedDishList);
			retList.add(fixedGourp);
		}
		
		// Groups are reordered by the state comparator, not by package item order.
		Collections.sort(retList, Comparators.packageStateAscComparator);
		
		return retList;
	}
	
	/**
	 * 是否含有必选并且可替换项的套餐
	 * @param dish
	 */
	public static boolean hasReplaceableMust(DishViewModel dish) {
		// True as soon as one package item is both mandatory and replaceable.
		if (dish == null || dish.getPackageItemDishList() == null || dish.getPackageItemDishList().isEmpty()) {
			return false;
		}
		List<DishViewModel> packageDishList = dish.getPackageItemDishList();
		for (DishViewModel dishModel : packageDishList) {
			if (dishModel == null) {
				continue;
			}
			if (dishModel.isMust() && dishModel.canReplace()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 对触发了加价和替换的进行处理
	 * @param dish
	 * @param packageForDishes 保持和dish里原packagedishlist一致
	 * @param isHandleMustReplace
	 */
	public static Pair<List<DishViewModel>, Double[]> getPackageSelection(DishViewModel dish, List<PackageDishInfoViewModel> packageForDishes, boolean isHandleMustReplace) {
		// Returns the chosen sub-dishes and two prices: index 0 with the portion discount applied,
		// index 1 without it. Each starts from the selected portion's current or base price, and
		// every item's add price is added on top.
		List<DishViewModel> retList = new ArrayList<DishViewModel>();
		double totalPrice = 0.0;
		double packagePrice = 0.0;
		if (dish == null) {
			 return new Pair<List<DishViewModel>, Double[]>(retList, new Double[] { 0d,0d });
		}
		
		List<DishViewModel> packageDishList = dish.getPackageItemDishList();
		if (packageDishList == null || packageDishList.isEmpty()) {
			 return new Pair<List<DishViewModel>, Double[]>(retList, new Double[] { 0d,0d });
		}
		
		//套餐本身的价格带优惠
		double dishDiscount = 0.0;
		PortionsViewModel portions = dish.getSelectedPortionsModel();
		if (portions != null) {
			totalPrice += portions.getCurrentDishPrice();
			packagePrice += portions.getDishPrice();
			// The percentage becomes a factor, e.g. discount 80 gives 0.8.
			dishDiscount = portions.getDiscount() * 1.0 / 100;
		}
		// Without stored choices, or for an unselected package outside must-replace handling, all
		// mandatory items are taken. Current price 40, base 50, discount 80 and mandatory add
		// prices 5 and 0 give [40 + 4, 50 + 5] = [44, 55].
		if ((!isHandleMustReplace && dish.getDishNum() <= 0) || packageForDishes == null || packageForDishes.isEmpty()) {
			//未选择分量或非加价替换处理，系统自动化必选菜式
			for(DishViewModel dishModel : packageDishList) {
				if (dishModel == null) {
					continue;
				}
				//必选项
				if (dishModel.isMust()) {
					retList.add(dishModel);
					totalPrice += dishModel.getAddPrice() * dishDiscount;//优惠在计算
					packagePrice += dishModel.getAddPrice();
				}
			}
		} else {
			//此处只处理加价替换，活动不对菜式进行挑选。
			for(DishViewModel dishModel : packageDishList) {
				if (dishModel == null) {
					continue;
				}
				for(PackageDishInfoViewModel packageDish : packageForDishes) {
					if (packageDish == null) {
						continue;
					}
					// Stops once as many items have been collected as there are stored choices.
					if (retList.size() == packageForDishes.size()) {
						break;
					}
					if (StringUtils.isEmpty(packageDish.getReplaceDishId())) {
						//若packageDish的替换id为空，那么listdish的dishid和它的subdishid相等
						if (packageDish.getSubDishId().equals(dishModel.getDishId())) {
							totalPrice += dishModel.getAddPrice() * dishDiscount;
							packagePrice += dishModel.getAddPrice();
							retList.add(dishModel);
							break;
						}
					} else {
						List<DishForPackgeViewModel> replaceList = dishModel.getReplaceSubDishList();
						if (replaceList == null || replaceList.isEmpty()) {
							continue;
						}
						boolean isFind = false;
						for(DishForPackgeViewModel replaceModel : replaceList) {
							//subdish== listdish && repalcedish == packagedish
							if (replaceModel == null 
									|| StringUtils.isEmpty(replaceModel.getDishId()) 
									|| StringUtils.isEmpty(packageDish.getSubDishId())) { //避免不正确的数据
								continue;
							}
							// A replacement matches when its id equals the choice's replace id and
							// the choice's sub-dish is this item. The replacement's add price is
							// charged in place of the item's, and it is converted to a dish.
							if (replaceModel.getDishId().equals(packageDish.getReplaceDishId())
								&& packageDish.getSubDishId().equals(dishModel.getDishId())) {
								totalPrice += replaceModel.getAddPrice() * dishDiscount;
								packagePrice += replaceModel.getAddPrice();
								retList.add(toDish(replaceModel));
								isFind = true;
								break;
							}
						}
						// Each package item takes at most one matching choice.
						if (isFind) {//这里为了加快循环
							break;
						}
					}
				}
			}
		}
			
		// The final order comes from the dish-id comparator, not from the package.
		Collections.sort(retList, Comparators.dishIdDescComparator);
		
		return new Pair<List<DishViewModel>, Double[]>(retList, new Double[] { totalPrice, packagePrice });
	}
	
	/**
	 * 获取单个规格的加总价格
	 * @param dishId
	 * @param portions
	 * @param dishJson
	 * @param cookingTypes
	 */
	public static double calcPortionPrice(String dishId, PortionsViewModel portions, DishJsonViewModel dishJson,  List<CookingTypeModel> cookingTypes) {
		// Price for one portion: its current price plus its cooking price when its own count is
		// above zero. It has no promotion exemption, so the portion discount always applies to
		// cooking. Empty ids give 0, and dishJson is read only when the count is positive.
		double result = 0.0;
		if (portions == null) {
			return result;
		}
		if (StringUtils.isEmpty(portions.getPortionsId()) || StringUtils.isEmpty(dishId)) {
			return result;
		}
		
		result += portions.getCurrentDishPrice();
		if (portions.getDishNum() > 0) {
			//buffet计价
			result += calcCookingPrice(portions.getCookingId(), cookingTypes, 
					dishJson.isCookingDiscount(), portions.getDiscount(), false);
		}

		return result; 
	}

	/**
	 * 过滤有图片的菜品，并记录菜品列表中的索引。
	 * @param dishes
	 */
	public static List<DishViewModel> filterDisplayableDishes(List<DishViewModel> dishes) {
		// Returns clones of the dishes that have a show image, each tagged with its position in
		// the input list, nulls included. For [A without image, null, B with image] the result is
		// [clone of B] with index 2, which findDishPosition maps back.
		List<DishViewModel> retVal = new ArrayList<DishViewModel>();
		if (dishes == null || dishes.isEmpty()) {
			return retVal;
		}
		DishViewModel dish = null;
		for (int i = 0, j = dishes.size(); i < j; ++i) {
			dish = dishes.get(i);
			if (dish == null) {
				continue;
			}
			DishViewModel model = (DishViewModel) ListUtil.deepCloneObject(dish);
			if (model == null || StringUtils.isEmpty(model.getDishShowImage())) {
				continue;
			}
			model.setIndex(i);
			retVal.add(model);
		}
		
		return retVal;
	}
	
	/**
	 * 找到菜品在当前列表中的位置。
	 * @param dishes
	 * @param destIndex
	 */
	public static int findDishPosition(List<DishViewModel> dishes, int destIndex) {
		// Returns the position in this list of the entry whose recorded index equals destIndex.
		// When nothing matches it returns 0, the same value as a match at the first position.
		int retVal = 0;
		if (dishes == null || dishes.isEmpty()) {
			return retVal;
		}
		DishViewModel dish = null;
		for (int i = 0, j = dishes.size(); i < j; ++i) {
			dish = dishes.get(i);
			if (dish == null) {
				continue;
			}
			if (destIndex == dish.getIndex()) {
				retVal = i;
				break;
			}
		}
		return retVal;
	}
	
	/**
	 * 取得规格中的最低价格
	 * @param portions
	 */
	public static double getMinPortionPrice(List<PortionsViewModel> portions) {
		// The first portion seeds the minimum, so negative or zero prices are handled; an empty
		// list gives 0. The entries must be non-null.
		double price = 0.0;
		if (portions == null || portions.isEmpty()) {
			return price;
		}
		double currentPrice = 0.0;
		for (int i = 0, j = portions.size(); i < j; ++i) {
			PortionsViewModel portion = portions.get(i);
			currentPrice = portion.getCurrentDishPrice();
			if (i == 0) {
				price = currentPrice;
			}
			if (currentPrice < price ) {
				price = currentPrice;
			}
		}
		return price;
	}
}
