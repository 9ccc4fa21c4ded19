/*
 * Holds the single database configuration for base data and lazily opens one shared session over
 * it. The static initializer registers the five model classes before any static method can run, so
 * getDbHelper always passes a fully registered config.
 */
package unnamed;

import android.content.Context;

import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.framework.business.model.AppInfo;
import com.rallefen.framework.business.model.AreaModel;
import com.rallefen.framework.business.model.ScopeModel;
import com.rallefen.framework.business.model.SystemItem;
import com.rallefen.framework.business.model.TradeModel;

public class BaseDataManager {
 
	private static BaseDataHelper dbHelper;
	
	private static DatabaseConfig database;
	
	static {
		
		if (database == null) {
			database = createDatabase();
			database.addModel(SystemItem.class);	//系统变量
			database.addModel(AreaModel.class);		//区域
			database.addModel(ScopeModel.class);	//营业范围
			database.addModel(TradeModel.class);
			database.addModel(AppInfo.class);
		}
		
	}
	
	/**
	 * Synchronized so that concurrent first callers share one helper; the database name and
	 * version come from app config.
	 */
	public synchronized static DbSession getDbHelper() {
		if (dbHelper == null) {
			dbHelper = new BaseDataHelper(PDWApplicationBase.appContext, database);
		}		
		
		return dbHelper;
	}

	static class BaseDataHelper extends DbSession {

		protected BaseDataHelper(Context context, DatabaseConfig config) {
			super(context, AppVersion.getString("basedata_db_name"), AppVersion.getInt("basedata_db_version"), config);
		}

	}

	/**
	 * Reuses an existing config, so repeated calls return the same instance.
	 */
	public static DatabaseConfig createDatabase() {
		if (database == null) {
			database = new DatabaseConfig(AppVersion.getString("basedata_db_name"));
		}		
		return database;
	}
	
}
