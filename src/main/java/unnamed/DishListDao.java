/*
 * Static helpers that store the dishes selected for each shop as ShopSelectedDishRelationDataModel
 * rows keyed by shop_id. saveDishes replaces a shop's whole selection in one transaction.
 * deleteDishes, saveDish and queryDishes each hold a connection around one statement. An empty
 * shop id makes every method return at once, with queryDishes returning null.
 */
package unnamed;

import com.rallefen.pmh.model.datamodel.ShopSelectedDishRelationDataModel;
import com.rallefen.pmh.model.viewmodel.DishViewModel;

import java.util.List;

public class DishListDao {

    public static void saveDishes(String shopId, List<DishViewModel> dishes) {
        // A null list leaves the stored rows untouched, while an empty list deletes all of them.
        if (StringUtils.isEmpty(shopId) || dishes == null) {
            return;
        }
        DbSession session = DbUtil.getDataManager();
        try {
            session.beginTransaction();
            // Deleting first makes the stored set match the given list exactly.
            session.delete(ShopSelectedDishRelationDataModel.class, "shop_id = ?", new String[] {shopId});
            for (DishViewModel dish : dishes) {
                // Dishes with a count of zero or less are skipped, so a dish set to 0 disappears
                // from the stored selection.
                if (dish == null || dish.DishNum <= 0d) {
                    continue;
                }
                session.insert(dish.transferToShopSelectedDishRelationDataModel(shopId));
            }
            session.endTransaction();
        } catch (Exception e) {
            LogUtil.logWarnThrowable("DishListDao", e);
            // The rollback also undoes the delete, so the previous selection stays in place.
            session.rollbackTransaction();
        }
    }

    public static void deleteDishes(String shopId) {
        if (StringUtils.isEmpty(shopId)) {
            return;
        }
        DbSession session = DbUtil.getDataManager();
        try {
            session.acquireConnection();
            session.delete(ShopSelectedDishRelationDataModel.class, "shop_id = ?", new String[] {shopId});
        } catch (Exception e) {
            LogUtil.logWarnThrowable("DishListDao", e);
        } finally {
            session.releaseConnection();
        }
    }

    public static void saveDish(String shopId, ShopSelectedDishRelationDataModel viewModel) {
        if (StringUtils.isEmpty(shopId) || viewModel == null ||
                StringUtils.isEmpty(viewModel.getDishId())) {
            return;
        }
        DbSession session = DbUtil.getDataManager();
        try {
            session.acquireConnection();
            // Changes the one stored row matching both shop_id and dish_id, and does not insert a
            // new one.
            session.update(ShopSelectedDishRelationDataModel.class,
                    viewModel,
                    "shop_id = ? and dish_id = ?",
                    new String[] {shopId, viewModel.getDishId()});
        } catch (Exception e) {
            LogUtil.logWarnThrowable("DishListDao", e);
        } finally {
            session.releaseConnection();
        }
    }

    public static List<ShopSelectedDishRelationDataModel> queryDishes(String shopId) {
        List<ShopSelectedDishRelationDataModel> list = null;
        if (StringUtils.isEmpty(shopId)) {
            return list;
        }
        DbSession session = DbUtil.getDataManager();
        try {
            session.acquireConnection();
            // The list stays null when the query fails.
            list = session.queryList(ShopSelectedDishRelationDataModel.class, "shop_id = ?", new String[] {shopId});
        } catch (Exception e) {
            LogUtil.logWarnThrowable("DishListDao", e);
        } finally {
            session.releaseConnection();
        }
        return list;
    }
}
