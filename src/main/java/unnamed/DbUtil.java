/*
 * Builds one database configuration that lists the persisted model classes and hands out a single,
 * lazily created database session built on it. The static initializer runs once when the class
 * loads: it creates the DatabaseConfig named by the db_name setting and registers the models.
 * getDataManager then constructs the session on its first call from the application context, that
 * same name and db_version. Later calls return that same session.
 */
package unnamed;

import android.content.Context;

import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.pmh.model.datamodel.AlarmDataModel;
import com.rallefen.pmh.model.datamodel.CityCouponRelation;
import com.rallefen.pmh.model.datamodel.CityCustomerRelation;
import com.rallefen.pmh.model.datamodel.CouponDataModel;
import com.rallefen.pmh.model.datamodel.CouponListDataModel;
import com.rallefen.pmh.model.datamodel.CouponListShowDataModel;
import com.rallefen.pmh.model.datamodel.FavoriteDataModel;
import com.rallefen.pmh.model.datamodel.FavoriteShopDataModel;
import com.rallefen.pmh.model.datamodel.MarqueeImageDataModel;
import com.rallefen.pmh.model.datamodel.MemberCardDataModel;
import com.rallefen.pmh.model.datamodel.MerchantDataModel;
import com.rallefen.pmh.model.datamodel.MyCouponDataModel;
import com.rallefen.pmh.model.datamodel.OrderInfoDataModel;
import com.rallefen.pmh.model.datamodel.ShopBaseModel;
import com.rallefen.pmh.model.datamodel.ShopCouponRelation;
import com.rallefen.pmh.model.datamodel.ShopDetailDataModel;
import com.rallefen.pmh.model.datamodel.ShopListDataModel;
import com.rallefen.pmh.model.datamodel.ShopRankingModel;
import com.rallefen.pmh.model.datamodel.ShopSelectedDishRelationDataModel;
import com.rallefen.pmh.model.datamodel.SpecialDishModel;
import com.rallefen.pmh.model.viewmodel.DishCouponListModel;
import com.rallefen.pmh.model.viewmodel.DishViewModel;
import com.rallefen.pmh.model.viewmodel.OrderDetailViewModel;
import com.rallefen.pmh.model.viewmodel.PackageNmuModel;

public class DbUtil{
    /**
     * Filled once by the static initializer; the null check there is always true, since the field
     * starts null when the class loads.
     */
    private static DatabaseConfig dbConfig;
    private static PmrDataManager dataManager;

    static{
        // Logs once per class load, which marks when the configuration is built.
        LogUtil.logDebug("pmr.DBUtil", "DBUtil static, pmr");
        //数据库单例
        if(dbConfig==null){
            // The models registered here are the ones this config holds when getDataManager passes
            // it to the session, so a new persisted class must be added to this list.
            dbConfig = new DatabaseConfig(AppVersion.getString("db_name"));
            //将Model注册到框架内部管理类中
            dbConfig.registerModel(AlarmDataModel.class);
            dbConfig.registerModel(CityCouponRelation.class);
            dbConfig.registerModel(CityCustomerRelation.class);
            dbConfig.registerModel(CouponDataModel.class);
            dbConfig.registerModel(CouponListShowDataModel.class);
            dbConfig.registerModel(FavoriteDataModel.class);
            dbConfig.registerModel(MyCouponDataModel.class);
            dbConfig.registerModel(FavoriteShopDataModel.class);
            dbConfig.registerModel(MarqueeImageDataModel.class);
            dbConfig.registerModel(MerchantDataModel.class);
            dbConfig.registerModel(ShopDetailDataModel.class);
            dbConfig.registerModel(ShopCouponRelation.class);
            dbConfig.registerModel(ShopRankingModel.class);
            dbConfig.registerModel(SpecialDishModel.class);
            dbConfig.registerModel(MemberCardDataModel.class);
            dbConfig.registerModel(OrderInfoDataModel.class);
            dbConfig.registerModel(ShopListDataModel.class);
            dbConfig.registerModel(ShopBaseModel.class);
            dbConfig.registerModel(OrderDetailViewModel.class);
            dbConfig.registerModel(DishViewModel.class);
            dbConfig.registerModel(PackageNmuModel.class);
            dbConfig.registerModel(ShopSelectedDishRelationDataModel.class);
            dbConfig.registerModel(CouponListDataModel.class);
            dbConfig.registerModel(DishCouponListModel.class);
        }

    }

    /**
     * @return 数据库会话
     */
    public static synchronized DbSession getDataManager(){
        LogUtil.logDebug("pmr.DBUtil", "PMRDataManager getDataManager, pmr");
        // The synchronized modifier makes the null check and the construction atomic, so
        // concurrent first callers still share one session.
        if(dataManager==null){
            // PDWApplicationBase.appContext must be set before the first call, because it is
            // passed straight to the session constructor.
            dataManager = new PmrDataManager(PDWApplicationBase.appContext,dbConfig);
        }
        return dataManager;
    }

    /**
     * Only supplies the database name and version from AppVersion; the name is read again here
     * rather than taken from the config.
     */
    static class PmrDataManager extends DbSession{
        protected PmrDataManager(Context context, DatabaseConfig config) {
            super(context, AppVersion.getString("db_name"), AppVersion.getInt("db_version"), config);
            LogUtil.logDebug("pmr.DBUtil", "PMRDataManager, pmr");
        }

    }
}
