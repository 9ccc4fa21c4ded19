/*
 * Single instance that clears favorites: it deletes all FavoriteDataModel and
 * FavoriteShopDataModel rows and sets collect_status to 0 on every coupon_data_model row, all in
 * one transaction on the shared session.
 */
package unnamed;

import com.rallefen.pmh.model.datamodel.FavoriteDataModel;
import com.rallefen.pmh.model.datamodel.FavoriteShopDataModel;

/**
 * 来自收藏/关注的数据的存取
 * 
 */
public class FavoriteDataAccess {
	private static FavoriteDataAccess instance = null;

	public static FavoriteDataAccess getInstance() {
		if (instance == null) {
			instance = new FavoriteDataAccess();
		}
		return instance;
	}

	private FavoriteDataAccess() {
	}

	public void removeUserFavorite() {
		LogUtil.logDebug("FavoriteDataAccess", "removeUserFavorite...");
		DbSession session = DbUtil.getDataManager();
		try {
			session.beginTransaction();
			session.delete(FavoriteDataModel.class, null, null);
			session.delete(FavoriteShopDataModel.class, null, null);
			// Receives the same session, so the coupon update runs inside the open transaction.
			updateCouponCollectStatus(session);
		} catch (Exception e) {
			LogUtil.logException("FavoriteDataAccess", e);
			session.rollbackTransaction();
		}
		session.endTransaction();
	}

	public void updateCouponCollectStatus(DbSession session) {
		try {
			String sql = "UPDATE coupon_data_model SET collect_status = 0";
			session.execSql(sql);
			LogUtil.logDebug("FavoriteDataAccess", "updateCouponCollectStatus sql:" + sql);
		} catch (Exception e) {
			// This failure is only logged, so removeUserFavorite does not roll back because of it.
			LogUtil.logException("FavoriteDataAccess", e);
		}
	}

}
