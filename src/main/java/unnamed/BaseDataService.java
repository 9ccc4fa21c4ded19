/*
 * Keeps a local database of areas, trades and scopes in step with a server, and answers city
 * queries from it. syncBaseDataFromServer posts the last saved server time and the app sign, then
 * hands each returned list to a saver that, inside one transaction, deletes, updates or inserts
 * each record against the local rows. The server time is stored again only when the city save
 * succeeds, so a failed city batch is requested again on the next sync. loadBaseDataFromAssets
 * seeds cities from a bundled file when no sync has ever stored a time and the area table is
 * empty. The lock object serializes the main reads and refreshes, and the current city is cached
 * in memory and persisted as a system item.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.framework.business.model.AreaModel;
import com.rallefen.framework.business.model.ScopeModel;
import com.rallefen.framework.business.model.SystemItem;
import com.rallefen.framework.business.model.TradeModel;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;

/**
 * <b>功能描述：</b>基础数据服务<br>
 */
public class BaseDataService {

	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static BaseDataService instance;
	/**
	 * Cache of the selected city: filled lazily by getCurrentCity from the persisted id, and
	 * replaced by setCurrentCity on its background thread.
	 */
	private AreaModel currentCity;
	/**
	 * Sent with every sync request; while it is null, checkAppSign makes each sync return early.
	 */
	private String appSign;
	/**
	 * Monitor shared by city reads, refreshes and asset loading; Java monitors are reentrant, so
	 * saveCities can call getCityList while a refresh already holds it.
	 */
	private Object lock = new Object();

	private BaseDataService() {
		// The sign is read once here, so every sync uses the value the AppVersion lookup gave at
		// first use.
		String sign = AppVersion.getString("AppSign");
		setAppSign(sign);
	}

	public static BaseDataService getInstance() {
		if (instance == null) {
			instance = new BaseDataService();
		}
		return instance;
	}

	/**
	 * Status a record must carry to be kept when saving: the app settings mode, or 1 when no
	 * settings object is available.
	 */
	private static int getEnabledStatusCode() {
		AppSettings settings = PDWApplicationBase.getInstance().getAppSettings();
		return settings != null ? settings.getMode() : 1;
	}

	private void setAppSign(String appSign) {
		this.appSign = appSign;
	}

	/**
	 * syncBaseDataFromServer catches this exception and returns, so a missing sign skips the sync.
	 */
	private void checkAppSign() throws MessageException {
		if (appSign == null) { throw new MessageException("please invoke init() to set appsign first."); }
	}

	/**
	 * <pre>
	 * 描述: <br>
	 * 获取当前城市.
	 * </pre>
	 * @return
	 */
	public AreaModel getCurrentCity() {
		AreaModel area = null;
		// The cached city wins; otherwise the stored area id is resolved through getCityById. If
		// that id is not in the table the result is null, the cache stays empty and the lookup
		// repeats on the next call.
		if (currentCity != null) {
			area = currentCity;
		} else {
			SystemItem item = SystemItemService.getInstance().getSystemItem("KEY_CURRENT_CITY_NAME");
			if (item == null) {
				area = null;
			} else {
				currentCity = getCityById(item.ItemValue);
				area = currentCity;
			}
		}
		return area;
	}

	/**
	 * <pre>
	 * 描述：
	 * 设置当前城市
	 * </pre>
	 */
	public void setCurrentCity(final AreaModel model) {
		// Returns at once; persisting, caching and broadcasting happen on a new thread, so
		// getCurrentCity called straight after may still give the old city. A null model fails
		// inside that thread at the log call.
		new Thread(new Runnable() {
			@Override
			public void run() {
				LogUtil.logDebug("BaseDataService", "setCurrentCity, " + model.AreaId + ", areaName: " + model.AreaName);
				SystemItem item = new SystemItem();
				item.ItemKey = "KEY_CURRENT_CITY_NAME";
				item.ItemValue = model.AreaId;
				// The area id, not the name, is what gets stored under this key, and
				// getCurrentCity reads it back through getCityById.
				SystemItemService.getInstance().saveSystemItem(item);
				Intent it = new Intent("TestCustomBroadCast");
				it.putExtra("action", "CityService.City_Changed");
				it.putExtra("KEY_WORD_APP", PDWApplicationBase.appContext.getPackageName());
				// The cache is set before the broadcast so a receiver that calls getCurrentCity
				// already gets the new city.
				BaseDataService.this.currentCity = model;
				PDWApplicationBase.appContext.sendBroadcast(it);
			}
		}).start();
	}

	/**
	 * <pre>
	 * 描述: <br>
	 * 模糊查询.
	 * </pre>
	 * @param cityName
	 */
	public AreaModel findCityByName(String cityName) {
		synchronized (lock) {
			AreaModel city = null;

			// 没有搜索的关键字则直接返回null.
			if (cityName == null || "".equals(cityName))
				return city;

			// Each underscore in the LIKE pattern matches one character, so only eight-character
			// ids count as cities; the name matches if it contains cityName anywhere, and the
			// first row the database yields is returned.
			DbSession db = BaseDataManager.getDbHelper();
			try {
				db.open();
				// 城市长度是8位.
				city = db.findFirst(AreaModel.class, "Area_Name like ? and Area_ID like \"________\"", new String[] { "%" + cityName + "%" });
			} catch (ConfigException e) {
				// A configuration error gives the same null as no match.
				LogUtil.logException("BaseDataService", e);
			} finally {
				db.close();
			}
			return city;
		}
	}

	/**
	 * <pre>
	 * 描述：<br>
	 * 从本地获取城市清单.
	 * </pre>
	 * @return
	 */
	@SuppressWarnings("unchecked")
	@SuppressLint("UseValueOf")
	public List<AreaModel> getCityList() {
		synchronized (lock) {
			long start = System.currentTimeMillis();
			LogUtil.logDebug("BaseDataService", "getCityList: start--" + start);
			DbSession db = BaseDataManager.getDbHelper();
			List<AreaModel> result = null;
			try {
				// Only eight-character ids with status_code 1 are read, ordered by order_by
				// descending.
				db.open();
				// 查询条件：8位ID以及启用的城市.
				result = db.query(AreaModel.class, true, "area_id like \"________\" and status_code = ?", new String[] { new Integer(1).toString() }, null, null, "order_by desc", null);
			} catch (ConfigException e) {
				LogUtil.logException("BaseDataService", e);
			} finally {
				db.close();
			}
			List<AreaModel> models = new ArrayList<AreaModel>();

			// A failed query gives an empty list, never null.
			if (result == null) {
				return models;
			}
			// Sort letters are written onto the queried objects themselves before sorting.
			models = (List<AreaModel>) fillSortLetters(new ArrayList<AreaModel>(result));

			// Collections.sort is stable, so cities sharing a letter keep the order_by descending
			// order from the query.
			Collections.sort(models, new CityComparator());

			LogUtil.logDebug("BaseDataService", "getCityList.size:" + models.size());
			long end = System.currentTimeMillis();
			LogUtil.logDebug("BaseDataService", "getCityList: end--" + end);
			LogUtil.logDebug("BaseDataService", "getCityList: cost time:" + (end - start));
			return models;
		}
	}

	/**
	 * Orders cities by the sort letter that fillSortLetters set, not by name.
	 */
	@SuppressWarnings("rawtypes")
	class CityComparator implements Comparator {

		@Override
		public int compare(Object cityName1, Object cityName2) {

			return compareBySortLetters((AreaModel) cityName1, (AreaModel) cityName2);

		}

		private CityComparator() {
		}

		/**
		 * Equal letters give 0, "@" sorts first and "#" last, and anything else is compared as
		 * text. For example "B" against "#" returns -1 at the second check, and "#" against "A"
		 * returns 1 at the third.
		 */
		public int compareBySortLetters(AreaModel area1, AreaModel area2) {

			if (area1.getSortLetters() != null && area1.getSortLetters().equals(area2.getSortLetters())) {
				return 0;
			}
			if (("@".equals(area1.getSortLetters())) || ("#".equals(area2.getSortLetters()))) {
				return -1;
			}
			if (("#".equals(area1.getSortLetters())) || ("@".equals(area2.getSortLetters()))) {
				return 1;
			}

			// Letters are non-null here whenever fillSortLetters ran over the list first.
			return area1.getSortLetters().compareTo(area2.getSortLetters());

		}

	}

	/**
	 * 
	 * <pre>
	 * 描述: <br>
	 * 填充排序字母.
	 * </pre>
	 * @return
	 */
	private List<AreaModel> fillSortLetters(List<AreaModel> list) {
		// The first pinyin character, uppercased, becomes the letter; blank pinyin or a first
		// character outside A–Z becomes "#". For example "beijing" gives "B" and "1abc" gives "#".
		for (int i = 0; i < list.size(); i++) {
			AreaModel area = list.get(i);
			// 为空的添加#
			if (StringUtils.isBlank(area.AreaPinyin)) {
				area.setSortLetters("#");
			} else {
				// 取得拼音第一个字符-》字母
				String p = area.AreaPinyin.substring(0, 1).toUpperCase();
				if (p.matches("[A-Z]")) {
					area.setSortLetters(p.toUpperCase());
				} else {
					// 非字母添加#
					area.setSortLetters("#");
				}
			}
		}
		return list;
	}

	/**
	 * 
	 * <pre>
	 * 描述: <br>
	 * 获取城市根据城市ID.
	 * </pre>
	 * @param areaId
	 * @return
	 */
	public AreaModel getCityById(String areaId) {
		// Exact id match of any length and outside the lock; null for a null or empty id, no
		// match, or a configuration error.
		AreaModel city = null;

		// 没有搜索的关键字则直接返回null.
		if (areaId == null || "".equals(areaId))
			return city;

		DbSession db = BaseDataManager.getDbHelper();
		try {
			db.open();
			city = db.findFirst(AreaModel.class, "area_id = ? ", new String[] { areaId });
		} catch (ConfigException e) {
			LogUtil.logException("BaseDataService", e);
		} finally {
			db.close();
		}

		return city;
	}

	/**
	 * "1970-01-01" means no successful city save has stored a server time; loadBaseDataFromAssets
	 * and saveCities test for it.
	 */
	public String getLastServerTime() {
		SystemItem item = SystemItemService.getInstance().getSystemItem("SERVER_TIME_GET_CITY");
		return item == null ? "1970-01-01" : item.ItemValue;
	}

	/**
	 * <pre>
	 * 描述: <br>
	 * 获取基础数据.
	 * </pre>
	 */
	@SuppressWarnings("unchecked")
	public void syncBaseDataFromServer() {
		LogUtil.logDebug("BaseDataService", "getBaseDataFromServer");
		try {
			checkAppSign();
		} catch (MessageException e) {
			e.printStackTrace();
			return;
		}
		// LastTime carries the server time stored after the last successful city save, so each
		// request starts from the point reached last time.
		String url = ApiUrlBuilder.buildApiUrl("Sys/GetBaseData3");
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("LastTime", getLastServerTime()));
			params.add(new BasicNameValuePair("AppSign", appSign));
			ServerResponse rsp = HttpClientUtil.postFormSimple(url, null, params);
			LogUtil.logDebug("BaseDataService", "getBaseDataFromServer, server responsed");
			// A null or unsuccessful reply leaves all local data and the stored time unchanged.
			if ((rsp == null) || (rsp.isSuccess() == false)) return;

			List<AreaModel> cityList = new ArrayList<AreaModel>();
			List<AreaModel> areaList = (List<AreaModel>) rsp.getDataObject("AreaList", new TypeToken<List<AreaModel>>() {}.getType());
			// Blank ids are dropped here, but ids of any length are kept, unlike the asset path.
			for (AreaModel model : areaList) {
				if (!StringUtils.isBlank(model.AreaId)) {
					cityList.add(model);
				}
			}

			// Trades and scopes are saved whatever the city result, and their own results are
			// ignored. If one city batch fails, the next sync sends the same LastTime and the
			// cities are processed again.
			boolean isCitiesSaved = saveCities(cityList);
			List<TradeModel> tradeList = (List<TradeModel>) rsp.getDataObject("TradeList", new TypeToken<List<TradeModel>>() {}.getType());
			saveTrades(tradeList);
			List<ScopeModel> scopeList = (List<ScopeModel>) rsp.getDataObject("ScopeList", new TypeToken<List<ScopeModel>>() {}.getType());
			saveScopes(scopeList);
			if (isCitiesSaved) // 所有城市数据保存成功才更新last server time.
			{
				SystemItem item = new SystemItem();
				item.ItemKey = "SERVER_TIME_GET_CITY";
				item.ItemValue = rsp.getDataString("ServerCurrentTime");
				SystemItemService.getInstance().saveSystemItem(item);
				LogUtil.logDebug("BaseDataService", "save LastServerTime");
			}
		} catch (Exception ex) {
			LogUtil.logException("BaseDataService", ex);
		}
	}

	/**
	 * Holds both this object's monitor and the lock so the sync and the read that follows happen
	 * together; the sync swallows its own MessageException.
	 */
	public synchronized List<AreaModel> refreshCityList() throws MessageException {
		synchronized (lock) {
			syncBaseDataFromServer();
			return getCityList();
		}
	}

	@SuppressWarnings("unchecked")
	public synchronized void loadBaseDataFromAssets(Context context) throws MessageException {
		synchronized (lock) {
			// The server is tried first; the asset is read only if no city save has ever stored a
			// time and the area table is still empty.
			syncBaseDataFromServer();
			if (getLastServerTime().equals("1970-01-01")) // 如果已经下载过，就不用读取assets额数据
			{
				LogUtil.logDebug("BaseDataService", "getBaseData");
				try {
					List<AreaModel> tmp = getAllCitiesFromLocal();
					if (tmp == null || tmp.size() <= 0) {
						InputStream open = context.getResources().getAssets().open("base_data.txt");
						byte[] buffer;
						try {
							// The buffer is sized from available() and filled by one read; the
							// stream is closed in finally even if the read throws.
							int size = open.available();
							buffer = new byte[size];// 新建一个字符流大小的数组，长度为flow长度
							open.read(buffer);
						} finally {
							open.close();
						}
						// The asset text is decoded as UTF-8 and parsed in the same form as a
						// server reply.
						String flow = EncodingUtils.getString(buffer, "UTF-8");
						ServerResponse rsp = new ServerResponse(flow);
						if ((rsp == null) || (rsp.isSuccess() == false)) return;
						List<AreaModel> areaList = (List<AreaModel>) rsp.getDataObject("AreaList", new TypeToken<List<AreaModel>>() {}.getType());
						List<AreaModel> cityList = new ArrayList<AreaModel>();
						for (AreaModel model : areaList) {
							if (!StringUtils.isBlank(model.AreaId)) {
								// Only eight-character ids are kept, the same shape the city
								// queries match.
								if (model.AreaId.length() == 8) {
									cityList.add(model);
								}
							}
						}
						// No server time is stored after seeding, so the sentinel stays; on later
						// starts the table is no longer empty and the asset is skipped.
						saveCities(cityList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Children are rows whose id is the parent id plus exactly four characters, ordered by pinyin:
	 * parent "1234" matches "12345678" but not "123456". A configuration error returns null.
	 */
	public ArrayList<AreaModel> getProvinceCities(AreaModel parent) {
		LogUtil.logDebug("BaseDataService", "getProvinceCityFromLocal, " + parent.AreaId + ",  areaName: " + parent.AreaName);
		DbSession db = BaseDataManager.getDbHelper();
		List<AreaModel> result = null;
		try {
			db.open();
			result = db.query(AreaModel.class, true, "area_id like ?", new String[] { parent.AreaId + "____" }, null, null, "Area_Pinyin asc", null);
		} catch (ConfigException e) {
			LogUtil.logException("BaseDataService", e);
			return null;
		} finally {
			db.close();
		}

		return new ArrayList<AreaModel>(result);
	}

	/**
	 * Same pattern as getProvinceCities but ordered by order_by descending; open() sits outside
	 * the try, so an opening failure reaches the caller.
	 */
	public List<AreaModel> getChildCities(AreaModel parent) {
		DbSession db = BaseDataManager.getDbHelper();
		db.open();
		try {
			return db.query(AreaModel.class, true, "area_id like ?", new String[] { parent.AreaId + "____" }, null, null, "order_by desc", null);
		} catch (ConfigException e) {
			LogUtil.logException("BaseDataService", e);
		} finally {
			db.close();
		}

		return null;
	}

	private boolean saveCities(List<AreaModel> cities) {
		long start = System.currentTimeMillis();
		LogUtil.logDebug("BaseDataService", "saveCity start:" + start);
		// Nothing to save counts as success, which lets the sync store a new server time.
		if (cities == null || cities.size() == 0) {
			LogUtil.logWarn("BaseDataService", "saveCity end, empty list");
			return true;
		}
		boolean isAllOk = true; // 一旦有一条处理失败，则本次操作为失败.
		boolean result;
		DbSession db = BaseDataManager.getDbHelper();
		try {
			db.beginTransaction();

			// Local comparison sees only the rows getCityList returns: eight-character ids with
			// status_code 1.
			List<AreaModel> localCities = getCityList();
			boolean isOk = false;
			int size = cities.size();
			// This local copy shadows the cached field but refers to the same object.
			AreaModel currentCity = getCurrentCity(); // 当前选中的城市.
			for (int i = 0; i < size; i++) {
				AreaModel city = cities.get(i);
				if (city == null) {
					continue;
				}
				int cmp = compareCityWithLocal(city, localCities);
				// 名称与当前城市相同但ID不同时，更新当前城市的ID.
				if (currentCity != null && getLastServerTime().equals("1970-01-01") && currentCity.AreaName.equals(city.AreaName) && !currentCity.AreaId.equals(city.AreaId)) {
					// Only while no server time is stored: a current city whose name matches an
					// incoming city with another id takes that id, and is re-persisted on a
					// background thread. For example current "00000001" becomes "00000002".
					currentCity.AreaId = city.AreaId;
					setCurrentCity(currentCity);
				}
				// A record without the enabled status is deleted if present locally; an enabled
				// one is updated when it differs, inserted when absent, and left alone when
				// identical.
				if (city.StatusCode != getEnabledStatusCode()) {
					if (cmp != 0) {
						isOk = deleteCity(city, db);
						isAllOk = isAllOk && isOk;
					}
				} else if (cmp == 2) // 更新
				{
					isOk = updateCity(city, db);
					isAllOk = isAllOk && isOk;
				} else if (cmp == 0) {
					isOk = insertCity(city, db);
					isAllOk = isAllOk && isOk;
				}
			}

			LogUtil.logDebug("BaseDataService", "isOk :  " + isAllOk + ", isAllOk :  true");

			// The city helpers always return true, so in practice a failure comes through the
			// exception path below.
			if (!isAllOk) {
				db.rollback();
				result = false;
			} else {
				db.commit();
				result = true;
			}
		} catch (Exception ex) {
			LogUtil.logWarnThrowable("BaseDataService", ex);
			if (db != null) db.rollback();
			result = false;
		}

		LogUtil.logDebug("BaseDataService", "saveCity end, size: " + cities.size());

		long end = System.currentTimeMillis();
		LogUtil.logDebug("BaseDataService", "saveCite end:" + end);
		LogUtil.logDebug("BaseDataService", "time:" + (end - start));
		return result;
	}

	/**
	 * Existing trades are always updated, with no check for changes. Any failed record or
	 * exception rolls back the whole transaction and false is returned.
	 */
	private boolean saveTrades(List<TradeModel> trades) {
		LogUtil.logDebug("BaseDataService", "saveTrade");
		if (trades == null || trades.size() == 0) {
			LogUtil.logWarn("BaseDataService", "saveTrade end, empty list");
			return true;
		}
		boolean isOk = true; // 一旦有一条处理失败，则本次操作为失败.
		boolean isAllOk = true; // 处理过程中没有出现异常.
		DbSession db = BaseDataManager.getDbHelper();
		try {
			db.beginTransaction();
			// Local trades are loaded once, before the loop, and matched by TradeId.
			List<TradeModel> localTrades = db.queryAll(TradeModel.class, null, null);
			int size = trades.size();
			LogUtil.logDebug("BaseDataService", "size : " + size);
			for (int i = 0; i < size; i++) {
				TradeModel trade = trades.get(i);
				if (trade == null) {
					continue;
				}
				boolean contains = containsTrade(trade, localTrades);
				if (trade.StatusCode != getEnabledStatusCode()) {
					if (contains) {
						// Once a record fails, isOk stays false while the remaining records are
						// still processed.
						isOk = deleteTrade(trade, db) & isOk;
					}
				} else if (contains) // 更新
				{
					isOk = updateTrade(trade, db) & isOk;
				} else {
					isOk = insertTrade(trade, db) & isOk;
				}
			}
		} catch (Exception ex) {
			LogUtil.logException("BaseDataService", ex);
			isAllOk = false;
		} finally {
			// Commit or rollback happens here for both the normal path and the exception path.
			LogUtil.logDebug("BaseDataService", "isOk : " + isOk + ", isAllOk : " + isAllOk);
			if (!isOk || !isAllOk) {
				db.rollback();
			} else {
				db.commit();
			}
		}
		LogUtil.logDebug("BaseDataService", "saveTrade end, size: " + trades.size());
		return isOk && isAllOk;
	}

	private boolean saveScopes(List<ScopeModel> scopes) {
		LogUtil.logDebug("BaseDataService", "saveScope");
		if (scopes == null || scopes.size() == 0) {
			LogUtil.logWarn("BaseDataService", "saveScope end, empty list");
			return true;
		}
		boolean isOk = true; // 一旦有一条处理失败，则本次操作为失败.
		boolean isAllOk = true; // 处理过程中没有出现异常.

		DbSession db = BaseDataManager.getDbHelper();
		try {
			db.beginTransaction();

			List<ScopeModel> localScopes = db.queryAll(ScopeModel.class, null, null);
			int size = scopes.size();
			LogUtil.logDebug("test", "size: " + size);
			for (int i = 0; i < size; i++) {
				ScopeModel scope = scopes.get(i);
				if (scope == null) {
					continue;
				}
				boolean contains = containsScope(scope, localScopes);

				if (scope.StatusCode != getEnabledStatusCode()) {
					if (contains) {
						isOk = deleteScope(scope, db) & isOk;
					}
				} else if (contains) // 更新
				{
					isOk = updateScope(scope, db) & isOk;
				} else {
					isOk = insertScope(scope, db) & isOk;
				}
			}
		} catch (Exception ex) {
			LogUtil.logException("BaseDataService", ex);
			// The exception path rolls back here, so the finally block acts only when isAllOk is
			// still true, to avoid a second rollback.
			db.rollback();
			isAllOk = false;
		} finally {
			LogUtil.logDebug("BaseDataService", "isOk: " + isOk + ", isAllOk: " + isAllOk);
			if (isAllOk && !isOk) {
				db.rollback();
			} else if (isAllOk) {
				db.commit();
			}
		}
		LogUtil.logDebug("BaseDataService", "saveScope end, size: " + scopes.size());
		return isOk && isAllOk;
	}

	// 本地不存在返回0，与本地相同返回1，需要更新返回2
	private int compareCityWithLocal(AreaModel city, List<AreaModel> localCities) {
		// Same id with the same trimmed toString text, ignoring case, returns 1; any other
		// difference returns 2.
		for (AreaModel local : localCities) {
			if (local.AreaId.equals(city.AreaId)) {
				if (local.toString().trim().equalsIgnoreCase(city.toString().trim())) { return 1; }
				return 2;
			}
		}
		return 0;
	}

	private boolean deleteCity(AreaModel city, DbSession db) {
		LogUtil.logDebug("BaseDataService", "deleteCityFromLocal, " + city.AreaId + ", areaName : " + city.AreaName);
		// Runs inside the caller's transaction and reports true whatever the statement affected.
		db.execSql("DELETE\tFROM AREA_MODEL WHERE Area_ID = ?", new Object[] { city.AreaId });
		return true;
	}

	private boolean insertCity(AreaModel city, DbSession db) {
		db.execSql("INSERT INTO AREA_MODEL(Area_ID, Area_Name, Area_Pinyin,Is_Hot_City,Order_By,Status_Code) values(?,?,?,?,?,?)", new Object[] { city.AreaId, city.AreaName, city.AreaPinyin, city.IsHotCity, city.OrderBy, city.StatusCode });
		return true;
	}

	private boolean updateCity(AreaModel city, DbSession db) {
		LogUtil.logDebug("BaseDataService", "updateCityToLocal, " + city.AreaId + ", " + city.AreaName);
		ContentValues values = new ContentValues();
		values.put("Area_ID", city.AreaId);
		values.put("Area_Name", city.AreaName);
		values.put("Area_Pinyin", city.AreaPinyin);
		values.put("Is_Hot_City", city.IsHotCity);
		values.put("Order_By", city.OrderBy);
		values.put("Status_Code", city.StatusCode);
		db.update(AreaModel.class, values, "Area_ID=?", new String[] { city.AreaId });
		return true;
	}

	private boolean containsTrade(TradeModel trade, List<TradeModel> localTrades) {
		for (TradeModel local : localTrades) {
			if (local.TradeId.equals(trade.TradeId)) { return true; }
		}
		return false;
	}

	private boolean deleteTrade(TradeModel trade, DbSession db) {
		// Whatever delete reports is returned, so false here rolls back the whole trade batch.
		return db.delete(TradeModel.class, "trade_id = ?", new String[] { trade.TradeId });
	}

	private boolean insertTrade(TradeModel trade, DbSession db) {
		try {
			db.insert(trade);
			return true;
		} catch (ConfigException e) {
			// A configuration error returns false, which makes saveTrades roll back all its
			// records.
			LogUtil.logException("BaseDataService", e);
		}

		return false;
	}

	private boolean updateTrade(TradeModel trade, DbSession db) {
		ContentValues values = new ContentValues();
		values.put("Trade_Id", trade.TradeId);
		values.put("Trade_Name", trade.TradeName);
		values.put("Order_By", trade.OrderBy);
		values.put("Status_Code", trade.StatusCode);
		db.update(TradeModel.class, values, "Trade_Id=?", new String[] { trade.TradeId });
		return true;
	}

	private boolean containsScope(ScopeModel scope, List<ScopeModel> localScopes) {
		for (ScopeModel local : localScopes) {
			if (local.ScopeId.equals(scope.ScopeId)) { return true; }
		}
		return false;
	}

	private boolean deleteScope(ScopeModel scope, DbSession db) {
		return db.delete(ScopeModel.class, "scope_id=?", new String[] { scope.ScopeId });
	}

	private boolean insertScope(ScopeModel scope, DbSession db) {
		try {
			db.insert(scope);
			return true;
		} catch (ConfigException e) {
			LogUtil.logException("BaseDataService", e);
		}
		return false;
	}

	private boolean updateScope(ScopeModel scope, DbSession db) {
		ContentValues values = new ContentValues();
		values.put("scope_id", scope.ScopeId);
		values.put("scope_name", scope.ScopeName);
		values.put("Order_By", scope.OrderBy);
		values.put("Status_Code", scope.StatusCode);
		db.update(ScopeModel.class, values, "scope_id=?", new String[] { scope.ScopeId });
		return true;
	}

	public List<ScopeModel> getScopesByPrefix(String prefix) {
		String whereClause = "scope_id like ?";
		DbSession db = BaseDataManager.getDbHelper();
		db.open();
		try {
			// Any scope id starting with the prefix matches; "%" or "_" inside the prefix act as
			// wildcards, and a null prefix becomes the text "null%".
			return db.query(ScopeModel.class, whereClause, new String[] { prefix + "%" }, "order_by desc", null);
		} catch (ConfigException e) {
			LogUtil.logException("BaseDataService", e);
		} finally {
			db.close();
		}
		return null;
	}

	public List<TradeModel> getTradeList() {
		DbSession db = BaseDataManager.getDbHelper();
		db.open();
		try {
			// Eight underscores and "%" require at least eight characters: "12345678" matches,
			// "1234567" does not.
			return db.query(TradeModel.class, "Trade_Id like  \"________%\"", null, "order_by desc", null);
		} catch (ConfigException e) {
			LogUtil.logException("BaseDataService", e);
		} finally {
			db.close();
		}
		return null;
	}

	/**
	 * Every area row, whatever its status or id length; null on a configuration error.
	 * loadBaseDataFromAssets uses it to tell whether the table is empty.
	 */
	public List<AreaModel> getAllCitiesFromLocal() {
		DbSession db = BaseDataManager.getDbHelper();
		List<AreaModel> result = null;
		db.open();
		try {
			result = db.queryAll(AreaModel.class, null, null);
		} catch (ConfigException e) {
			LogUtil.logException("BaseDataService", e);
		} finally {
			db.close();
		}
		return result;
	}
}
