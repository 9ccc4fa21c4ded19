/*
 * Sets up the process at start. It registers an in-process receiver for the header-test action,
 * clears and then restores the cached location, and initialises the databases. It also starts app
 * tracking and crash logging, initialises the Baidu map SDK and sends stored crash reports in the
 * background. The location lives in static fields inherited from PDWApplicationBase: saveLocation
 * and restoreLocation change them under the same class lock, and persistLocation also writes them
 * to SystemItem rows that restoreLocation reads back. It further supplies the app code, the single
 * home-data request and the rule for reloading the config session.
 */
package com.rallefen.pmh.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.mapapi.SDKInitializer;
import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.framework.business.model.AreaModel;
import com.rallefen.framework.business.model.SystemItem;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppInfoService;
import unnamed.AppTrackingFacade;
import unnamed.AppVersion;
import unnamed.BaseDataManager;
import unnamed.ConfigHolder;
import unnamed.ConfigItem;
import unnamed.ConfigKeys;
import unnamed.CrashReportSender;
import unnamed.DbUtil;
import unnamed.LogUtil;
import unnamed.ServerApiUrls;
import unnamed.StringUtils;
import unnamed.SystemItemService;

public class PMHApplication extends PDWApplicationBase {
    public static String channelName = "";
    public static AreaModel areaModel; // 全局选择的城市
    /**
     * Ten minutes in milliseconds (600000), passed to the tracker as its timeout.
     */
    private final long refreshInterval = 10L * 60L * 1000L;

    /**
     * Being static synchronized, it locks PMHApplication.class, the same monitor restoreLocation
     * holds while writing these fields.
     */
    public static synchronized void saveLocation(double latitude, double longitude, String address) {
        LogUtil.logDebug("PMHApplication",
                "latitude:" + latitude + " longitude:" + longitude);

        currentLatitude = latitude;
        currentLongitude = longitude;
        currentAddress = address;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public void initMap(Context context) {
        SDKInitializer.initialize(context);
    }

    /**
     * The pair (0, 0) counts as no location; any other pair, even one with a single zero
     * coordinate, counts as known.
     */
    public static boolean hasLocation() {
        return currentLatitude != 0 || currentLongitude != 0;
    }

    /**
     * Stores each value as a SystemItem under the keys restoreLocation reads, with numbers as
     * String.valueOf text (31.5 becomes "31.5"), then updates the in-memory copy.
     */
    public static void persistLocation(double latitude, double longitude, String address) {
        SystemItem latitutdeItem = new SystemItem();
        SystemItem longitudeItem = new SystemItem();
        SystemItem addressItem = new SystemItem();

        latitutdeItem.ItemKey = "DBLatitude";
        latitutdeItem.ItemValue = String.valueOf(latitude);

        longitudeItem.ItemKey = "DBLongitude";
        longitudeItem.ItemValue = String.valueOf(longitude);

        addressItem.ItemKey = "DBAddress";
        addressItem.ItemValue = address;

        SystemItemService systemItemService = SystemItemService.getInstance();
        systemItemService.saveSystemItem(latitutdeItem);
        systemItemService.saveSystemItem(longitudeItem);
        systemItemService.saveSystemItem(addressItem);
        saveLocation(latitude, longitude, address);
    }

    /**
     * Reads all three rows outside the lock, then fills the fields only if no location is known
     * yet and every row exists, so a fix saved by saveLocation in the meantime is kept. A stored
     * value that is not a number makes Double.valueOf throw.
     */
    private void restoreLocation() {
        SystemItemService systemItemService = SystemItemService.getInstance();
        SystemItem latitutdeItem = systemItemService.getSystemItem("DBLatitude");
        SystemItem longitudeItem = systemItemService.getSystemItem("DBLongitude");
        SystemItem addressItem = systemItemService.getSystemItem("DBAddress");
        synchronized (PMHApplication.class) {
            if (!hasLocation() && latitutdeItem != null && longitudeItem != null
                    && addressItem != null) {
                currentLatitude = Double.valueOf(latitutdeItem.ItemValue);
                currentLongitude = Double.valueOf(longitudeItem.ItemValue);
                currentAddress = addressItem.ItemValue;

            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_request_header_test");
        HeaderTestReceiver headerTestReceiver = new HeaderTestReceiver();
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this process reach
        // it.
        LocalBroadcastManager.getInstance(this).registerReceiver(headerTestReceiver, intentFilter);

        LogUtil.logDebug("PMHApplication", "PMRApplication, onCreate");
        // Zeroed before the worker thread starts, so restoreLocation there finds no location
        // unless saveLocation ran first.
        currentLatitude = 0; // 全局纬度
        currentLongitude = 0; // 全局经度

        // 初始化基数据
        BaseDataManager.getDbHelper();

        // 初始化全局DB
        DbUtil.getDataManager();

        /**
         * 初始网络参数
         */
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The same version and code pair is passed to CrashReportSender.onLog below.
                AppInfoService.getInstance().setCredentials("1.1", "PMH");
                AppTrackingFacade appTrackingFacade = new AppTrackingFacade();
                appTrackingFacade.setTimeoutMillis(refreshInterval);
                appTrackingFacade.setPollInterval(PMHApplication.this, 0);
                appTrackingFacade.setRetryCount(PMHApplication.this, 4);
                appTrackingFacade.startTracking(PMHApplication.this);
                LogUtil.logDebug("PMHApplication", "Application onCreate end");
                // Runs last on this worker thread, so the location database reads stay off the
                // main thread and happen after tracking setup.
                restoreLocation();
            }
        }).start();

        CrashReportSender.getInstance().onLog("1.1", "PMH");

        /**
         * 百度地图初始化
         */
        initMap(this);

        // 发送备份文件
        new HeaderSendTask().execute();
    }

    class HeaderSendTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on the AsyncTask worker; the result is only logged.
            boolean result = CrashReportSender.getInstance().sendCrashReports(appContext);
            LogUtil.logDebug("PMHApplication", "发送成功" + result);
            return result;
        }
    }

    class HeaderTestReceiver extends BroadcastReceiver {
        private HeaderTestReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action_request_header_test")) {
                // Sets the inherited flag and never clears it here, so one broadcast leaves it on
                // for the rest of the process.
                requestHeaderTest = "1";
            }
        }
    }

    @Override
    protected void setAppCode() {
        APP_CODE = "PMH";
    }

    @Override
    protected List<ConfigItem> createHomeRequests() {
        // Returns a one-item list whose text is the API URL built for "Sys/GetHomeData".
        List<ConfigItem> retrunValue = new ArrayList<ConfigItem>();
        ConfigItem api;
        api = new ConfigItem();
        api.setText(ServerApiUrls.getApiUrl("Sys/GetHomeData"));
        retrunValue.add(api);
        return retrunValue;
    }

    /***
     * 检查Session：Session无值时刷新；已保存的API版本为空或与当前版本不一致时也刷新
     */
    @Override
    public void checkSession() {
        session = ConfigHolder.getConfig();
        if (StringUtils.isEmpty(session.getBaseUrl())) {
            // Session 不存在 -> 立即刷新
            session.reload();
        } else {
            appContext.getSharedPreferences("com.rallefen.system.config", Context.MODE_PRIVATE);
            // String.valueOf turns a null stored version into the text "null", which is not "" but
            // still triggers a reload unless the version name is itself "null".
            String result = new StringBuilder(String.valueOf(AppVersion
                    .getStoredVersion(ConfigKeys.systemConfigVersionName))).toString();
            String key = "";
            try {
                // If the version name cannot be read, key stays "" and the check below always
                // reloads: an empty result passes the first test, and any other result differs
                // from "".
                key = AppVersion.getVersionName();
            } catch (PackageManager.NameNotFoundException e) {
                LogUtil.logWarnThrowable("PMHApplication", e);
            }
            if ("".equals(result) || !key.equals(result)) {
                if (session != null) {
                    session.reload();
                }
            }
        }
    }
}
