/*
 * Drives the system settings screen: it binds a fixed list of menu rows (city, cache, version,
 * feedback, about, more apps), a switch and popup for the arrive-at-shop reminder, and a logout
 * button shown only when a user id exists. onCreate must build the menu list before initViews, and
 * initViews must run before loadCacheSize and checkVersion, because those later steps use views
 * and the loading dialog that initViews assigns. Cache work runs in ClearCacheTask off the main
 * thread, and the version check reports back through listener callbacks that update a new-version
 * badge. Reminder settings are read from and written to the "com.rallefen.system.config"
 * preference file.
 */
package com.rallefen.pmh.ui.activity.setting;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.framework.business.model.AreaModel;
import com.rallefen.framework.widget.SlipButton;
import com.rallefen.framework.widget.wheelview.WheelView;
import com.rallefen.pmh.R;
import com.rallefen.pmh.ui.activity.ActivityBase;
import com.rallefen.pmh.ui.activity.CityListActivity;
import com.rallefen.pmh.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AlarmReminder;
import unnamed.AppInitHelper;
import unnamed.AppVersion;
import unnamed.ArrayWheelAdapter;
import unnamed.BaseDataService;
import unnamed.ConfigKeys;
import unnamed.ImeUtil;
import unnamed.LoadingDialog;
import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.PreferenceUtil;
import unnamed.StringUtils;
import unnamed.UserManager;
import unnamed.UserService;
import unnamed.VersionUpgradeDialog;
import unnamed.TitleBarHelper;

/**
 * Handles clicks for every menu row, the title back button, the logout button and the two buttons
 * inside the reminder popup through one onClick switch on view id.
 */
public class SystemSettingActivity extends ActivityBase implements View.OnClickListener {
    /**
     * 是否为首次（自动）版本检测
     */
    private boolean initialCheck = true;

    /**
     * Describes one settings row; initViews only reads viewId and titleRes, finding the row layout
     * by id and filling its title.
     */
    class MenuItem {
        public int titleRes;
        public int viewId;
        public boolean showArrow;
        public Class<?> targetClass;
        public boolean showDivider;
        public boolean showBadge;
    }

    /**
     * Order matters: initViews applies row-specific binding by list index, so index 0 gets the
     * location text, 1 the cache size, 2 the version info and 5 is hidden.
     */
    private List<MenuItem> menuItems = new ArrayList<MenuItem>();
    /**
     * Holds whichever row layout the binding loop in initViews handled last; it is reassigned on
     * each iteration.
     */
    private RelativeLayout currentItemLayout;
    /**
     * Assigned in bindCacheItem on the city row; null until initViews runs, which
     * onBroadcastReceived checks before updating it.
     */
    private TextView locationText;
    /**
     * Set on the clear-cache row in initViews; ClearCacheTask writes the measured size into it
     * from onPostExecute.
     */
    private TextView cacheSizeText;
    /**
     * Created in initViews and shared by the version check and ClearCacheTask, so it must exist
     * before checkVersion or loadCacheSize run.
     */
    private LoadingDialog loadingDialog;
    /**
     * Created once in checkVersion and reused by checkUpdate for manual checks, so its callbacks
     * see the shared initialCheck flag.
     */
    private VersionUpgradeDialog versionChecker;
    /**
     * Built with the wheel in buildRemindPopup; the ensure button reads the chosen minute text
     * from it.
     */
    private ArrayWheelAdapter minuteAdapter;

    /**
     * Badge on the version row, shown or hidden by the version-check callbacks through the
     * null-safe showView and hideView.
     */
    private ImageView newVersionFlag;
    /**
     * Cached Resources, assigned at the start of onCreate before any binding that reads strings
     * through it.
     */
    private Resources r;
    // 退出账号
    private Button logoutButton;
    private View logoutTopLine;
    private View logoutBottomLine;

    //添加到店提醒弹出框
    private RelativeLayout remindLayout;
    //到店提醒
    private TextView remindTimeText;
    /**
     * Main-thread handler used to dismiss the reminder popup on a later message-loop pass instead
     * of inside the button's own click.
     */
    private Handler handler = new Handler();
    private SlipButton remindSwitch;
    /**
     * Null when no popup exists; dismissRemindPopup resets it to null, so the next showRemindPopup
     * rebuilds it from the current saved minutes.
     */
    private PopupWindow remindPopup;
    private View remindPopupView;
    private WheelView minuteWheel;
    private Button ensureButton;
    private Button cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more);
        // Resources must be cached before initViews, because bindMenuItem reads titles through r.
        r = getResources();
        buildMenuItems();
        initViews();
        loadCacheSize();
        checkVersion();
    }

    /**
     * Loads the saved reminder minutes and on/off state, writes a default when the minutes are
     * missing, and wires the switch to persist changes. It depends on remindLayout already being
     * found by initViews.
     */
    private void initRemindTime() {
        remindTimeText = (TextView) findViewById(R.id.tv_set_remind_time);
        String time = PreferenceUtil.getString(SystemSettingActivity.this, "com.rallefen.system.config", ConfigKeys.systemConfigArriveTimeRemain);
        boolean isOpen = PreferenceUtil.getBoolean(SystemSettingActivity.this, "com.rallefen.system.config", ConfigKeys.systemConfigIsOpenArriveTimeRemain);

        remindSwitch = (SlipButton) findViewById(R.id.arrive_shop_remind_slip_btn_right);
        // 读取配置文件
        if (StringUtils.isEmpty(time)) {
            // An empty or missing value falls back to "20" and is saved at once, so later reads
            // and the wheel setup always find a number.
            time = "20";
            PreferenceUtil.saveValue(this, "com.rallefen.system.config", ConfigKeys.systemConfigArriveTimeRemain, time);
        }
        remindTimeText.setText(time);
        // The reminder-time row is shown only while the reminder is switched on, both at startup
        // and after each toggle.
        remindLayout.setVisibility(isOpen ? View.VISIBLE : View.GONE);
        remindSwitch.setCheck(isOpen);
        remindSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean checkState) {
                // 写入配置文件
                PreferenceUtil.saveValue(SystemSettingActivity.this, "com.rallefen.system.config", ConfigKeys.systemConfigIsOpenArriveTimeRemain, checkState);
                // Every toggle calls setArriveReminder(false) on the shared reminder right after
                // saving the new state.
                AlarmReminder.getInstance().setArriveReminder(false);
                //设置到店提醒时间时是否可点击
                remindTimeText.setEnabled(checkState);
                remindLayout.setVisibility(checkState ? View.VISIBLE : View.GONE);
            }

        });
    }

    /**
     * Inflates the popup view, hooks both its buttons to this activity's onClick, and fills a
     * cyclic five-row wheel from the minutes string array.
     */
    private void buildRemindPopup() {
        String[] minutes = getResources().getStringArray(R.array.clockadd_mins_array);
        remindPopupView = View.inflate(this, R.layout.remind_time_layout, null);
        ensureButton = (Button) remindPopupView.findViewById(R.id.btn_remind_time_ensure);
        cancelButton = (Button) remindPopupView.findViewById(R.id.btn_remind_time_cancel);
        ensureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        cancelButton.setText(R.string.btn_text_select_current_time);
        cancelButton.setTextColor(getResources().getColor(R.color.white));

        minuteAdapter = new ArrayWheelAdapter<String>(this, minutes);
        minuteWheel = (WheelView) remindPopupView.findViewById(R.id.wv_minute_wheelview);
        minuteWheel.setViewAdapter(minuteAdapter);
        minuteWheel.setVisibleItems(5);
        minuteWheel.setCyclic(true);
        // The wheel index is the displayed minutes minus one, so a saved "20" selects position 19;
        // the text must parse as an integer.
        minuteWheel.setCurrentItem(Integer.parseInt(remindTimeText.getText().toString()) - 1);
    }

    /**
     * Starts an automatic check whose callbacks use initialCheck to stay quiet on the first result
     * and only update the badge. Later results, from manual checks via checkUpdate, show the
     * upgrade dialog, a no-update toast or a network error.
     */
    private void checkVersion() {
        versionChecker = new VersionUpgradeDialog(this, true, new VersionUpgradeDialog.UpgradeListener() {
            @Override
            public void onUpgradeAvailable(boolean manual) {
                showView(newVersionFlag);
                // On the first, automatic result the flag is cleared instead of showing the
                // dialog, so the upgrade dialog appears only on later checks.
                if (!initialCheck) {
                    versionChecker.showUpgradeDialog();
                } else {
                    initialCheck = false;
                }
            }

            @Override
            public void onNoUpgrade() {
                hideView(newVersionFlag);
                if (!initialCheck) {
                    // 提示没有新版本
                    Toast.makeText(getApplicationContext(), R.string.more_check_newversion_done_prompt, Toast.LENGTH_SHORT).show();
                } else {
                    initialCheck = false;
                }
            }

            // On the first automatic failure the badge is hidden silently; later failures show the
            // network-unavailable toast and leave the badge as it is.
            @Override
            public void onUpgradeFailed(boolean manual) {

                // 手动检测版本下访问失败提示信息
                if (!initialCheck) {
                    showToast(getString(R.string.network_is_not_available));
                } else {
                    hideView(newVersionFlag);
                    initialCheck = false;
                }
            }

        });
        // Passing false marks this as the automatic check; checkUpdate passes true for a
        // user-started one.
        versionChecker.checkUpgrade(false, loadingDialog);
    }

    /**
     * Both helpers tolerate null and only change visibility when it differs, so callbacks can call
     * them before or after the badge is bound.
     */
    private void showView(View view) {
        if (view != null && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    private void hideView(View view) {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the six rows in a fixed order; the order must stay in step with the index switch in
     * initViews.
     */
    private void buildMenuItems() {
        // 城市切换
        MenuItem menuItem = new MenuItem();
        menuItem.viewId = R.id.more_city_change;
        menuItem.titleRes = R.string.more_change_city;
        menuItem.targetClass = null;
        menuItems.add(menuItem);

        // 清理缓存
        menuItem = new MenuItem();
        menuItem.viewId = R.id.more_clear_cache;
        menuItem.titleRes = R.string.more_clear_cache;
        menuItem.targetClass = null;
        menuItems.add(menuItem);

        // 版本
        menuItem = new MenuItem();
        menuItem.viewId = R.id.more_version_update;
        menuItem.titleRes = R.string.more_version_update;
        menuItem.showArrow = true;
        menuItem.targetClass = null;
        menuItem.showBadge = true;
        menuItems.add(menuItem);

        // 意见与反馈
        menuItem = new MenuItem();
        menuItem.viewId = R.id.more_advice_feedback;
        menuItem.titleRes = R.string.more_advice_feedback;
        menuItem.showArrow = true;
        menuItem.targetClass = FeedbackActivity.class;
        menuItems.add(menuItem);

        // 关于
        menuItem = new MenuItem();
        menuItem.viewId = R.id.more_about_us;
        menuItem.showDivider = true;
        menuItem.showArrow = true;
        menuItem.titleRes = R.string.more_about_us;
        menuItem.targetClass = AboutActivity.class;
        menuItems.add(menuItem);

        // 更多应用
        menuItem = new MenuItem();
        menuItem.viewId = R.id.more_apps;
        menuItem.titleRes = R.string.more_apps;
        menuItem.targetClass = MoreApplicationsActivity.class;
        menuItems.add(menuItem);
    }

    /**
     * Fills the row title from its string resource and hides the arrow image for every row.
     */
    private void bindMenuItem(RelativeLayout mlayout, MenuItem mItem) {
        TextView title = (TextView) mlayout.findViewById(R.id.tv_left);
        title.setText(r.getString(mItem.titleRes));
        ImageView arrow = (ImageView) mlayout.findViewById(R.id.img_left_more_listitem);
        arrow.setVisibility(View.GONE);
    }

    /**
     * Sets titles, finds the logout lines, creates the loading dialog, then binds each menu row by
     * index and registers this activity as its click listener.
     */
    @SuppressLint("CutPasteId")
    private void initViews() {

        String title = getResources().getString(R.string.system_setting_activity_name);
        TitleBarHelper.setTitle(this, title);// 导航标题

        RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.tv_more);

        remindLayout = (RelativeLayout) findViewById(R.id.set_remind_layout);

        TextView t = (TextView) rlayout.findViewById(R.id.title_with_back_title_btn_mid);
        t.setText(r.getString(R.string.more_title));
        LinearLayout l = (LinearLayout) rlayout.findViewById(R.id.title_with_back_title_btn_left);
        l.setVisibility(View.VISIBLE);
        l.setOnClickListener(this);

        logoutTopLine = findViewById(R.id.view_logout_top_line);
        logoutBottomLine = findViewById(R.id.view_logout_bottom_line);
        loadingDialog = new LoadingDialog(this, true);

        // Each row id from menuItems must exist in the layout, since the found view is used
        // without a null check.
        for (int i = 0; i < menuItems.size(); i++) {

            currentItemLayout = (RelativeLayout) findViewById(menuItems.get(i).viewId);

            LogUtil.logDebug("MoreActivity", "mlayout" + currentItemLayout + ",i" + i);

            bindMenuItem(currentItemLayout, menuItems.get(i));
            // Index-based special cases: 0 shows the location text, 1 shows a placeholder until
            // ClearCacheTask reports the size, 2 shows the app version and badge, and 5 hides the
            // row.
            switch (i) {
                case 0:
                    bindCacheItem(currentItemLayout);
                    break;
                case 1:
                    cacheSizeText = (TextView) currentItemLayout.findViewById(R.id.tv_info);
                    cacheSizeText.setVisibility(View.VISIBLE);
                    cacheSizeText.setText(getString(R.string.three_dot));
                    break;
                case 2:
                    TextView info = (TextView) currentItemLayout.findViewById(R.id.tv_info);
                    newVersionFlag = (ImageView) currentItemLayout.findViewById(R.id.img_new_version_flag);
                    try {
                        // The version text is set only when non-empty; if version lookup throws
                        // NameNotFoundException, the warning is logged and the info text stays
                        // hidden.
                        if (!StringUtils.isEmpty(AppVersion.getVersionName())) {
                            info.setText(AppVersion.getVersionName());
                        }

                        info.setVisibility(View.VISIBLE);

                    } catch (PackageManager.NameNotFoundException e) {
                        LogUtil.logWarnThrowable("MoreActivity", e);
                    }
                    break;
                case 5:
                    hideView(currentItemLayout);
                    break;

            }
            // Registered after the switch, so even the row hidden at index 5 keeps its listener.
            currentItemLayout.setOnClickListener(this);
        }

        //到店提醒
        initRemindTime();

        logoutButton = (Button) findViewById(R.id.btn_account_logout);
        // The logout button and its two lines stay in their layout-defined state unless a
        // non-empty user id is present.
        if (!StringUtils.isEmpty(UserManager.getUserId())) {

            logoutButton.setVisibility(View.VISIBLE);
            logoutBottomLine.setVisibility(View.VISIBLE);
            logoutTopLine.setVisibility(View.VISIBLE);

            logoutButton.setOnClickListener(this);
        }
    }

    /**
     * Dialog id 5 builds the yes/no logout confirmation that onPositiveClick acts on; id 3 builds
     * a non-cancelable progress dialog; other ids go to the base class.
     */
    @Override
    protected Dialog onCreateDialog(int dialogID) {
        Dialog dialog = null;
        switch (dialogID) {
            // 退出登录
            case 5:

                String logoutText1 = getString(R.string.dialog_title);
                String logoutText2 = getString(R.string.my_paidui_dialog_logout_title);
                String logoutText3 = getString(R.string.btn_txt_yes);
                String logoutText4 = getString(R.string.btn_txt_no);
                dialog = createDialog(this, logoutText1, logoutText2, logoutText3, logoutText4).create(dialogID);
                break;
            case 3:
                ProgressDialog pd = new ProgressDialog(this);
                pd.setMessage(getString(R.string.is_processing));
                pd.setCancelable(false);
                dialog = pd;
                break;
            default:
                dialog = super.onCreateDialog(dialogID);
                break;
        }

        return dialog;
    }

    /**
     * Only dialog id 5 has a positive action; every other id does nothing.
     */
    @Override
    public void onPositiveClick(int dialogID, DialogInterface dialog, int which) {
        switch (dialogID) {
            // 退出登录
            case 5: {

                // The logout call runs on its own thread, while local user info is removed, an
                // ACTION_USER_EXIT broadcast is sent and the screen closes without waiting for it.
                logoutInBackground();
                UserService.getInstance().removeUserInfo();
                sendAction("ACTION_USER_EXIT", (String) null);
                changeToLogin();
                break;
            }
            default: {
                break;
            }
        }
    }

    private void logoutInBackground() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                UserService.getInstance().logout();

            }
        }).start();
    }

    /**
     * 用户为登录时,跳转至到首页.
     */
    public void changeToLogin() {
        // Asks the main activity to open its jump page only when its static instance is set, then
        // always finishes this screen.
        LogUtil.logDebug("MoreActivity", "changeToLogin");
        if (MainActivity.instance != null) {
            MainActivity.instance.openJumpPage();
        }
        finish();

        LogUtil.logDebug("MoreActivity", "changeToLogin end");
    }

    /**
     * clearCache and loadCacheSize start a fresh ClearCacheTask with true or false; each AsyncTask
     * instance can run only once.
     */
    private void clearCache() {
        new ClearCacheTask().execute(new Boolean[]{Boolean.valueOf(true)});
    }

    private void loadCacheSize() {
        new ClearCacheTask().execute(new Boolean[]{Boolean.valueOf(false)});
    }

    /**
     * Binds the info text of the row passed in as the location display, hides its left extra text
     * and shows the city with offline checking on.
     */
    private void bindCacheItem(RelativeLayout mlayout) {

        locationText = (TextView) mlayout.findViewById(R.id.tv_info);
        TextView extraText = (TextView) mlayout.findViewById(R.id.tv_extras_info_left);
        extraText.setVisibility(View.GONE);
        updateLocationText(true);
    }

    /**
     * 更新location字段
     *
     * @param flag: 无网络时是否显示
     */
    private void updateLocationText(boolean flag) {
        // With flag true and no network, the text shows the offline string; otherwise it shows the
        // current city's name, or the locate prompt when no city is set.
        if (!NetworkUtil.isNetworkAvailable() && flag) {

            locationText.setText(getString(R.string.off_line));
            locationText.setVisibility(View.VISIBLE);

        } else {

            AreaModel currentArea = BaseDataService.getInstance().getCurrentCity();
            if (currentArea != null) {
                locationText.setText(currentArea.AreaName);
                locationText.setVisibility(View.VISIBLE);
            } else {
                locationText.setText(getString(R.string.citylist_locate));
                locationText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Without network, a toast is shown and no check starts. Otherwise a manual check is posted
     * through postDedupedMessage; it shows the loading dialog, ends any upgrade in progress and
     * checks again with manual set to true.
     */
    private void checkUpdate() {
        // 是否有网路
        if (!NetworkUtil.isNetworkAvailable()) {
            showToast(getString(R.string.network_is_not_available));
        } else {
            postDedupedMessage("2", 6000, new PdwActivityBase.ClickAction() {

                @Override
                public void execute() {
                    startCallback(loadingDialog);
                    versionChecker.finishUpgrade();
                    versionChecker.checkUpgrade(true, loadingDialog);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        // Refreshes the location text each time the screen returns, treating no network as
        // offline.
        updateLocationText(true);
        super.onResume();
    }

    @Override
    protected void onBroadcastReceived(String id, Object data) {
        // Blank ids are ignored; a city change refreshes the text with the offline check off, so
        // the new city shows even without network.
        if (!StringUtils.isBlank(id)) {
            if (id.equals("CityService.City_Changed") && locationText != null) {
                updateLocationText(false);
            } else if (id.equals("ACTION_RESET_APP") && this != null) {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // msg starts empty, so branches that don't set it, such as logout, the ensure button and
        // unknown ids, still reach showMessage with an empty string.
        String msg = "";
        switch (v.getId()) {
            case R.id.set_remind_layout:
                showRemindPopup(v);
                ImeUtil.hideSoftInput(SystemSettingActivity.this);
                break;
            case R.id.more_city_change:
                msg = getString(R.string.more_city_change_system_setting);
                if (NetworkUtil.isNetworkAvailable()) {
                    startActivity(new Intent(this, CityListActivity.class));
                } else {
                    showToast(getString(R.string.network_is_not_available));
                }
                break;
            case R.id.more_clear_cache:
                msg = getString(R.string.more_clear_cache_system_setting);
                clearCache();
                break;
            case R.id.more_version_update:
                msg = getString(R.string.more_version_update_system_setting);
                checkUpdate();
                break;
            case R.id.more_advice_feedback:
                msg = getString(R.string.more_advice_feedback_system_setting);
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.more_about_us:
                msg = getString(R.string.more_about_us_system_setting);
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.more_apps:
                msg = getString(R.string.more_apps_system_setting);
                startActivity(new Intent(this, MoreApplicationsActivity.class));
                break;
            case R.id.btn_account_logout:
                showDialog(5);
                break;
            case R.id.btn_remind_time_cancel:
                msg = getResources().getString(R.string.btn_remind_time_cancel);
                // While the wheel is still scrolling, the click returns early, which also skips
                // showMessage at the end.
                if (minuteWheel.isScrolling()) {
                    return;
                } else {
                    // Dismissal is posted to the handler rather than done inside the click
                    // callback of a button that lives in the popup.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissRemindPopup();
                        }
                    });
                }
                break;
            case R.id.btn_remind_time_ensure:
                if (minuteWheel.isScrolling()) {
                    return;
                } else {
                    // Reads the text of the wheel's current item, shows it, saves it as the
                    // reminder minutes and then calls setArriveReminder(false).
                    String text = minuteAdapter.getItemText(minuteWheel.getCurrentItem());
                    remindTimeText.setText(text);
                    PreferenceUtil.saveValue(SystemSettingActivity.this, "com.rallefen.system.config", ConfigKeys.systemConfigArriveTimeRemain,
                            text);
                    AlarmReminder.getInstance().setArriveReminder(false);
                    //移除popwindow
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissRemindPopup();
                        }
                    });
                }
                break;
            case R.id.title_with_back_title_btn_left:
                msg = getString(R.string.title_with_back_title_btn_left_system_setting);
                finish();
                break;
            default:
                break;
        }
        // Runs after every branch that doesn't return early, sending msg through showMessage.
        showMessage(SystemSettingActivity.this, msg);
    }

    /**
     * 添加到店提醒弹出框
     *
     * @param view
     */
    private void showRemindPopup(View view) {

        // The popup opens only while the reminder switch is on; when it is off, the click does
        // nothing.
        if (remindSwitch.getCheck()) {
            // A null popup is rebuilt, which also resets the wheel to the saved minutes.
            if (remindPopup == null) {
                buildRemindPopup();

                // 添加到店提醒popupwindow
                remindPopup = new PopupWindow(remindPopupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
                remindPopup.setAnimationStyle(R.style.Popwindow_anim_style);

            }
            remindPopup.setFocusable(true);
            remindPopup.setOutsideTouchable(true);
            // Setting a background drawable together with outside-touchable lets a touch outside
            // the popup dismiss it.
            remindPopup.setBackgroundDrawable(new BitmapDrawable());
            remindPopup.update();
            remindPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void onBackPressed() {
        String msg = getString(R.string.title_with_back_title_btn_left_system_setting);
        showMessage(SystemSettingActivity.this, msg);
        super.onBackPressed();
    }

    /**
     * 消除到店提醒弹出框
     */
    private void dismissRemindPopup() {
        if (remindPopup != null && remindPopup.isShowing()) {
            remindPopup.dismiss();
            // Clearing the reference makes the next showRemindPopup build a new popup; the
            // reference stays set if the popup was not showing.
            remindPopup = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any open popup when the activity is destroyed so it is not left attached to a
        // finished window.
        dismissRemindPopup();
    }

    // 参数为 true 时先清理缓存，然后返回缓存大小
    class ClearCacheTask extends AsyncTask<Boolean[], Void, String> {

        /**
         * Set only on the clearing path; onPostExecute uses it to decide whether to close the
         * loading dialog and show the success toast.
         */
        boolean clearing;

        @Override
        protected String doInBackground(Boolean[]... params) {
            // execute passes one Boolean array, so params[0] is that array and clearAndMeasure
            // receives it as its varargs.
            return clearAndMeasure(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            showCacheSize(result);
        }

        @Override
        protected void onProgressUpdate(Void... params) {
            showProgress(params);
        }

        protected String clearAndMeasure(Boolean... params) {
            // With true, it first publishes progress so the loading dialog shows on the main
            // thread, calls AppInitHelper.init, then measures the cache size; with false or null,
            // it only measures.
            if (params != null && params[0]) {
                clearing = true;
                publishProgress();
                AppInitHelper.init(SystemSettingActivity.this);
                return AppInitHelper.getCacheSize(SystemSettingActivity.this);
            }
            return AppInitHelper.getCacheSize(SystemSettingActivity.this);
        }

        protected void showProgress(Void... values) {
            loadingDialog.show();
        }

        protected void showCacheSize(String cache) {
            cacheSizeText.setText(cache);

            // The dialog and success toast appear only after a clear, so the silent size load at
            // startup shows just the number.
            if (clearing) {
                loadingDialog.dismiss();
                showToast(getString(R.string.more_system_setting_clear_cache_success));
            }
        }
    }
}
