/*
 * Single instance that caches orders and order details. The list side covers OrderInfoDataModel
 * rows, read back in pages of 15. The detail side covers an OrderDetailViewModel row plus its
 * DishViewModel and DishCouponListModel rows, all linked by online_order_id. saveOrderDetail
 * replaces all three kinds of row in one transaction, and queryOrderDetail puts them back
 * together. Every public method wraps its work in acquireConnection and releaseConnection on the
 * shared session, and helpers called from inside acquire again.
 */
package unnamed;

import com.rallefen.pmh.model.datamodel.OrderInfoDataModel;
import com.rallefen.pmh.model.viewmodel.DishCouponListModel;
import com.rallefen.pmh.model.viewmodel.DishViewModel;
import com.rallefen.pmh.model.viewmodel.OrderDetailViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 来自订单的数据的存取
 * 
 */
public class OrderDataAccess {

	private static OrderDataAccess instance;

	public static OrderDataAccess getInstance() {
		if (instance == null)
			instance = new OrderDataAccess();
		return instance;
	}

	private OrderDataAccess() {
	}
	
	/**
	 * 保存订单列表
	 */
	public void saveOrders(List<OrderInfoDataModel> orders) {

		if (orders == null)
			return;

		DbSession session = DbUtil.getDataManager();
		session.acquireConnection();
		int size = orders.size();
		for (int i = 0; i < size; i++) {
			// The try is around each insert, so one failing order is logged and the rest are still
			// inserted.
			try {
				session.insert(orders.get(i));
			} catch (ConfigException e) {
				LogUtil.logException("OrderDataAccess", e);
			}
		}
		session.releaseConnection();
	}

	/**
	 * 清空订单列表缓存
	 */
	public void clearOrders() {
		DbSession session = DbUtil.getDataManager();
		session.acquireConnection();
		// A null where clause deletes every cached order.
		session.delete(OrderInfoDataModel.class, null, null);
		session.releaseConnection();
	}

	/**
	 * 查询订单列表
	 */
	public List<OrderInfoDataModel> queryOrders(int page) {
		DbSession session = DbUtil.getDataManager();
		List<OrderInfoDataModel> orders = null;
		session.acquireConnection();
		try {
			// 15 orders per page; null is returned when the query fails.
			orders = session.queryPage(OrderInfoDataModel.class, null, null, 15, page);
		} catch (ConfigException e) {
			LogUtil.logException("OrderDataAccess", e);
		}
		session.releaseConnection();
		return orders;
	}

	/**
	 * 查询订单详情
	 */
	public OrderDetailViewModel queryOrderDetail(String onlineOrderId) {
		if (StringUtils.isEmpty(onlineOrderId)) {
			return null;
		}
		OrderDetailViewModel detail = null;
		DbSession session = DbUtil.getDataManager();
		session.acquireConnection();
		try {
			detail = session.queryFirst(OrderDetailViewModel.class,
					"online_order_id=?", new String[] { onlineOrderId });

			// Dishes and coupons are queried even when no detail row exists, each helper acquiring
			// the connection again inside this one.
			List<DishViewModel> dishes = this
					.queryOrderDishes(onlineOrderId);

			List<DishCouponListModel> coupons = this
					.queryOrderCoupons(onlineOrderId);

			// Missing lists become empty ones, so a returned detail never carries a null dish or
			// coupon list.
			if(dishes == null) {
				dishes = new ArrayList<DishViewModel>();
			}
			
			if(coupons == null) {
				coupons = new ArrayList<DishCouponListModel>();
			}
			
			// No matching detail row means null is returned and the child lists are dropped.
			if (detail != null) {
				detail.setOrderDishList(dishes);
				detail.setCouponList(coupons);
			}
		} catch (ConfigException e) {
			LogUtil.logException("OrderDataAccess", e);
		}
		session.releaseConnection();
		return detail;
	}

	/**
	 * 查询订单的点菜列表
	 */
	private List<DishViewModel> queryOrderDishes(String onlineOrderId) {
		DbSession session = DbUtil.getDataManager();
		session.acquireConnection();
		List<DishViewModel> dishes = null;
		try {
			dishes = session.queryList(DishViewModel.class,
					"online_order_id=?", new String[] { onlineOrderId });
		} catch (ConfigException e) {
			LogUtil.logException("OrderDataAccess", e);
		}
		session.releaseConnection();
		return dishes;
	}

	/**
	 * 查询订单的优惠券列表
	 */
	private List<DishCouponListModel> queryOrderCoupons(String onlineOrderId) {
		DbSession session = DbUtil.getDataManager();
		session.acquireConnection();
		List<DishCouponListModel> coupons = null;
		try {
			coupons = session.queryList(DishCouponListModel.class,
					"online_order_id=?", new String[] { onlineOrderId });

		} catch (ConfigException e) {
			LogUtil.logException("OrderDataAccess", e);
		}
		session.releaseConnection();
		return coupons;
	}


    /**
     * 清空订单详情列表缓存
     */
    public void clearOrderDetails() {
        DbSession session = DbUtil.getDataManager();
        session.acquireConnection();
        session.delete(OrderDetailViewModel.class, null, null);
        session.releaseConnection();
    }

	/**
	 * 删除订单详情
	 */
	public void deleteOrderDetail(String onlineOrderId) {
		DbSession session = DbUtil.getDataManager();
		session.acquireConnection();
		session.delete(OrderDetailViewModel.class,
				"online_order_id=?", new String[] { onlineOrderId });
		session.releaseConnection();
	}

	/**
	 * 删除订单的点菜列表
	 */
	public void deleteOrderDishes(String onlineOrderId) {
		DbSession session = DbUtil.getDataManager();
		session.acquireConnection();
		session.delete(DishViewModel.class, "online_order_id=?",
				new String[] { onlineOrderId });
		session.releaseConnection();
	}

	/**
	 * 删除订单的优惠券列表
	 */
	public void deleteOrderCoupons(String onlineOrderId) {
		DbSession session = DbUtil.getDataManager();
		session.acquireConnection();
		session.delete(DishCouponListModel.class,
				"online_order_id=?", new String[] { onlineOrderId });
		session.releaseConnection();
	}

	/**
	 * 保存订单详情
	 */
	public void saveOrderDetail(OrderDetailViewModel detail) {
		if (detail == null
				|| StringUtils.isEmpty(detail.getOnlineOrderId())) {
			return;
		}
		String onlineOrderId = detail.getOnlineOrderId();
		DbSession session = DbUtil.getDataManager();
		session.acquireConnection();
		try {
			session.beginTransaction();

			// Old rows are removed first, so a resave leaves no stale dishes or coupons. These
			// helpers acquire and release the connection inside the open transaction.
			this.deleteOrderDetail(onlineOrderId);
			this.deleteOrderDishes(onlineOrderId);
			this.deleteOrderCoupons(onlineOrderId);

			List<DishViewModel> dishes = detail.getOrderDishList();

			List<DishCouponListModel> coupons = detail.getCouponList();

			if (dishes != null) {
				int size = dishes.size();
				for (int i = 0; i < size; i++) {
					DishViewModel dish = dishes.get(i);
					// Each child is stamped with the order id so the queries can find it; for
					// example, order "A1" with two dishes gives two DishViewModel rows whose
					// online_order_id is "A1".
					dish.OnlineOrderId = onlineOrderId;
					session.insert(dish);
				}
			}

			if (coupons != null) {
				int size = coupons.size();
				for (int i = 0; i < size; i++) {
					DishCouponListModel coupon = (DishCouponListModel) coupons
							.get(i);
					coupon.setOnlineOrderId(onlineOrderId);
					session.insert(coupon);
				}
			}

			// The detail row goes in after its children, within the same transaction.
			session.insert(detail);

			session.endTransaction();
		} catch (ConfigException e) {
			LogUtil.logException("OrderDataAccess", e);
			// The rollback also undoes the deletes, so the previously cached detail stays in
			// place.
			if (session != null)
				session.rollbackTransaction();
		}
		session.releaseConnection();
	}
}
