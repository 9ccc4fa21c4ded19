/*
 * Shows a city picker: a list headed by a row for the device's located city, followed by the city
 * list from BaseDataService, and saves the tapped city as the current city. onResume starts a
 * background load whose result comes back through the handler, which rebuilds cityItems with
 * locateItem at index 0 and can then start location. The location callback resolves an AreaModel
 * on another thread and then, on the UI thread, writes a status code and display name into
 * locateItem. The row click reads that status code to decide whether to save, retry or warn. In
 * select mode, reached through an Intent extra, choosing a city also opens MainActivity and back
 * needs a second press.
 */
package com.rallefen.pmh.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.framework.business.model.AreaModel;
import com.rallefen.pmh.R;
import com.rallefen.pmh.library.PMHApplication;
import com.rallefen.pmh.model.viewmodel.MessageViewModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityStack;
import unnamed.BaseDataService;
import unnamed.BusyFlag;
import unnamed.CityLocateChecker;
import unnamed.LocationService;
import unnamed.LogUtil;
import unnamed.MessageException;
import unnamed.NetworkUtil;
import unnamed.StringUtils;
import unnamed.TitleBarHelper;

/**
 * 切换城市
 */
@SuppressLint("HandlerLeak")
public class CityListActivity extends ActivityBase {
    /** 启动时间 */
    private long startTime;
    /** 热门城市列表 */
    private ListView hotCityList;
    /** 空白视图 */
    private View emptyView;
    /** 正在加载提示信息 */
    private TextView loadingText;
    /** 刷新提示信息 */
    private TextView refreshHintText;
    /** 刷新按钮 */
    private Button refreshButton;
    /** 热门城市适配器 */
    private CityAdapter adapter;
    /** 定位到的城市 */
    private AreaModel locatedArea;
    /** 当前设置的城市 */
    private AreaModel currentArea;
    /** 默认flag */
    private final int defaultFlag = 1;
    /** 退出应用用的标记位 */
    private BusyFlag exitHelper = new BusyFlag();
    /** 定位城市 */
    private final AreaModel locateItem = new AreaModel();
    /** 所有城市 */
    private final ArrayList<AreaModel> cityItems = new ArrayList<AreaModel>();
    /** 是否是选择城市模式,主要影响验证是否登录的操作 */
    private boolean isSelectMode = false;
    /** 用于跳转的数据 */
    private MessageViewModel jumpData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.logDebug("CityListActivity", "进入了切换城市界面的onCreate");

        setContentView(R.layout.citylist);

        // The start time is taken first, so the back button's 500 ms guard counts from creation.
        recordStartTime();
        // Extras are read before initContent because the title bar built there branches on
        // isSelectMode.
        readIntentExtras();

        // Views are looked up before initContent, because initAdapter hands emptyView to the list
        // and loadCityData later writes to these text views.
        initViews();
        initContent();
        // currentArea is filled on a background thread; until it is assigned it stays null, and
        // the position-0 click handler compares against it.
        loadCurrentArea();

        LogUtil.logDebug("CityListActivity", "进入了切换城市界面的onCreate end");
    }

    private void initViews() {
        // The empty view doubles as the loading and failure panel; it starts in the loading state
        // with the refresh hint and button hidden.
        emptyView = findViewById(R.id.rl_no_data);
        loadingText = (TextView) findViewById(R.id.tv_no_data);
        refreshHintText = (TextView) findViewById(R.id.tv_no_data_clickrefresh);
        refreshButton = (Button) findViewById(R.id.btn_refresh);
        loadingText.setText(getString(R.string.citylist_hotcity_loading));
        refreshHintText.setVisibility(View.GONE);
        refreshButton.setVisibility(View.GONE);

        // The refresh button appears only after a failed load and reloads from the network, then
        // locates again.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_refresh:
                        loadCityData(true, true);
                    break;

                    default:
                    break;
                }
            }
        });
    }

    /**
     * 记录当前启动的时间，<br/>
     * 以此来防止快速点击引起的多次操作
     */
    private void recordStartTime() {
        // Read by the title bar's back button, which ignores clicks in the first 500 ms.
        startTime = System.currentTimeMillis();
    }

    /**
     * 读取Intent里面的额外数据，<br />
     * 以此决定当前页面的显示模式
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra or a null Intent leaves isSelectMode false, which is the normal
            // picker mode.
            isSelectMode = intent.getBooleanExtra("KEY_CITYLIST_INTENT", false);
            // Kept only to be forwarded unchanged to MainActivity by jumpToMain.
            jumpData = (MessageViewModel) intent
                    .getSerializableExtra("MESSAGE_JUMP_TO_ACTIVITY_DATA");
        }
    }

    private void initContent() {
        // 刷新系统设置显示
        TitleBarHelper.setTitle(this, getResources().getString(
                R.string.more_city_change_system_setting));
        // Hidden until the handler receives a non-empty city list; until then the empty view is
        // what shows.
        hotCityList = (ListView) findViewById(R.id.citylist_list_hot);
        hotCityList.setVisibility(View.GONE);

        // Must run after readIntentExtras, since every branch in it depends on isSelectMode.
        initTitleBar();

        noopInit();

        // The adapter is created here, and loadCityData calls notifyDataSetChanged on it, so this
        // must precede the first onResume.
        initAdapter();
        LogUtil.logDebug("CityListActivity", "加载界面完成");
    }

    /**
     * 加载当前城市信息
     */
    private void loadCurrentArea() {
        // The lookup runs off the UI thread, and the result is written straight into the field
        // without notifying anything.
        Thread loadCurrentAreaThread = new Thread() {
            @Override
            public void run() {
                currentArea = BaseDataService.getInstance().getCurrentCity();
            }
        };
        loadCurrentAreaThread.start();
    }

    @Override
    protected void onResume() {
        // 启动的时候都需要加载城市列表
        super.onResume();
        // With a network, an empty list triggers a network refresh plus location; a filled list
        // only retries location if the last attempt failed. Without a network the cached list is
        // loaded, still with auto-locate.
        if (NetworkUtil.isNetworkAvailable()) {
            // 启动的时候，先加载城市列表
            if (cityItems.size() <= 0) {
                loadCityData(true, true);
            } else {
                // 自动尝试定位城市
                if (locateItem.AreaName.equals(getString(R.string.locate_fail))) {
                    // Returning to the screen after a failed location retries it, without
                    // reloading the cities.
                    retryLocate();
                }
            }
        } else {
            // wantReloadData false reads the cached list instead of refreshing from the network.
            loadCityData(false, true);
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.logDebug("CityListActivity", "onDestroy");
        // Both location services are stopped here, so no location requests are left running once
        // the screen is destroyed.
        LocationService.getInstance().stopLocatePosition();
        LocationService.getInstance().stopLocateAddress();

        super.onDestroy();
    }

    /**
     * 加载城市列表
     * 
     * @param wantReloadData
     *            是否要实时加载数据
     * @param wantAutoLocate
     *            是否要在加载完数据后自动进行地址定位操作
     */
    private void loadCityData(Boolean wantReloadData, Boolean wantAutoLocate) {
        // 加载中提示
        loadingText.setText(R.string.citylist_hotcity_loading);
        // Resets the empty view to its loading state, then fetches on a worker thread and posts
        // the list to the handler with what 1.
        refreshHintText.setVisibility(View.GONE);
        refreshButton.setVisibility(View.GONE);
        // Redraws the list so any locateItem change is shown alongside the loading state.
        adapter.notifyDataSetChanged();

        // 启动线程开始加载
        Thread cityThread = new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.logDebug("CityListActivity", "CityList getBaseData");
                List<AreaModel> baseDataList = null;
                // A failed refresh only logs the MessageException, so the list stays null and the
                // handler shows the failure panel.
                if (!wantReloadData) {
                    baseDataList = BaseDataService.getInstance().getCityList();
                } else {
                    try {
                        baseDataList = BaseDataService.getInstance().refreshCityList();
                    } catch (MessageException e) {
                        LogUtil.logException("CityListActivity", e);
                    }
                }

                // 加载完成后，触发UI改变
                Message msg = handler.obtainMessage(1, baseDataList);
                // arg1 carries wantAutoLocate to the handler: 1 means start location after a
                // non-empty list is shown, -1 means don't.
                msg.arg1 = wantAutoLocate ? 1 : -1;
                handler.sendMessage(msg);
            }
        });

        cityThread.start();
    }

    /**
     * 返回首部
     */
    private void scrollToTop() {
        // Called by the handler right after a new list is set.
        hotCityList.scrollTo(0, 0);
    }

    /**
     * 初始化方法，主要作一些占位的初始化操作
     */
    private void noopInit() {

    }

    /**
     * 标记是否已经定位到支持的城市
     * 
     * @return 是否已加载到支持的城市
     */
    private boolean hasLocatedCity() {
        // True for any name other than the failure or waiting text, so the initial empty name and
        // unsupported names also count; the click handler only asks when StatusCode is 0.
        String locateAreaName = locateItem.AreaName;
        return !locateAreaName.equals(getString(R.string.locate_fail))
                && !locateAreaName.equals(getString(R.string.citylist_title_wait));
    }

    /**
     * 再次尝试加载城市
     */
    private void retryLocate() {
        // Without a network only a toast is shown and locateItem is left as it is.
        if (!NetworkUtil.isNetworkAvailable()) {
            showToast(this.getString(R.string.network_is_not_available));
        } else {
            String getItem = locateItem.AreaName;
            // While the waiting text is shown a request is already running, so a second one is not
            // started.
            if (getItem != null && getItem.equals(getResources().getString(R.string.citylist_title_wait))) {
                return;
            }
            startLocate();
        }
    }

    /**
     * 开始定位当前的城市
     */
    private void startLocate() {
        // The waiting text marks a request in progress; retryLocate checks for it to avoid
        // duplicate requests.
        locateItem.AreaName = getResources().getString(R.string.citylist_title_wait);
        adapter.notifyDataSetChanged();
        // Cleared so a click before the callback cannot save the area from an earlier attempt.
        locatedArea = null;

        LocationService.getInstance().requestCityName(new LocationService.CityNameListener() {

            @Override
            public void onCityNameLocated(final String cityName, final AreaModel area) {
                // Area resolution runs on its own thread and switches back to the UI thread only
                // to update locateItem and the adapter.
                Thread cityThread = new Thread() {
                    @Override
                    public void run() {

                        if (area != null) {
                            LogUtil.logDebug("CityListActivity",
                                    "定位成功,当前城市：" + area.AreaName);
                            // A located area is also stored in the application-wide field.
                            PMHApplication.areaModel = area;
                        }
                        locatedArea = area;
                        // When the location service returns no usable area, the city is looked up
                        // by its name in BaseDataService instead.
                        if (locatedArea == null || locatedArea.AreaName == null) {

                            // 模糊匹配，如果城市数据加载不完整或者动态加载的时候尝试模糊匹配，防止无法匹配定位到的城市
                            locatedArea = BaseDataService.getInstance()
                                    .findCityByName(cityName);
                        }

                        // locateItem backs the visible row and notifyDataSetChanged is called on
                        // the UI thread, so the update is posted there.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (cityItems != null) {
                                    // An empty list means the base data has not arrived, so only
                                    // the raw name is shown; otherwise it is checked against the
                                    // loaded cities.
                                    if (cityItems.size() <= 0) {
                                        applyLocateName(cityName);
                                    } else {
                                        matchLocatedCity(cityItems, cityName);
                                    }
                                }
                            }
                        });
                    }
                };
                cityThread.start();
            }
        });
    }

    /**
     * 设置定位的城市名称
     * 
     * @param cityName
     *            城市名称
     */
    private void applyLocateName(final String cityName) {
        LogUtil.logDebug("CityListActivity", "没有获得基础数据");
        // A blank or null name becomes the failure text. Otherwise StatusCode 2 marks a name shown
        // without base data, and clicking that row only shows the offline toast.
        if (cityName == null || "".equals(cityName)) {
            locateItem.AreaName = getString(R.string.locate_fail);
        } else {
            locateItem.StatusCode = 2;
            locateItem.AreaName = cityName;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 匹配定位城市
     * 
     * @param cities
     *            可选的城市列表
     * @param cityName
     *            定位的城市名称
     */
    private void matchLocatedCity(ArrayList<AreaModel> cities, String cityName) {
        // Matching is by exact AreaName. The scan also visits index 0, locateItem itself, whose
        // name at this point is the waiting text.
        if (locatedArea != null && locatedArea.AreaName != null) {
            boolean isContaint = false;
            for (AreaModel a : cities) {
                if (a.AreaName.equals(locatedArea.AreaName)) {
                    isContaint = true;
                    break;
                }
                LogUtil.logDebug("CityListActivity", "热门城市:   " + a.AreaName);
            }
            if (isContaint) {
                LogUtil.logDebug("CityListActivity", "定位成功");
                // StatusCode 0 with a real name lets the row save the city. The row shows
                // cityName, the raw located name, not locatedArea's name.
                locateItem.StatusCode = 0;
                locateItem.AreaName = cityName;
            } else {
                LogUtil.logDebug("CityListActivity", "这是定位成功,但不支持城市");
                // Example: a located area named X that is absent from the list becomes "X(" plus
                // the unsupported text plus ")", with StatusCode 1 so clicks do nothing.
                locateItem.StatusCode = 1;
                locateItem.AreaName = locatedArea.AreaName
                        + "("
                        + getResources().getString(
                                R.string.citylist_no_support_current_city) + ")";
            }
        }
        // 城市加载出错,但返回了GPS定位的城市.
        else {
            // With no resolved area but a name, the row shows that name as unsupported, using the
            // same suffix format.
            if (cityName != null && !"".equals(cityName)) {
                LogUtil.logDebug("CityListActivity", "这是定位成功，但不支持定位城市");
                locateItem.StatusCode = 1;

                locateItem.AreaName = cityName
                        + "("
                        + getResources().getString(
                                R.string.citylist_no_support_current_city) + ")";
            }
            // 定位失败
            else {
                LogUtil.logDebug("CityListActivity", "定位失败");
                // Failure also uses StatusCode 0; the click handler then sees the failure text
                // through hasLocatedCity and retries.
                locateItem.StatusCode = 0;
                locateItem.AreaName = getResources().getString(R.string.locate_fail);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        // StatusCode 1 at start means a click on the locate row does nothing until location
        // reports.
        locateItem.StatusCode = 1;
        // The sort letters come from the locate title resource, so the adapter draws a section
        // header above row 0 with that text.
        locateItem.setSortLetters(getString(R.string.citylist_title_locate));
        locateItem.AreaPinyin = "header";
        locateItem.AreaName = "";
        // The adapter holds the same cityItems instance, so clearing or filling cityItems changes
        // what it shows once notifyDataSetChanged is called.
        adapter = new CityAdapter(this, R.layout.citylist_listitem, cityItems, true);

        emptyView.setVisibility(View.VISIBLE);
        // The list shows emptyView whenever cityItems is empty, which covers both loading and
        // failure.
        hotCityList.setEmptyView(emptyView);
        hotCityList.setAdapter(adapter);
        hotCityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < 0 && position >= cityItems.size()) {
                    return;
                }

                // Row 0 is always locateItem, because the handler adds it before the loaded
                // cities.
                if (position == 0) {
                    if (locateItem.StatusCode.intValue() == 0) {
                        // 如果定位成功，并支持该城市，则保存该城市
                        if (hasLocatedCity()) {
                            // In normal mode the located city is saved only if it differs from the
                            // current one. In select mode it is always saved, so a choice is
                            // stored even when it is unchanged.
                            if ((locatedArea != null && currentArea != null
                                    && !currentArea.AreaName.equals(locatedArea.AreaName))
                                    || isSelectMode) {
                                saveSelectedCity(locatedArea);
                                currentArea = locatedArea;
                            }
                            // In select mode MainActivity is opened before this screen finishes,
                            // passing on any jumpData.
                            if (isSelectMode) {
                                // 跳转之。
                                jumpToMain();
                            }
                            CityListActivity.this.finish();
                        } else if (locateItem.AreaName.equals(getString(R.string.locate_fail))) {
                            retryLocate();
                        }
                    }
                    // 显示提示信息
                    else if (locateItem.StatusCode.intValue() == 2) {
                        // StatusCode 2 comes from applyLocateName, where a name was located before
                        // the city list loaded.
                        showToast(getString(R.string.off_line_toast));
                    }
                } else {
                    // Any other row is a loaded city and is saved directly, with no comparison to
                    // currentArea.
                    saveSelectedCity(cityItems.get(position));
                    if (isSelectMode) {
                        // 跳转之。
                        jumpToMain();
                    }
                    CityListActivity.this.finish();
                }
            }
        });
    }

    /**
     * 需要跳转到主界面
     */
    private void jumpToMain() {
        // jumpData is attached only when the Intent supplied one.
        Intent intent = new Intent();

        if (jumpData != null) {
            intent.putExtra("MESSAGE_JUMP_TO_ACTIVITY_DATA", jumpData);
        }

        intent.setClass(CityListActivity.this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        // 返回按钮
        LinearLayout btnLeft = (LinearLayout) findViewById(R.id.title_with_back_title_btn_left);
        TextView btnLeftText = (TextView) findViewById(R.id.tv_title_with_back_left);
        btnLeft.setVisibility(View.VISIBLE);
        // In select mode the back text is hidden and no click listener is set, so leaving goes
        // through the back key's double-press.
        if (isSelectMode) {
            btnLeftText.setVisibility(View.GONE);
        } else {
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: a tap 300 ms after onCreate is ignored and one at 600 ms closes the
                    // screen; Math.abs also accepts a clock that moved backwards.
                    if (Math.abs(System.currentTimeMillis() - startTime) >= 500) {
                        CityListActivity.this.finish();
                    }
                }
            });
        }

        // 中间标题
        TextView btnMid = (TextView) findViewById(R.id.title_with_back_title_btn_mid);
        btnMid.setVisibility(View.VISIBLE);
        // Select mode uses its own title string.
        if (isSelectMode) {
            btnMid.setText(getResources().getString(R.string.citylist_title_select));
        } else {
            btnMid.setText(getResources().getString(R.string.citylist_title));
        }

        // 右侧
        LinearLayout btnRight = (LinearLayout) findViewById(R.id.title_with_back_title_btn_right);
        // Only select mode gets the refresh button that reloads every city.
        if (isSelectMode) {
            TextView btnRefresh = (TextView) findViewById(R.id.tv_title_with_refreash);
            btnRefresh.setVisibility(View.VISIBLE);
            btnRefresh.setDuplicateParentStateEnabled(false);
            btnRefresh
                    .setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refreash_selector));
            // 重新获取所有城市
            btnRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtil.isNetworkAvailable()) {
                        // Clearing first makes the list show the loading panel. A location
                        // callback that arrives before the reload completes then takes the
                        // applyLocateName path.
                        cityItems.clear();
                        loadCityData(true, true);
                    } else {
                        showToast(CityListActivity.this.getString(R.string.network_is_not_available));
                    }
                }
            });
        }

        // 重新定位
        TextView btnLocate = (TextView) findViewById(R.id.tv_title_with_right);
        btnRight.setVisibility(View.VISIBLE);
        btnLocate.setDuplicateParentStateEnabled(false);
        btnLocate.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.btn_locate_drawable));
        btnLocate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 把城市列表滚到最上边
                if (hotCityList != null) {
                    // Posted through the handler, so the selection change runs on a later pass of
                    // the UI thread's message loop.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hotCityList.setSelection(0);
                        }
                    });
                }

                // Relocation has the same guards as elsewhere: no network gives a toast, and a
                // request already running is left alone.
                retryLocate();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, including a cancel, keeps this screen open.
        switch (resultCode) {
            case RESULT_OK:
                // 跳转之。
                if (isSelectMode) {
                    jumpToMain();
                }
                CityListActivity.this.finish();
            break;

            default:
            break;
        }
    }

    /**
     * 保存已经选中的城市。
     * 
     * @param area
     *            已选择的城市信息
     */
    private void saveSelectedCity(AreaModel area) {
        // Logs the chosen name, so area must not be null here.
        LogUtil.logDebug("CityListActivity", area.AreaName);

        // The chosen city is stored as the current city in the shared data service.
        BaseDataService.getInstance().setCurrentCity(area);
    }

    /**
     * 处理返回操作
     */
    private void handleBack() {
        // First press shows a toast and marks exitHelper busy; a press while it still reports busy
        // resets CityLocateChecker and finishes.
        if (exitHelper.isBusy()) {
            CityLocateChecker.getInstance(this).reset();
            finish();
        } else {
            showToast(getString(R.string.exit_app));
            exitHelper.markBusy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyDownSuccess = true;

        switch (keyCode) {
            // 返回键
            case KeyEvent.KEYCODE_BACK:
                // Outside select mode back simply closes the screen.
                if (!isSelectMode) {
                    finish();
                } else {
                    handleBack();
                }
            break;

            default:
                // Only non-back keys go to the default handling; back is reported as consumed.
                isKeyDownSuccess = super.onKeyDown(keyCode, event);
            break;
        }

        return isKeyDownSuccess;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result = null;
        switch (id) {
            // Id -999 builds the yes/no exit confirmation; other ids fall through to the base
            // class.
            case -999:
                result = createDialog(this, getString(R.string.dialog_title),
                        getString(R.string.ensure_exit), getString(R.string.btn_txt_yes),
                        getString(R.string.btn_txt_no)).create(id);
            break;

            default:
                result = super.onCreateDialog(id);
            break;
        }
        return result;
    }

    @Override
    public void onPositiveClick(int id, DialogInterface dialog, int which) {
        switch (id) {
            case -999:
                // Confirming exit finishes the other stacked activities, calls closeAll, finishes
                // this one and then kills the process.
                ActivityStack.getInstance().finishAllExcept(this.getClass());
                closeAll();
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            break;

            default:
            break;
        }

    }

    /**
     * 城市列表适配器
     */
    class CityAdapter extends ArrayAdapter {
        /** 城市列表 */
        ArrayList<AreaModel> areas;
        /** layout id */
        int layoutRes;
        /** 是否显示右箭头 */
        boolean showArrow;
        /** 活动 */
        Activity activity;

        /**
         * Returns the AreaModel at the position instead of ArrayAdapter's stored element.
         */
        @Override
        public Object getItem(int position) {
            return getArea(position);
        }

        /**
         * The list is kept in areas, and getCount and getArea read it directly.
         */
        public CityAdapter(Activity context, int textViewResourceId, ArrayList<AreaModel> areas,
                boolean arrow) {
            super(context, textViewResourceId, areas);
            this.areas = areas;
            layoutRes = textViewResourceId;
            activity = context;
            showArrow = arrow;
        }

        @Override
        public int getCount() {
            // The count follows the shared list's size, so row 0 is included once the handler has
            // added it.
            return this.areas.size();
        }

        public AreaModel getArea(int position) {
            return this.areas.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are reused when possible and inflated from layoutRes only when none is passed
            // in.
            if (convertView == null) {
                convertView = LayoutInflater.from(CityListActivity.this).inflate(layoutRes, null);
            }

            LinearLayout catalog = (LinearLayout) convertView.findViewById(R.id.ll_cit_catalog);

            TextView textView = (TextView) convertView.findViewById(R.id.tv_citylist_item_name);
            TextView city_catalog = (TextView) convertView.findViewById(R.id.tv_city_catalog);
            textView.setText(getArea(position).AreaName);
            ImageView arrowImage = (ImageView) convertView
                    .findViewById(R.id.iv_citylist_item_rightarrow);
            ImageView imageResView = (ImageView) convertView.findViewById(R.id.iv_divider);

            // The section key is the first character of the row's sort letters.
            int section = getSortLetterAt(position);

            int p = findSectionPosition(section);
            // A header shows only on the first row of its section. Example: with sort letters A at
            // rows 1 and 2, row 1 shows header A and no divider, and row 2 hides the header and
            // shows the divider.
            if (position == p) {
                imageResView.setVisibility(View.GONE);
                city_catalog.setVisibility(View.VISIBLE);
                catalog.setVisibility(View.VISIBLE);
                city_catalog.setText(getArea(position).getSortLetters());
            } else {
                imageResView.setVisibility(View.VISIBLE);
                catalog.setVisibility(View.GONE);
                city_catalog.setVisibility(View.GONE);
            }
            if (showArrow) {
                arrowImage.setVisibility(View.INVISIBLE);
            } else {
                arrowImage.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        /**
         * 根据位置获得其表示的字母
         * 
         * @param position
         *            位置序号
         * @return 与数据一一对应的字母
         */
        public int getSortLetterAt(int position) {
            return areas.get(position).getSortLetters().charAt(0);
        }

        /**
         * 根据字母获得其首次出现的位置
         * 
         * @param section
         *            字母
         * @return 位置序号，没有找到时返回-1
         */
        @SuppressLint("DefaultLocale")
        public int findSectionPosition(int section) {
            // A linear scan from the top that skips empty sort strings and compares the uppercased
            // first character.
            for (int i = 0; i < getCount(); i++) {
                // 获得拼音首字母
                String sortStr = areas.get(i).getSortLetters();
                if (StringUtils.isEmpty(sortStr)) {
                    continue;
                }

                if (sortStr.toUpperCase().charAt(0) == section) {
                    return i;
                }
            }

            // Returned when no row starts with that letter.
            return -1;
        }
    }

    private final int singleDataFlag = 2;

    /**
     * Built as a field on the UI thread, so handleMessage runs there and can touch views directly.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    LogUtil.logDebug("BaseDataService", "获取城市列表成功");
                    @SuppressWarnings("unchecked")
                    ArrayList<AreaModel> result = (ArrayList<AreaModel>) msg.obj;

                    // Activity已经不活动了，就什么都不作了。
                    if (isFinishing()) {
                        // A result that arrives after finishing is dropped without touching the
                        // views.
                        LogUtil.logDebug("CityListActivity", "Activity已经关闭");
                        break;
                    }
                    LogUtil.logDebug("CityListActivity", "CityList HotCity result: " + result);
                    // Only a non-empty list replaces the contents; null, from a failed refresh, or
                    // empty goes to the failure branch.
                    if (result != null && result.size() > 0) {
                        LogUtil.logDebug("CityListActivity", "CityList HotCity result  size: "
                                + result.size());
                        hotCityList.setVisibility(View.VISIBLE);
                        // The list is rebuilt as locateItem followed by the loaded cities, so row
                        // 0 stays the locate row after every reload.
                        cityItems.clear();
                        cityItems.add(locateItem);
                        cityItems.addAll(result);
                        adapter.notifyDataSetChanged();

                        scrollToTop();

                        // Location starts only after the cities are in place, so the callback can
                        // take the matching path.
                        if (msg.arg1 == 1) {
                            startLocate();
                        }
                    } else {
                        // The locate row is marked failed too, so a later onResume retries
                        // location.
                        locateItem.AreaName = getResources().getString(R.string.locate_fail);

                        // The failure text and refresh controls appear in the empty view, which
                        // the now-empty list displays.
                        loadingText.setText(getString(R.string.locate_citylist_fail));
                        refreshHintText.setVisibility(View.VISIBLE);
                        refreshButton.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                    LogUtil.logDebug("CityListActivity", "热门城市加载完成");
                break;

                default:
                break;
            }
        }
    };

}
