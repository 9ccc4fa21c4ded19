package com.rallefen.pmh.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.rallefen.framework.app.PdwActivityGroupBase;
import com.rallefen.framework.business.model.AreaModel;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.MessageViewModel;
import com.rallefen.pmh.ui.activity.setting.HomePageListActivity;
import com.rallefen.pmh.ui.activity.setting.LoginActivity;
import com.rallefen.pmh.ui.activity.shop.DishShopListActivity;
import com.rallefen.pmh.ui.activity.user.MyOrderListActivity;
import com.rallefen.pmh.ui.activity.user.MyPaiduiActivity;
import com.rallefen.pmh.ui.activity.user.MyPaiduiActivityGroup;
import com.rallefen.pmh.widget.MainMenuView;

import unnamed.ActivityStack;
import unnamed.ApiResponse;
import unnamed.AsyncTaskRunner;
import unnamed.BaseDataService;
import unnamed.BusyFlag;
import unnamed.CityLocateChecker;
import unnamed.ConfirmDialog;
import unnamed.DataHelper;
import unnamed.ItemData;
import unnamed.LogUtil;
import unnamed.MessageRouter;
import unnamed.MessageService;
import unnamed.NetworkUtil;
import unnamed.PushResultListener;
import unnamed.StringUtils;
import unnamed.TitleBarHelper;
import unnamed.UserManager;
import unnamed.VersionUpgradeDialog;

/****
 * 首页
 */
public class MainActivity extends MenuGroupBase implements View.OnClickListener {

    private MainMenuView menuView;

    public static boolean tabSwitching = false;

    public boolean closing;

    /**
     * 获取当前Activity的实例
     */
    public static MainActivity instance = null;

    private Context context;

    private LinearLayout tabContent;

    private static final String TAG = "MainActivity";

    /**
     * 标签点击监听器
     */
    private final AdapterView.OnItemClickListener tabClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
            switchTab(index, true);
        }
    };

    private boolean hasHomeCity;


    public static boolean resumed;

    private ClickCallback backClickListener;

    public static interface ClickCallback {
        public abstract void onClick();
    }

    private static int orderTabIndex = 1;
    public static int myTabIndex = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handleLaunchIntent();

        initApp();
        initViews();

        // 检查版本更新
        initChecker();


        startPushService();
    }

    private void handleLaunchIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            handleMessageJump(intent);
        }

    }

    private VersionUpgradeDialog checker;

    private boolean firstResume = true;

    private void initChecker() {
        checker = new VersionUpgradeDialog(this, new VersionUpgradeDialog.UpgradeListener() {

            @Override
            public void onUpgradeFailed(boolean isUserCheck) {
            }

            @Override
            public void onUpgradeAvailable(boolean isUserCheck) {
                checker.showUpgradeDialog();
            }

            @Override
            public void onNoUpgrade() {
            }
        });
        checker.checkUpgrade(false, null);
    }


    private final BusyFlag exitGuard = new BusyFlag();

    @Override
    public void onDestroy() {

        if (closing) {
            closing = false;
            closeAll();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        LogUtil.logDebug(TAG, "finish...");
        super.finish();
    }

    public void restartApp() {
        LogUtil.logDebug(TAG, "reset...");
        closeAll();
        super.finish();
        ActivityStack.getInstance().finishAllExcept(getClass());
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    /**
     * 页面创建
     */
    private void initApp() {
        instance = this;
        context = this;
        TitleBarHelper.setTitle(this, getString(R.string.main_activity_name));
    }

    /**
     * 容器加载
     */
    private void initViews() {

        menuView = (MainMenuView) findViewById(R.id.MenuView);
        createContainer();
        menuView.setOnItemClickListener(tabClickListener);
        selectedIndex = 0;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent != null) {
            if (intent.getBooleanExtra("is_restart", false)) {
                selectedIndex = 0;
                LogUtil.logDebug(TAG, selectedIndex + "___________");
            } else {
                handleMessageJump(intent);
            }
        }
    }

    @Override
    public void onResume() {
        resumed = true;
        refreshTabs2();
        CityLocateChecker.getInstance(this).setLocateEnabled(true);
        CityLocateChecker.getInstance(this).checkLocatedCity(null);

        LogUtil.logDebug(TAG, selectedIndex + "~~~~~~~~~");
        if (UserManager.hasUser() && selectedIndex != myTabIndex) {
            loadMessages();
        } else {
            menuView.setShowMessage(false);
        }
    }

    private void refreshTabs2() {
        boolean newHasHomeCity = hasHomeCity;
        updateCityState();
        menuView.updateMenu(hasHomeCity);
        if(hasHomeCity) {
            myTabIndex = 3;
            orderTabIndex = 2;
        } else {
            myTabIndex = 2;
            orderTabIndex = 1;
        }
        super.onResume();
        if(!firstResume && newHasHomeCity != hasHomeCity) {
            if(!newHasHomeCity) {
                ++selectedIndex;
            } else if(selectedIndex != 0) {
                --selectedIndex;
            }
        }
        firstResume = false;
        LogUtil.logDebug(TAG, selectedIndex + "..............");
        selectTab(selectedIndex);
        menuView.setSelected(selectedIndex);
    }

    private void updateCityState() {
        AreaModel currentCity = BaseDataService.getInstance().getCurrentCity();
        if(currentCity != null && getString(R.string.has_home_activity_city).equals(currentCity.AreaName)) {
            hasHomeCity = true;
        } else {
            hasHomeCity = false;
        }
    }

    private void loadMessages() {
        AsyncTaskRunner messageGetTask = new AsyncTaskRunner();
        messageGetTask.execute(this, false, new PushResultListener() {
            @Override
            public ItemData onAsyncRun() {
                return fetchMessages();
            }

            public ApiResponse fetchMessages() {
                return MessageService.hasNewMessage();
            }

            @Override
            public void onSuccess(ItemData data) {
                postSuccess((ApiResponse) data);
            }

            @Override
            public void onError(ItemData data) {
                postError((ApiResponse) data);
            }

            public void postSuccess(ApiResponse data) {
                if (data != null) {
                    Message message = messageHandler.obtainMessage(MESSAGE_RECIVED_HASNEW_MESSAGE, data);
                    messageHandler.sendMessage(message);
                }

            }

            public void postError(ApiResponse data) {
                if (data != null) {
                    Message message = messageHandler.obtainMessage(MESSAGE_ERROR_HASNEW_MESSAGE, data);
                    messageHandler.sendMessage(message);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        // 加入防重点击逻辑
        postDedupedMessage(TAG, 1000, new PdwActivityGroupBase.Callback() {

            @Override
            public void onFinished() {
                switch (viewId) {
                    case R.id.title_with_back_title_btn_left: {
                        if (NetworkUtil.isNetworkAvailable()) {
                            Intent intent = new Intent(MainActivity.this, CityListActivity.class);
                            startActivity(intent);
                        } else {
                            showToast(getString(R.string.network_is_not_available));
                        }
                        break;
                    }

                    default:
                        break;
                }
                showMessage(context, "");
            }
        });
    }


    private static final int MESSAGE_RECIVED_HASNEW_MESSAGE = 0x5; //是否有新消息
    private static final int MESSAGE_ERROR_HASNEW_MESSAGE = 0x4; //获取消息失败

    private final Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 获取未读消息失败
                case MESSAGE_ERROR_HASNEW_MESSAGE: {
                    LogUtil.logErrorWithToast(TAG, "获取消息数据失败", false);
                    break;
                }
                // 获取未读消息成功
                case MESSAGE_RECIVED_HASNEW_MESSAGE: {
                    ApiResponse data = (ApiResponse) msg.obj;
                    if(data != null && !StringUtils.isEmpty((String) data.data)) {
                        if("0".equals(data.data)) {
                            menuView.setShowMessage(false);
                        } else {
                            menuView.setShowMessage(true);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


    // 开启推送服务
    private void startPushService() {
        Intent intent = new Intent("com.rallefen.pmh.push.start.pushservice");
        // Since Android 5 a service is started only by an intent that names its package
        intent.setPackage(getPackageName());
        startService(intent);
    }

    /**
     * 弹出窗
     */

    @Override
    protected Dialog onCreateDialog(int dialogId) {

        Dialog dialog;
        switch (dialogId) {
            case -999: {
                ConfirmDialog.Builder ensureExitAppDialogBuilder = createDialog(this, getString(R.string.dialog_title), getString(R.string.ensure_exit),
                        getString(R.string.btn_txt_yes), getString(R.string.btn_txt_no));
                dialog = ensureExitAppDialogBuilder.create(dialogId);
                break;
            }

            default:
                dialog = super.onCreateDialog(dialogId);
                break;
        }

        return dialog;
    }

    @Override
    public void onPositiveClick(int which, DialogInterface dialog, int whichButton) {
        switch (which) {

            case -999: {
                ActivityStack.getInstance().finishAllExcept(getClass());
                closeAll();
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            }

            default:
                break;
        }

    }

    @Override
    protected Class<? extends Activity>[] getTabClasses() {
        return hasHomeCity ? new Class[]{HomePageListActivity.class, DishShopListActivity.class, MyOrderListActivity.class, MyPaiduiActivity.class}
                : new Class[]{DishShopListActivity.class, MyOrderListActivity.class, MyPaiduiActivity.class};
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected LinearLayout createContainer() {
        if (tabContent == null) {
            tabContent = (LinearLayout) findViewById(R.id.tabcontent);
        }

        return tabContent;
    }


    private void exitOnBack() {
        if (exitGuard.isBusy()) {
            CityLocateChecker.getInstance(this).reset();
            finish();
        } else {
            showToast(getString(R.string.exit_app));
            exitGuard.markBusy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if(!UserManager.isLoggedIn() && selectedIndex != 0) {
                    if (!UserManager.isLoggedIn()) {
                        switchToHomeTab();
                    }
                } else {
                    exitOnBack();
                }
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    /**
     * 切换标签
     */
    private void switchTab(final int index, boolean byUser) {

        tabSwitching = byUser;
        setTitleResId(myTabIndex == index ? R.string.home_my : orderTabIndex == index ? R.string.home_order : R.string.home);

        if (byUser && orderTabIndex == index && !UserManager.hasUser()) {
            openSettingsPage();
            Thread th = new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(200);
                    } catch (InterruptedException e) {
                        LogUtil.logWarn(TAG, "sleep error: " + e);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            selectTab(index);
                            menuView.setSelected(index);
                        }
                    });
                }
            };
            th.start();
            return; // 异步跳转
        }

        if (selectedIndex != index) {
            if (myTabIndex == index) {
                menuView.setShowMessage(false);
            } else {
                if (UserManager.hasUser() && selectedIndex == myTabIndex) {
                    loadMessages();
                }
            }
            selectTab(index);
            menuView.setSelected(index);
        } else {
            if(backClickListener != null && myTabIndex != index && !(hasHomeCity && index == 0)) {
                backClickListener.onClick();
            }
        }
    }

    public void openJumpPage() {
        DataHelper dataHelper = new DataHelper();
        Intent intent = dataHelper.createJumpIntent(this);
        if (intent != null) {
            intent.putExtra("jump", 100);
            intent.putExtra("KEY_IS_NEED_SETTING", true);
            startActivity(intent);
        }
    }

    private void openSettingsPage() {
        DataHelper dataHelper = new DataHelper();
        Intent intent = dataHelper.createSettingsIntent(this);
        if (intent != null) {
            intent.putExtra("KEY_IS_NEED_SETTING", true);
            startActivity(intent);
        }
    }

    /**
     * 切换到“首页”选项卡
     */
    public void switchToHomeTab() {
        switchTab(0, false);
        prepareTabIntent(MyPaiduiActivity.EVENT_HOME_REFRESH);
    }

    /**
     * 切换到“我的”选项卡
     */
    public void switchToMyTab() {
        switchTab(myTabIndex, false);
    }

    /**
     * 切换到“查看菜单”选项卡
     */
    public void resetToOrderTab() {
        Class[] keptClasses = {HomePageListActivity.class, DishShopListActivity.class, MyOrderListActivity.class,
                MyPaiduiActivityGroup.class, MainActivity.class, MyPaiduiActivity.class, LoginActivity.class};
        ActivityStack.getInstance().finishActivitiesExcept(keptClasses);
        switchTab(orderTabIndex, false);
    }

    public void handleMessageJump(Intent intent) {
        Intent jumpIntent = null;
        MessageViewModel messageJumpModel = null;
        if (intent != null) {
            messageJumpModel = (MessageViewModel) intent.getSerializableExtra("MESSAGE_JUMP_TO_ACTIVITY_DATA");
            if (messageJumpModel != null) {
                jumpIntent = MessageRouter.createIntent(this, messageJumpModel, false);
            }
        }

        if (jumpIntent != null) {
            startActivity(jumpIntent);
        }

        if (messageJumpModel != null) {
            if (MessageRouter.isCenterAction(messageJumpModel)) {
                tabHandler.sendEmptyMessageDelayed(1, 400);
            } else if (MessageRouter.isShopAction(messageJumpModel)) {
                tabHandler.sendEmptyMessageDelayed(2, 400);
            } else if (MessageRouter.isHandledLocally(messageJumpModel)) {
                tabHandler.sendEmptyMessageDelayed(3, 400);
            }
        }
    }

    private final Handler tabHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    switchToMyTab();
                    break;
                case 2: {
                    switchToHomeTab();
                    break;
                }
                case 3: {
                    resetToOrderTab();
                }
                default:
                    break;
            }

        }

    };


    @Override
    protected void onBroadcastReceived(String broadcastName, Object object) {
        if (broadcastName.equals("CityService.City_Changed")) {
            refreshTabs2();
        }
    }

    public boolean getHomeCityEnabled() {
        return hasHomeCity;
    }

    public void setBackClickListener(ClickCallback listener) {
        backClickListener = listener;
    }

}
