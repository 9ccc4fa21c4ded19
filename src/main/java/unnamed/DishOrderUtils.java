/*
 * Static helpers for dish ordering. They count special-price dishes, flatten shop opening-time
 * groups into time rows and pick an arrival slot from them, and copy an ordered-info model into an
 * order-detail model. They also keep a cart-style dish list in step with a saved selection. A dish
 * is matched by its dish ID, plus its portion ID when it has more than one portion;
 * mergeDishSelection, findDishIndex and removeDishFromList all follow that rule. addDishToList
 * depends on findDishIndex both to remove the entry it replaces and to choose the insert position.
 * Times are compared as strings in the yyyy-MM-dd HH:mm:ss pattern after DateUtil reformats them.
 */
package unnamed;

import com.rallefen.pmh.model.datamodel.SelectPromotionList;
import com.rallefen.pmh.model.viewmodel.DishJsonViewModel;
import com.rallefen.pmh.model.viewmodel.DishViewModel;
import com.rallefen.pmh.model.viewmodel.OrderDetailViewModel;
import com.rallefen.pmh.model.viewmodel.OrderedInfoViewModel;
import com.rallefen.pmh.model.viewmodel.PackageDishInfoViewModel;
import com.rallefen.pmh.model.viewmodel.PortionsViewModel;
import com.rallefen.pmh.model.viewmodel.PromotionViewModel;
import com.rallefen.pmh.model.viewmodel.ShopOpenTimeModel;
import com.rallefen.pmh.model.viewmodel.ShopOpenTimeViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 菜品相关工具方法
 */
public class DishOrderUtils {
    /**
     * 统计未参加促销的特价菜数量
     */
    public static int countSpecialPriceDishes(List<DishViewModel> dishList) {
        // dishList must not be null, because there is no guard. A dish counts only when its
        // selected portion (looked up with the true flag) is marked special price and it carries
        // no promotion detail ID. A special-price dish already tied to a promotion is therefore
        // left out.
        int specialOfferCount = 0;

        for (DishViewModel dish : dishList) {
            if (dish.getSelectedPortionsModel(true)!=null
                    && dish.getSelectedPortionsModel(true).isSpecialPrice() && StringUtils.isEmpty(dish.getPromotionDetailId())) {
                specialOfferCount++;
            }
        }
        return specialOfferCount;
    }

    /**
     * 将开餐时间model转换Viewmodel
     */
    public static List<ShopOpenTimeViewModel> convertToOpenTimeViews(List<ShopOpenTimeModel> openingTimes) {
        // The result is never null: a null input gives an empty list.
        List<ShopOpenTimeViewModel> shopOpenTimeViewModels = new ArrayList<>();
        if(openingTimes!=null){
            for (ShopOpenTimeModel openingTime : openingTimes) {
                // getTimePoint must not be null for any group, because its size is read without a
                // check.
                List<String> timePoints = openingTime.getTimePoint();
                for (int i = 0, cnt = timePoints.size(); i < cnt; ++i) {
                    String timePoint = timePoints.get(i);
                    if (timePoint != null) {
                        ShopOpenTimeViewModel shopOpenTimeViewModel = new ShopOpenTimeViewModel();
                        // Only the row built from index 0 gets the group name, so each group's
                        // name appears once, on its first time row. If index 0 is null, no row in
                        // that group gets the name. Example: a group with points ["11:00","11:30"]
                        // yields two rows, and only the "11:00" row is named.
                        if (i == 0) {
                            shopOpenTimeViewModel.setName(openingTime.getName());
                        }
                        shopOpenTimeViewModel.setTime(timePoint);
                        shopOpenTimeViewModels.add(shopOpenTimeViewModel);
                    }
                }
            }
            return shopOpenTimeViewModels;
        }
        return shopOpenTimeViewModels;
    }

    /**
     * OrderedInfoViewModel转OrderDetailViewModel
     */
    public static OrderDetailViewModel toOrderDetailViewModel(OrderedInfoViewModel orderInfo) {
        // The result is never null. A null orderInfo gives a fresh OrderDetailViewModel with none
        // of these fields set.
        OrderDetailViewModel orderDetailViewModel = new OrderDetailViewModel();
        if(orderInfo!=null){
            orderDetailViewModel.setShopId(orderInfo.getShopId());
            orderDetailViewModel.setArriveTime(orderInfo.getArriveTime());
            orderDetailViewModel.setPeopleNum(orderInfo.getPeopleNum());
            orderDetailViewModel.setPayType(orderInfo.getPayType());
            orderDetailViewModel.setRemark(orderInfo.getRemark());
            orderDetailViewModel.setDiningTableId(orderInfo.getDiningTableId());
            orderDetailViewModel.setDiningTableTypeName(orderInfo.getDiningTableTypeName());
            orderDetailViewModel.setDiningTableName(orderInfo.getDiningTableName());
            orderDetailViewModel.setOrderDishList(orderInfo.getDishInfo());
            orderDetailViewModel.setIsNeedRoom(orderInfo.isNeedRoom());
        }
        return orderDetailViewModel;
    }

    /**
     * 找可用时间
     * @param arriveTime 到店时间
     * @param openTimes 开餐时间列表
     * @return 可用时间，没有时返回空串
     */
    public static String findAvailableTime(String arriveTime, List<ShopOpenTimeViewModel> openTimes, boolean allowNextDay) {
        // This is the value returned when there are no open times, when addMinutes returns null,
        // or when no slot passes the check below.
        String retTime = "";
        if (openTimes != null && !openTimes.isEmpty()) {
            // The earliest usable time is 30 minutes after arrival. Both addedTime and every slot
            // built below use the seconds pattern, because the equals() checks compare them as
            // plain strings.
            String addedTime = DateUtil.addMinutes(arriveTime, 30, "yyyy-MM-dd HH:mm:ss");
            if (addedTime != null) {
                // 获取日期部分
                String addDatePart = DateUtil.getDatePart(addedTime);
                String arriDatePart = DateUtil.getDatePart(arriveTime);
                // 加30分钟后跨天则无可用时间
                if (!StringUtils.isEmpty(addDatePart) && !addDatePart.equals(arriDatePart)) {
                    return "";
                }
                // Slots are checked in list order and not sorted. The first slot that passes the
                // check ends the method, so later slots are never examined.
                for (ShopOpenTimeViewModel eachTime : openTimes) {
                    String each = eachTime.getTime();
                    // The slot "HH:mm" is joined to the date part, parsed with the minute pattern,
                    // then formatted with seconds. This makes it directly comparable to addedTime.
                    String forCompareTime = DateUtil.formatCalendar(DateUtil.parseDate(addDatePart + " " + each, "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm:ss");
                    // A slot is skipped unless it equals addedTime or isNotBefore(slot, addedTime)
                    // returns true. The same test is applied to 19:00 below.
                    if (!addedTime.equals(forCompareTime) && !DateUtil.isNotBefore(forCompareTime, addedTime, "yyyy-MM-dd HH:mm:ss")) {
                        continue;
                    }
                    String nextTime = "19:00";
                    forCompareTime = DateUtil.formatCalendar(DateUtil.parseDate(addDatePart + " " + nextTime, "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm:ss");
                    // Once a slot passes, "19:00" is returned instead of it in two cases. The
                    // first is when addedTime is exactly 19:00. The second is when 19:00 passes
                    // the same test, appears in openTimes and allowNextDay is true. In every other
                    // case the passing slot itself is returned.
                    if (!addedTime.equals(forCompareTime) && (!DateUtil.isNotBefore(forCompareTime, addedTime, "yyyy-MM-dd HH:mm:ss")
                            || !containsTime(nextTime, openTimes) || !allowNextDay)) {
                        return each;
                    }
                    return nextTime;
                }
            }
        }
        return retTime;
    }

    /**
     * 比较时间
     */
    public static boolean isNotAfter(String forComparetime, String arriveTime) {
        if (!StringUtils.isEmpty(arriveTime)) {
            // arriveTime is expected in the minute pattern. It is reformatted with seconds so that
            // the equals() test against forComparetime, which is already in the seconds pattern,
            // can match. An empty or null arriveTime gives false.
            arriveTime = DateUtil.formatCalendar(DateUtil.parseDate(arriveTime, "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm:ss");
            return arriveTime.equals(forComparetime) || DateUtil.isNotBefore(arriveTime, forComparetime, "yyyy-MM-dd HH:mm:ss");
        }
        return false;
    }

    /**
     * 检查是否包含某一时间
     */
    public static boolean containsTime(String compareTime, List<ShopOpenTimeViewModel> openTimes) {
        boolean isContain = false;
        if (openTimes != null && !openTimes.isEmpty()) {
            if (!StringUtils.isEmpty(compareTime)) {
                for (ShopOpenTimeViewModel thisOpenTime : openTimes) {
                    // The match is exact string equality on getTime, so "9:00" and "09:00" are
                    // different. A null or empty compareTime, or an empty list, gives false.
                    if (compareTime.equals(thisOpenTime.getTime())) {
                        return true;
                    }
                }
            }
        }
        return isContain;
    }

    /**
     * 将已选菜品的数量、口味、促销等合并到菜品列表中
     */
    public static void mergeDishSelection(DishJsonViewModel modifiedContent, List<DishViewModel> dishes) {
        // The method does nothing unless modifiedContent has a non-empty dish list. In that case
        // the dishes in modifiedContent are updated in place, and the dishes list is only read.
        if (modifiedContent != null && modifiedContent.getDishList() != null && !modifiedContent.getDishList().isEmpty()) {
            Map<String, DishViewModel> dishMap = new HashMap<String, DishViewModel>();

            if(dishes != null && !dishes.isEmpty()){
                for (DishViewModel dish : dishes) {
                    String dishId = dish.getDishId();
                    PortionsViewModel selectedPortion = dish.getSelectedPortionsModel(true);
                    if (!StringUtils.isEmpty(dishId)) {
                        // 以菜品ID,规格ID作为hash查询键
                        List<PortionsViewModel> portions = dish.getPortionsList();
                        if (selectedPortion != null && portions != null && portions.size() > 1) {
                            // A multi-portion dish with a selected portion is keyed by dish ID
                            // followed directly by portion ID: dish "D1" with portion "P2"
                            // selected gives "D1P2". Other dishes are keyed by dish ID alone. If
                            // two dishes share a key, the one later in the list wins.
                            dishId += selectedPortion.getPortionsId();
                        }
                        // 存入
                        dishMap.put(dishId, dish);
                    }
                }
            }

            for (DishViewModel dish : modifiedContent.getDishList()) {
                if (dish == null) {
                    continue;
                }
                String dishId = dish.getDishId();
                if (!StringUtils.isEmpty(dishId)) {
                    DishViewModel newDish = null;
                    List<PortionsViewModel> portions = dish.getPortionsList();
                    // A multi-portion dish is rebuilt portion by portion. Each portion's count is
                    // reset, then filled from the entry keyed by dish ID plus that portion's ID,
                    // together with its cooking ID. The dish-level data then comes from the first
                    // portion, in list order, that found a match.
                    if (portions != null && portions.size() > 1) {
                        int size = portions.size();
                        PortionsViewModel portion = null;
                        for (int i = 0; i < size; i++) {
                            portion = portions.get(i);
                            // 默认为0
                            portion.setDishNum(0);
                            if (portion != null) {
                                DishViewModel matchedDish = dishMap.get(dishId + portion.getPortionsId());
                                // 复制数量和口味到规格，并记录首个匹配的菜品
                                if (matchedDish != null) {
                                    if (newDish == null) {
                                        newDish = matchedDish;
                                    }
                                    portion.setDishNum(matchedDish.getDishNum());
                                    portion.setCookingId(matchedDish.getCookingId());
                                }
                            }
                        }
                    } else {
                        // A dish with no portions or one portion is matched by dish ID alone. This
                        // matches the way such dishes were keyed above.
                        newDish = dishMap.get(dishId);
                    }

                    if (newDish != null) {
                        // When a match exists, the dish takes over the matched entry's count,
                        // cooking ID and portion ID. When there is no match, its count is set to
                        // 0.
                        dish.setDishNum(newDish.getDishNum());
                        // 口味同时复制
                        dish.setCookingId(newDish.getCookingId());
                        dish.setPortionsId(newDish.getPortionsId());
                        // 取出促销ID
                        String promotionId = newDish.getPromotionDetailId();
                        if (!StringUtils.isEmpty(promotionId)) {
                            PortionsViewModel selPortion = newDish.getSelectedPortionsModel();
                            if (selPortion != null) {
                                // 根据规格找出促销
                                PromotionViewModel selectedPromotion = DishUtil.findPromotionDish(
                                        DishUtil.getPromotionsByIds(modifiedContent, selPortion.getPromotionIds()), promotionId);

                                // 写入原有dish
                                dish.setPromotionViewModel(selectedPromotion);
                                // 找不到该促销时，作普通菜去处理
                                if (selectedPromotion == null) {
                                    // Each of the three branches that clear the promotion ID
                                    // copies the matched entry's select-promotion list as it is.
                                    // The found-promotion branch copies it only when it is
                                    // non-null and otherwise keeps the dish's current list.
                                    dish.setPromotionDetailId("");
                                    dish.setSelectPromotionList(newDish.getSelectPromotionList());
                                } else {
                                    dish.setPromotionDetailId(promotionId);
                                    SelectPromotionList selPromotionList = newDish.getSelectPromotionList();
                                    if (selPromotionList != null) {
                                        dish.setSelectPromotionList(selPromotionList);
                                    }
                                }
                            } else {
                                dish.setPromotionDetailId("");
                                dish.setSelectPromotionList(newDish.getSelectPromotionList());
                            }
                        } else {
                            dish.setPromotionDetailId("");
                            dish.setSelectPromotionList(newDish.getSelectPromotionList());
                        }
                        // 套餐子菜品清单
                        List<PackageDishInfoViewModel> pkgDishList = newDish.getPackageDishList();
                        if (pkgDishList != null) {
                            dish.setPackageDishList(pkgDishList);
                        } else {
                            // After a merge, the package dish list of a matched dish is never
                            // null. A missing list is replaced by an empty one.
                            dish.setPackageDishList(new ArrayList<PackageDishInfoViewModel>());
                        }
                    } else {
                        dish.setDishNum(0);
                    }
                }
            }
            dishMap.clear();
            return;
        }
    }

    /**
     * 添加菜品至列表中
     */
    public static void addDishToList(List<DishViewModel> foodlist, DishViewModel dishModel) {
        if (foodlist != null && dishModel != null) {
            // The clone is what findDishIndex may change (its cooking ID) and what is inserted, so
            // the caller's model stays untouched. A clone with a count of 0 or less is not added.
            // Combined with the removal inside findDishIndex, adding a dish with count 0 removes
            // its existing entry.
            DishViewModel clone = (DishViewModel) dishModel.clone();
            int addedAt = findDishIndex(foodlist, clone);
            if (clone.getDishNum() > 0) {
                foodlist.add(addedAt, clone);
            }
        }
    }

    /**
     * 查找要添加菜品是否已存在
     * @param foodlist
     * @param dishModel 要添加菜品model
     * @return 返回0 或 已存在菜品位置
     */
    public static int findDishIndex(List<DishViewModel> foodlist, DishViewModel dishModel) {
        // The default is 0, so a dish with no entry of the same ID in the list is inserted at the
        // head. When portions is null, the method returns 0 without scanning or removing anything.
        int insertAt = 0;
        if (dishModel != null && foodlist != null) {
            List<PortionsViewModel> portions = dishModel.getPortionsList();
            if (portions != null) {
                PortionsViewModel selectedPortion = dishModel.getSelectedPortionsModel(true);
                boolean canReplace = false;
                int size = foodlist.size();
                // size is read once. This works because the loop breaks immediately after each
                // removal, so the stale bound is never used.
                for (int index = 0; index < size; index++) {
                    DishViewModel dish = foodlist.get(index);

                    if (dish.getDishId() != null && dish.getDishId().equals(dishModel.getDishId())) {
                        // 最多1规格，可以直接替换
                        if (portions.isEmpty() || portions.size() == 1) {
                            canReplace = false;
                            insertAt = index;
                            //移除已存在的菜品
                            foodlist.remove(index);
                            break;
                        } else {
                            // 多规格可根据规格ID选择是否替换原有菜品
                            String portionsId = dish.getPortionsId();
                            // For a multi-portion dish, an entry with the same ID and the same
                            // portion ID is removed and its index returned. The new copy also
                            // takes the selected portion's cooking ID.
                            if (selectedPortion != null && !StringUtils.isEmpty(portionsId) && portionsId.equals(selectedPortion.getPortionsId())) {
                                dishModel.setCookingId(selectedPortion.getCookingId());
                                canReplace = false;

                                insertAt = index;
                                //移除已存在的菜品
                                foodlist.remove(index);
                                break;
                            } else {
                                // 同一菜品的其他规格，记录首个位置
                                if (!canReplace) {
                                    // An entry of the same dish with a different portion is not
                                    // removed, but the first such index is kept. Example: with
                                    // list [X, D1/P1, Y], adding D1 with P2 selected returns 1, so
                                    // the new P2 entry lands just before D1/P1. Adding D1 with P1
                                    // selected instead removes index 1 and also returns 1.
                                    canReplace = true;
                                    insertAt = index;
                                }
                            }
                        }
                    }
                }

                // 列表中没有同一菜品时，采用所选规格的口味
                if (!canReplace && portions.size() > 1 && selectedPortion != null) {
                    dishModel.setCookingId(selectedPortion.getCookingId());
                }
            }
        }
        return insertAt;
    }

    /**
     * 移除列表中的菜品
     * @return true-移除的是无规格或单规格菜品 false-其他情况
     */
    public static boolean removeDishFromList(List<DishViewModel> foodlist,  DishViewModel dishModel) {
        if (dishModel != null && foodlist != null) {
            List<PortionsViewModel> portions = dishModel.getPortionsList();
            if (portions != null) {
                PortionsViewModel selectedPortion = dishModel.getSelectedPortionsModel(true);

                int size = foodlist.size();
                // As in findDishIndex, only the first matching entry is handled and the method
                // returns immediately after removing it. Because of that, the stale size bound is
                // never used.
                for (int index = 0; index < size; index++) {
                    DishViewModel dish = foodlist.get(index);
                    if (dish.getDishId() != null && dish.getDishId().equals(dishModel.getDishId())) {
                        // 最多1规格，直接删除
                        if (portions.isEmpty() || portions.size() == 1) {
                            // 删除当前规格
                            foodlist.remove(index);
                            // The removed entry is changed after it leaves the list, so any other
                            // holder of that object sees a count of 0 and an empty portion ID.
                            dish.setDishNum(0);
                            dish.setPortionsId("");
                            return true;
                        } else {
                            // 多规格根据规格ID选择是否删除
                            String portionsId = dish.getPortionsId();
                            if (selectedPortion != null && !StringUtils.isEmpty(portionsId) && portionsId.equals(selectedPortion.getPortionsId())) {
                                dishModel.setCookingId(selectedPortion.getCookingId());
                                // 删除当前规格
                                dish.setDishNum(0);
                                dish.setPortionsId("");
                                foodlist.remove(index);
                                // A multi-portion removal returns false, just like a call that
                                // found nothing. The return value alone therefore cannot tell a
                                // caller whether a multi-portion dish was removed.
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    public static String getCurrentTimestamp(){
        // The current time in milliseconds since the epoch, written as decimal digits.
        return String.valueOf(System.currentTimeMillis());
    }
}
