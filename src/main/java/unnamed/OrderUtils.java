/*
 * Static helpers for order screens: trimming and weekday-suffixing strings for display, counting
 * dishes and detecting promotions in a dish list, copying an order detail into an ordered-info
 * model, pruning empty dish types, and loading order lists and details. Both loaders follow one
 * pattern: offline they answer only from OrderDataAccess, online without force they return cached
 * rows at once and refresh through OrderService on a background thread, and otherwise they call
 * OrderService and wait.
 */
package unnamed;

import android.content.Context;

import com.rallefen.pmh.model.datamodel.OrderInfoDataModel;
import com.rallefen.pmh.model.viewmodel.DishTypeViewModel;
import com.rallefen.pmh.model.viewmodel.DishViewModel;
import com.rallefen.pmh.model.viewmodel.OrderDetailViewModel;
import com.rallefen.pmh.model.viewmodel.OrderedInfoViewModel;

import java.util.List;

public class OrderUtils {
	/**
	 * 取出第一个冒号之后、最后一个 "}" 之前的内容
	 */
	public static String extractInnerValue(String str) {
		// Example: for {"a":5} the colon is at 4 and the last brace at 6, giving 5. Without a
		// colon indexOf is -1, so the cut starts at 0.
		if (!StringUtils.isEmpty(str)) {
			String symbol = ":";
			int index = str.indexOf(symbol);
			return str.substring(index + symbol.length(), str.lastIndexOf("}"));
		}
		return str;
	}

	/**
	 * 在日期部分之后插入星期名称
	 */
	public static String formatWithSuffix(Context context, String str) {
		if (!StringUtils.isEmpty(str)) {
			String suffix = DateUtil.getWeekdayName(str, context);
			StringBuilder result = new StringBuilder();
			// With a space, the weekday name and a space go right after the first space; a
			// space-free string of 10 or fewer characters comes back unchanged, and a longer one
			// gets the insertion at 11.
			int index = 11;
			if (str.contains(" ")) {
				index = 1 + str.indexOf(" ");
			} else if (str.length() <= 10) {
				return str;
			}
			result.append(str.substring(0, index));
			result.append(suffix + " ");
			result.append(str.substring(index));
			return result.toString();
		}
		return str;
	}

	/**
	 * A dish with IsConfirmWeight 1 counts as one whatever its number; otherwise a positive number
	 * is truncated, so 2.5 adds 2 and 0 or less adds nothing.
	 */
	public static int countDishes(List<DishViewModel> dishList) {
		int dishes = 0;
		for (int i = 0, s = dishList.size(); i < s; i++) {
			DishViewModel dish = dishList.get(i);
			double count = dish.getDishNum();

			if (dish.IsConfirmWeight == 1) {
				dishes++;
			} else if (count > 0) {
				dishes += (int) count;
			}
		}

		return dishes;
	}

	/**
	 * True as soon as any dish has IsSpecialPrice 1, a Discount other than 0 or 100, or
	 * isSalesPromotion(); an empty list gives false.
	 */
	public static boolean hasPromotion(List<DishViewModel> dishList) {
		for (DishViewModel dish : dishList) {
			if ((dish.IsSpecialPrice != 1)
					&& ((dish.Discount == 100) || (dish.Discount == 0))
					&& (!dish.isSalesPromotion()))
				continue;
			return true;
		}

		return false;
	}

	/**
	 * Does nothing if either model is null. The minimum charge string goes through
	 * Double.parseDouble, so it must be numeric. The discount program id is written only when
	 * non-empty; otherwise dest keeps its earlier value.
	 */
	public static void copyOrderFields(OrderedInfoViewModel dest,
			OrderDetailViewModel src) {
		if ((dest == null) || (src == null)) {
			return;
		}

		dest.setUserTel(src.getUserMobile());
		dest.setShopId(src.getShopId());
		dest.setRemark(src.getRemark());
		dest.setArriveTime(src.getArriveTime());
		dest.setBookMoney(src.getBookMoney());
		dest.setConfirmDishDescription(src.getConfirmDishDescription());
		dest.setDiningTableId(src.getDiningTableId());
		dest.setDiningTableName(src.getDiningTableName());
		dest.setDiningTableTypeId(src.getDiningTableTypeId());
		dest.setDiningTableTypeName(src.getDiningTableTypeName());
		dest.setHasCard(src.getHasCard());
		dest.setMinimumCharge(Double.parseDouble(src.getMinimumCharge()));
		dest.setPayType(src.getPayType());
		dest.setPeopleNum(src.getPeopleNum());
		dest.setFreeDescription(src.getFreeDescription());
		dest.setUserRealname(src.getUserRealname());
		dest.setUserSex(src.getUserSex());

		dest.setDishInfoList(src.getOrderDishList());

		if ((src.getDiscountInfo() != null)
				&& (!StringUtils.isEmpty(src.getDiscountInfo()
						.getDiscProgramId())))
			dest.setDiscProgramId(src.getDiscountInfo().getDiscProgramId());
	}

	/**
	 * Status "1" carries data, status "100" means nothing was found; the offline path also needs a
	 * logged-in user and sets code "100" on success.
	 */
	public static ApiResponse loadOrderList(final int page, final int pageSize,
			boolean force) {
		ApiResponse ret = new ApiResponse();

		if (!NetworkUtil.isNetworkAvailable()) {
			if (UserManager.hasUser()) {
				List<OrderInfoDataModel> orderList = OrderDataAccess
						.getInstance().queryOrders(page);

				if ((orderList == null) || (orderList.isEmpty())) {
					ret.status = "100";
				} else {
					ret.status = "1";
					ret.data = orderList;
					ret.code = "100";
				}
			} else {
				ret.status = "100";
			}
		} else if (!force) {
			List<OrderInfoDataModel> orderList = OrderDataAccess.getInstance()
					.queryOrders(page);
			if ((orderList != null) && (!orderList.isEmpty())) {
				ret.status = "1";
				ret.data = orderList;

				new Thread(new Runnable() {
					@Override
					public void run() {
						OrderService.getInstance().getMyOrders(page, pageSize,
								false);
					}
				}).start();
			} else {
				ret = OrderService.getInstance().getMyOrders(page, pageSize,
						true);
			}
		} else {
			ret = OrderService.getInstance().getMyOrders(page, pageSize, force);
		}

		return ret;
	}
	
    public static ApiResponse loadOrderDetail(final String orderId, boolean force) {
        ApiResponse ret;
        OrderDetailViewModel orderDetail;

        // A null order id returns null rather than a response.
        if (orderId == null) {
            ret = null;
        } else if (!NetworkUtil.isNetworkAvailable()) {
            ret = new ApiResponse();
            orderDetail = OrderDataAccess.getInstance().queryOrderDetail(orderId);

            // A cached detail counts only when its online order id is non-empty.
            if ((orderDetail == null) || StringUtils.isEmpty(orderDetail.getOnlineOrderId())) {
                ret.status = "100";
            } else {
                ret.status = "1";
                ret.data = orderDetail;
                ret.code = "100";
            }
        } else if (!force) {
            ret = new ApiResponse();
            orderDetail = OrderDataAccess.getInstance().queryOrderDetail(orderId);
            
            if ((orderDetail == null) || StringUtils.isEmpty(orderDetail.getOnlineOrderId())) {
                ret = OrderService.getInstance().getOrderInfo(orderId, true);
            } else {
                ret.status = "1";
                ret.data = orderDetail;

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        OrderService.getInstance().getOrderInfo(orderId, false);
                    }
                }).start();
            }
        } else {
            ret = OrderService.getInstance().getOrderInfo(orderId, force);
        }

        return ret;
    }

    /**
     * Removes, in place, each dish type that no dish references by DishTypeId; a null dish list
     * clears all types. The i-- after a removal makes the loop recheck the index the next type
     * shifted into.
     */
    public static void pruneEmptyTypes(List<DishTypeViewModel> typeList, List<DishViewModel> dishList) {
        if (typeList != null) {
            if (dishList == null) {
                typeList.clear();
            } else {
                for (int i = 0; i < typeList.size(); i++) {
                    DishTypeViewModel type = typeList.get(i);
                    int j;

                    for (j = 0; j < dishList.size(); j++) {
                        DishViewModel order = dishList.get(j);

                        if (type.DishTypeId.equals(order.DishTypeId)) {
                            break;
                        }
                    }

                    if (j >= dishList.size()) {
                        typeList.remove(type);
                        i--;
                    }
                }
            }
        }
    }
}
