package com.rallefen.pmh.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.rallefen.framework.business.model.AreaModel;
import com.rallefen.framework.business.model.SystemItem;
import com.rallefen.pmh.R;
import com.rallefen.pmh.library.PMHApplication;
import com.rallefen.pmh.model.viewmodel.MessageViewModel;
import com.rallefen.pmh.widget.PicGallery;

import unnamed.AppVersion;
import unnamed.BaseDataService;
import unnamed.BusyFlag;
import unnamed.CityLocateChecker;
import unnamed.ConfirmDialog;
import unnamed.LogUtil;
import unnamed.ActivityStack;
import unnamed.SystemItemService;

/**
 * 新用户引导界面，一般至显示一次
 */
public class NewerGuidingActivity extends ActivityBase {

    private final int[] guideImages = new int[]{R.drawable.yindaoye1, R.drawable.yindaoye2, R.drawable.yindaoye3,
            R.drawable.yindaoye4}; // 引导页图片

    // 引导页控件
    private PicGallery gallery; // 引导页图片画廊
    private RadioButton[] indicators; // 导航小圆点

    private SystemItemService settingStore; // 数据存取

    private int screenWidth; // 屏幕宽度

    private int currentPosition; // 当前的位置

    private MessageViewModel jumpMessage; // 消息跳转时保存消息所对应的跳转页面

    private boolean navigating; // 是否正在转向主界面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newer_guiding);
        initLayout();
    }

    /**
     * 初始化界面
     */
    private void initLayout() {
        // 数据初始化
        initData();
        // 引导图片初始化
        initGallery();
    }

    /**
     * 初始引导图片画廊控件
     */
    private void initGallery() {
        gallery = (PicGallery) findViewById(R.id.newer_gallery);
        gallery.setAdapter(new GuideAdapter());
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                currentPosition = position;
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });
        gallery.setOnLeftTouchListener(new PicGallery.LeftTouchListener() {
            @Override
            public void onLeftTouch() {
                finishGuide();
            }
        });
    }

    /**
     * 引导画面数据初始化
     */
    private void initData() {
        indicators = new RadioButton[guideImages.length];
        settingStore = SystemItemService.getInstance();

        screenWidth = getWindowManager().getDefaultDisplay().getWidth();

        Intent intent = getIntent();
        if(intent != null) {
            jumpMessage = (MessageViewModel)intent.getSerializableExtra("MESSAGE_JUMP_TO_ACTIVITY_DATA");
        }

        LogUtil.logDebug("NewerGuidingActivity", "屏幕宽度为:  " + screenWidth);
    }

    class GuideAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return guideImages.length;
        }

        @Override
        public Object getItem(final int position) {
            return guideImages[position];
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            GuideViewHolder holder = null;
            if (convertView == null) {
                holder = new GuideViewHolder();
                convertView = View
                        .inflate(getApplicationContext(), R.layout.newer_guiding_item, null);
                holder.jumpButton = (Button) convertView.findViewById(R.id.btn_jumpToMain);
                holder.dragTipsView = (ImageView) convertView.findViewById(R.id.iv_drag_tips);
                convertView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
                convertView.setTag(holder);
            } else {
                holder = (GuideViewHolder) convertView.getTag();
            }

            convertView.setBackgroundResource(guideImages[position]);
            bindViewHolder(position, holder);
            return convertView;
        }

        private void bindViewHolder(final int position, final GuideViewHolder holder) {
            holder.jumpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    finishGuide();
                }
            });

            switch (position) {
                case 3:
                    holder.jumpButton.setEnabled(true);
                    holder.jumpButton.setBackgroundResource(R.drawable.yindaoye_anniu_bg);
                    break;
                default:
                    holder.jumpButton.setEnabled(false);
                    holder.jumpButton.setBackgroundColor(getResources().getColor(R.color.transparent));
                    break;
            }
        }

        class GuideViewHolder {
            Button jumpButton;

            ImageView dragTipsView; // 拖动提示图片
        }
    }


    /**
     * 转向主界面
     */
    private void goToMain() {
        Thread th = new Thread(new Runnable() {

            @Override
            public void run() {
                navigating = true;
                Intent intent = new Intent();

                AreaModel currentCity = BaseDataService.getInstance().getCurrentCity();
                AreaModel cityModel = BaseDataService.getInstance().findCityByName(PMHApplication.channelName);

                if (currentCity == null && cityModel == null) {

                    LogUtil.logDebug("NewerGuidingActivity", "没有当前城市的信息进入选择城市:   ");
                    intent.setClass(NewerGuidingActivity.this, CityListActivity.class);
                    intent.putExtra("KEY_CITYLIST_INTENT", true);

                    if(jumpMessage != null) {
                        intent.putExtra("MESSAGE_JUMP_TO_ACTIVITY_DATA", jumpMessage);
                    }
                } else {
                    if (jumpMessage != null) {
                        intent.putExtra("MESSAGE_JUMP_TO_ACTIVITY_DATA", jumpMessage);
                    }

                    if (currentCity == null) {
                        BaseDataService.getInstance().setCurrentCity(cityModel);
                    }
                    intent.setClass(NewerGuidingActivity.this, MainActivity.class);
                }
                startActivity(intent);
                finish();
            }
        });
        th.start();
    }

    private final BusyFlag exitGuard = new BusyFlag();

    private void handleExit() {
        if(exitGuard.isBusy()) {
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
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (currentPosition <= 0) {
                    handleExit();
                } else {
                    gallery.scrollByOffset(screenWidth);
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
     * 弹出窗
     */
    @Override
    protected Dialog onCreateDialog(int dialogId) {

        Dialog dialog;
        switch (dialogId) {
            case -999: {
                ConfirmDialog.Builder ensureExitAppDialogBuilder = createDialog(this,
                        getString(R.string.dialog_title), getString(R.string.ensure_exit),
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

    /**
     *{@inheritDoc}
     */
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


    /**
     * 保存当前显示引导页动作已完成（防止下次重复显示）
     */
    private void saveGuideFinished() {
        Thread th = new Thread() {
            @Override
            public void run() {
                int versionCode = -1;
                try {
                    versionCode = AppVersion.getVersionCode();
                } catch(PackageManager.NameNotFoundException e) {
                    LogUtil.logException("NewerGuidingActivity", e);
                }
                settingStore.saveSystemItem(new SystemItem("KEY_NEWER_GUIDING_FINISH", versionCode + ""));
            }
        };
        th.start();
    }


    /**
     * 完成引导并进入主界面
     */
    private void finishGuide() {
        if (!navigating) {
            navigating = true;
            // 保存引导已完成的数据
            saveGuideFinished();
            LogUtil.logDebug("NewerGuidingActivity", "准备跳转至主界面时的时间:  " + System.currentTimeMillis());
            goToMain();
        }
    }
}
