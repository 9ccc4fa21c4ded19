/*
 * Single instance that caches shop data in four tables: list rows, base rows, detail rows and
 * per-user favorite marks. Writes go through upsert, which updates matching rows or inserts a new
 * one, and the cache methods do their work on a new thread and return at once. Readers join base
 * and list rows through ShopModelConverter. Favorites and detail lookups use the current user's id
 * from UserService, so a current user with UserInfo must be set.
 */
package unnamed;

import com.rallefen.pmh.model.datamodel.FavoriteShopDataModel;
import com.rallefen.pmh.model.datamodel.ShopBaseModel;
import com.rallefen.pmh.model.datamodel.ShopDetailDataModel;
import com.rallefen.pmh.model.datamodel.ShopListDataModel;
import com.rallefen.pmh.model.viewmodel.ShopDetailViewModel;
import com.rallefen.pmh.model.viewmodel.ShopListViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 来自商铺本地缓存的数据的存取
 * 
 */
public class ShopDataAccess {

	private static ShopDataAccess instance;
	public static ShopDataAccess getInstance() {
		if(instance == null)
			instance = new ShopDataAccess();
		return instance;
	}

	/**
	 * Assigned by the private constructor, so it is set once getInstance has created the instance.
	 */
	private static UserService userManager;
	private ShopDataAccess() {
		userManager = UserService.getInstance();
	}

	/**
	 * 保存/删除商铺
	 * @param shopID
	 * @param isFavorite
	 */
	public boolean saveFavoriteShop(String shopID, ShopDetailViewModel data, int isFavorite) {
		if (StringUtils.isEmpty(shopID)) {
			LogUtil.logDebug("ShopDataAccess", "shopId is null!");
			return false;
		}

		FavoriteShopDataModel df = new FavoriteShopDataModel();
		df.setShopID(shopID);
		df.setUserID(UserService.getInstance().getCurrentUser().UserInfo.UserId);
		DbSession session = DbUtil.getDataManager();
		session.acquireConnection();
		try {
			if (isFavorite == 1) {
					df.setStatusCode(1);
					// The upsert is keyed by user_id and shop_id, so there is one favorite row per
					// shop for each user.
					addFavoriteShop(shopID);
					if(data != null) {
						saveShopDetail(data);
					}
			} else {
					df.setStatusCode(2);
					// Keyed only by shop_id, so this removes the shop's favorite rows for every
					// user, not just the current one.
					session.delete(FavoriteShopDataModel.class,
							"shop_id=?", new String[] { shopID  });
					deleteShopDetail(shopID);
			}
		} catch (Exception e) {
			LogUtil.logException("ShopDataAccess", e);
			LogUtil.logDebug("ShopDataAccess", "对,数据库出问题了");
			return false;
		}
		finally {
			session.releaseConnection();
		}
		return true;
	}
	
	/**
	 * 缓存商铺详情
	 * @param detail
	 */
	public void cacheShopDetail(final ShopDetailViewModel detail) {
		
		// A null detail throws inside the try and is only logged, because all the work happens on
		// this thread.
		new Thread() {
			public void run() {
				DbSession session = DbUtil.getDataManager();
				session.acquireConnection();
				try {
					insertOrUpdateModelByShopId(
							ShopDetailDataModel.class,
							detail.getShopId(),
							ShopModelConverter
									.toShopDetailDataModel(detail));
					
					
					insertOrUpdateModelByShopId(
							ShopBaseModel.class,
							detail.getShopId(),
							ShopModelConverter
									.toShopBaseModel(detail));
				} catch (Exception e) {
						LogUtil.logException("ShopDataAccess", e);
				} finally {
					session.releaseConnection();
				}
			}
		}.start();
	}
	
	
	
	/**
	 * 缓存商铺列表数据
	 * 
	 * @param offset
	 * @param shopList
	 */
	public void cacheShopList(
			final int offset,
            final List<ShopListViewModel> shopList) {

		// The whole list is written in one transaction, with each upsert nesting its own. For 3
		// shops, that is 3 list rows, 3 base rows and 3 favorite marks for the current user.
		new Thread() {
			public void run() {

				if (shopList == null)
					return;

				DbSession session = DbUtil.getDataManager();
				try {
					session.beginTransaction();
					int size = shopList.size();
					for (int i = 0; i < size; i++) {

						ShopListViewModel vewModel = shopList.get(i);

						insertOrUpdateModelByShopId(
								ShopListDataModel.class,
								vewModel.getShopId(),
								ShopModelConverter
										.toShopListDataModel(vewModel));
						insertOrUpdateModelByShopId(
								ShopBaseModel.class,
								vewModel.getShopId(),
								ShopModelConverter
										.toShopBaseModelFromList(vewModel));
						addFavoriteShop(vewModel.getShopId());
					}

					session.endTransaction();
				} catch (Exception e) {
					// Any failure rolls back the whole list.
					session.rollbackTransaction();
					LogUtil.logException("ShopDataAccess", e);
				}
			}
		}.start();
	}

	public void cacheShopListByType(
            final int offset,
            final List<ShopListViewModel> shopList,
            final String orderType, final String areaId) {

        new Thread() {
            public void run() {

                if (shopList == null)
                    return;

                DbSession session = DbUtil.getDataManager();
                try {
                    session.beginTransaction();
                    int size = shopList.size();
                    for (int i = 0; i < size; i++) {

                        ShopListViewModel vewModel = shopList.get(i);
                        // The type and area are stamped on before conversion, so the stored list
                        // row carries them.
                        vewModel.setSupportOrderType(orderType);
                        vewModel.setAreaId(areaId);

                        // Keyed by shop, order type and area, so the same shop can have one list
                        // row for each type and area pair. Unlike cacheShopList, this adds no
                        // favorite marks.
                        insertOrUpdateModel(
                                ShopListDataModel.class,
                                vewModel.getShopId(),
                                orderType,
                                areaId,
                                ShopModelConverter
                                        .toShopListDataModel(vewModel));

                        insertOrUpdateModelByShopId(
                                ShopBaseModel.class,
                                vewModel.getShopId(),
                                ShopModelConverter
                                        .toShopBaseModelFromList(vewModel));
                    }

                    session.endTransaction();
                } catch (Exception e) {
                    session.rollbackTransaction();
                    LogUtil.logException("ShopDataAccess", e);
                }
            }
        }.start();
    }
	

    /**
     *  缓存某个列表数据
     * @param vewModel
     */
   public void cacheShopListItem(final ShopListViewModel vewModel) {

        // Does the same work as cacheShopList for a single item, in its own transaction.
        new Thread() {
            public void run() {

                if (vewModel == null)
                    return;

                DbSession session = DbUtil.getDataManager();
                try {
                    session.beginTransaction();

                    insertOrUpdateModelByShopId(
                            ShopListDataModel.class,
                            vewModel.getShopId(),
                            ShopModelConverter
                                    .toShopListDataModel(vewModel));
                    insertOrUpdateModelByShopId(
                            ShopBaseModel.class,
                            vewModel.getShopId(),
                            ShopModelConverter
                                    .toShopBaseModelFromList(vewModel));
                    addFavoriteShop(vewModel.getShopId());
                    session.endTransaction();
                } catch (Exception e) {
                    session.rollbackTransaction();
                    LogUtil.logException("ShopDataAccess", e);
                }
            }
        }.start();
    }

	/**
	 * Marks the shop as a favorite of the current user with status 1, keyed by user and shop.
	 */
	private void addFavoriteShop(String shopId) {
		FavoriteShopDataModel df = new FavoriteShopDataModel();
		df.setShopID(shopId);
		String userId = UserService.getInstance().getCurrentUser().UserInfo.UserId;
		df.setUserID(userId);
		df.setStatusCode(1);
		upsert(FavoriteShopDataModel.class, "user_id=? and shop_id=?", new String[] { userId, shopId }, df);
	}
	
	private <T extends BaseDataModel> void insertOrUpdateModelByShopId(
			Class<T> clazz, final String shopId, BaseDataModel data) {
		LogUtil.logDebug("ShopDataAccess", "insertOrUpdateModelByShopId");
		// The key is shop_id alone, so an update changes every row of that shop, including list
		// rows for other order types or areas.
		upsert(clazz, "shop_id=?", new String[] { shopId }, data);
	}

	/**
	 * Updates every row matching where, or inserts data when none matches, in its own
	 * transaction (nested when the caller already has one).
	 */
	private <T extends BaseDataModel> void upsert(Class<T> clazz, String where, String[] args,
			BaseDataModel data) {
		DbSession session = DbUtil.getDataManager();
		try {
			session.beginTransaction();
			// The first matching row only decides between update and insert; the update itself
			// uses the same where clause.
			T queryResult = session.queryFirst(clazz, where, args);
			if (queryResult != null) {
				session.update(clazz, data, where, args);
			} else {
				session.insert(data);
			}
		} catch (ConfigException e) {
			session.rollbackTransaction();
			LogUtil.logException("ShopDataAccess", e);
		} finally {
			// endTransaction runs on both paths, including after a rollback.
			session.endTransaction();
		}
	}

    private <T extends BaseDataModel> void insertOrUpdateModel(
            Class<T> clazz,
            final String shopId,
            final String orderType,
            final String areaId,
            BaseDataModel data) {
        LogUtil.logDebug("ShopDataAccess", "insertOrUpdateModel");
        // Example: shop "S1", type "2", area "10" updates only the row with all three of those
        // values, or inserts one.
        upsert(clazz, "shop_id=? and support_order_type = ?  and area_id = ? ",
                new String[]{shopId, orderType, areaId}, data);
    }

	
	public String getShopDetails(String shopId) {
		DbSession session = DbUtil.getDataManager();
		session.acquireConnection();

		try {
			// Returns the stored detail text, or null when there is no row or the query throws.
			ShopDetailDataModel details = session.queryFirst(ShopDetailDataModel.class,
					"shop_id=?", new String[] { shopId });
			if (details != null) {
				return details.getDetails();
			}
		} catch (Exception e) {
			LogUtil.logException("ShopDataAccess", e);
		} finally {
			session.releaseConnection();
		}
		
		return null;
	}
	
	public List<ShopListViewModel> getFavoriteShops(int offset) {
		DbSession session = DbUtil.getDataManager();
		session.acquireConnection();

		try {
			// Loads every base row and every list row, then keeps only shops that are favorites of
			// the current user.
			List<ShopBaseModel> allShopBases = session
					.queryList(ShopBaseModel.class, null,
							null);
			List<ShopListDataModel> allShopLists = session
					.queryPage(ShopListDataModel.class, null, null, null,
							null);
			List<ShopListViewModel> shopListViewModels = ShopModelConverter
					.toShopListViewModels(allShopBases, allShopLists);

			List<FavoriteShopDataModel> favoriteShops = session
					.queryList(FavoriteShopDataModel.class, "user_id=?",
							new String[] { userManager.getCurrentUser().UserInfo.UserId });
			// Null when either side is missing; when no favorite matches, the result is an empty
			// list.
			if (shopListViewModels == null || favoriteShops == null) {
				return null;
			}
			List<ShopListViewModel> items = new ArrayList<ShopListViewModel>();
			// The output follows the order of the favorite rows, taking the first view model that
			// matches each one. For example, favorites [B, A] and shops [A, B, C] give [B, A].
			for (FavoriteShopDataModel df : favoriteShops) {
				for (ShopListViewModel sl : shopListViewModels) {
					if (df.getShopID().equals(sl.getShopId())) {
						items.add(sl);
						break;
					}
				}
			}
			return items;
		} catch (Exception e) {
			LogUtil.logException("ShopDataAccess", e);
		}
		finally {
			session.releaseConnection();
		}
		return null;
	}
	
	public List<ShopListViewModel> getShopList(int offset, final int limit, final String orderType, final String areaId) {
		DbSession session = DbUtil.getDataManager();
		session.acquireConnection();

		try {
			List<ShopBaseModel> allShopBases = session
					.queryList(ShopBaseModel.class, null,
							null);
			// Only list rows of the given order type and area, paged by limit and offset, are
			// joined with all base rows.
			List<ShopListDataModel> allShopLists = session
					.queryPage(ShopListDataModel.class,
                            "support_order_type = ?  and area_id = ? ",
                            new String[]{orderType, areaId}, limit,
							offset);
			return ShopModelConverter.toShopListViewModels(allShopBases, allShopLists);
		} catch (Exception e) {
			LogUtil.logException("ShopDataAccess", e);
		}
		finally {
			session.releaseConnection();
		}
		return null;
	}
	
	/**
	 * 清空列表历史缓存记录
	 */
	public void clearShopList() {
		DbSession session = DbUtil.getDataManager();
		try {
			session.acquireConnection();
			// Only list rows whose support_order_type is the empty string are removed, while rows
			// stored with a type stay. All favorite marks of every user are then deleted.
			session.delete(ShopListDataModel.class, "support_order_type = ? ", new String[] { "" });
			session.delete(FavoriteShopDataModel.class, null,
					null);
		} catch (Exception e) {
			LogUtil.logException("ShopDataAccess", e);
		}
		finally {
			session.releaseConnection();
		}
	}
	

	public void deleteShopById(String id) {
		DbSession session = DbUtil.getDataManager();
		try {
			session.acquireConnection();
			// Removes the shop's list rows and its favorite rows for every user; its base and
			// detail rows stay.
			session.delete(ShopListDataModel.class, "shop_id=?",
					new String[] { id });
			session.delete(FavoriteShopDataModel.class,
					"shop_id=?", new String[] { id });
		} catch (Exception e) {
			LogUtil.logException("ShopDataAccess", e);
		} finally {
			session.releaseConnection();
		}

	}

	public ShopDetailViewModel getShopDetailById(String id) {
		ShopDetailViewModel viewModel = null;

		DbSession session = DbUtil.getDataManager();
		session.acquireConnection();

		try {
			FavoriteShopDataModel fsdm = session.queryFirst(
					FavoriteShopDataModel.class,
					"user_id=? and shop_id=?",
                    new String[] { userManager.getCurrentUser().UserInfo.UserId, id });
			// A cached detail is returned only when the current user has the shop as a favorite;
			// otherwise the result is null.
			if (fsdm != null) {
				ShopBaseModel baseModel = session.queryFirst(
						ShopBaseModel.class, "shop_id=?",
						new String[] { id });
				ShopDetailDataModel detailModel = session.queryFirst(
						ShopDetailDataModel.class, "shop_id=?",
						new String[] { id });
				viewModel = ShopModelConverter.toShopDetailViewModel(
						baseModel, detailModel);
			}
		} catch (Exception e) {
			LogUtil.logException("ShopDataAccess", e);
		} finally {
			session.releaseConnection();
		}

		return viewModel;

	}
	
	/**
	 * 数据添加至本地缓存
	 * @param sdvm
	 */
	public void saveShopDetail(ShopDetailViewModel sdvm){

		// Does synchronously what cacheShopDetail does on a thread, and also marks the shop as a
		// favorite of the current user.
		DbSession session = DbUtil.getDataManager();
		session.acquireConnection();
		try{
			insertOrUpdateModelByShopId(
				ShopDetailDataModel.class,
				sdvm.getShopId(),
				ShopModelConverter
						.toShopDetailDataModel(sdvm));
			
			insertOrUpdateModelByShopId(
					ShopBaseModel.class,
					sdvm.getShopId(),
					ShopModelConverter
							.toShopBaseModel(sdvm));
			addFavoriteShop(sdvm.getShopId());
			}catch (Exception e) {
				LogUtil.logException("ShopDataAccess", e);
			} finally {
				session.releaseConnection();
			}
	}

	
	public boolean deleteShopDetail(String id) {
		DbSession session = DbUtil.getDataManager();
		session.acquireConnection();
		// There is no catch here, so exceptions reach the caller after the connection is released.
		try {
		boolean isSucceed1 = session.delete(ShopDetailDataModel.class, "shop_id=?", new String[] { id });
		boolean isSucceed2 = session.delete(FavoriteShopDataModel.class,"user_id=? and shop_id=?", new String[] { userManager.getCurrentUser().UserInfo.UserId, id });
		// True only when both deletes report success; the non-short-circuit & has no effect
		// because both deletes have already run.
		boolean isSucceed = isSucceed1 & isSucceed2;  
		LogUtil.logDebug("ShopDataAccess", "删除我的店铺缓存成功 deteleShopDetailFromLocal");
		return isSucceed;
		} finally {
			session.releaseConnection();
		}
	}

	public boolean deleteAllShopDetail() {
		LogUtil.logDebug("ShopDataAccess", "deleteAllShopDetail");
		DbSession session = DbUtil.getDataManager();
		session.acquireConnection();
		try {
			// Removes every detail row and leaves base, list and favorite rows in place.
			boolean isSucceed = session.delete(ShopDetailDataModel.class, null, null);
			return isSucceed;
		} finally {
			session.releaseConnection();
		}
	}

}
