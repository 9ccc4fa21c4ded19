/*
 * Shows the signed-in user's phone, name, sex and avatar, and opens editor screens from the
 * setting rows. Labels are rebound from the current user on every resume. The avatar change starts
 * from a bottom popup that launches either the camera (request 1) or the gallery picker (request
 * 2). Both results go to a clip screen (request 3), whose cropped bitmap is scaled, saved, gzipped
 * into tempHeadImageFile and uploaded on a background task. Upload outcomes come back to the
 * handler as messages 4 and 5, and editor results under codes 10 to 12 update the cached user
 * model and labels.
 */
package com.rallefen.pmh.ui.activity.setting;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.UserInfoModel;
import com.rallefen.pmh.model.viewmodel.UserViewModel;
import com.rallefen.pmh.ui.activity.ActivityBase;
import com.rallefen.pmh.ui.activity.user.ClipPictureActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;

import unnamed.LogUtil;
import unnamed.FileUtil;
import unnamed.HttpClientUtil;
import unnamed.ImeUtil;
import unnamed.StringUtils;
import unnamed.LoadingDialog;
import unnamed.AsyncTaskRunner;
import unnamed.ApiResponse;
import unnamed.UserService;
import unnamed.PushResultListener;
import unnamed.ImageUtil;
import unnamed.CachedImageLoader;
import unnamed.ImageLoader;
import unnamed.ItemData;
import unnamed.TitleBarHelper;

/**
 * 账号设置
 */
public class AccountSettingActivity extends ActivityBase implements View.OnClickListener {

    /**
     * Set in onCreate and cleared in onDestroy.
     */
    public static AccountSettingActivity instance;
    /**
     * 绑定手机号布局
     */
    private RelativeLayout boundPhoneLayout;
    /**
     * 性别布局
     */
    private RelativeLayout sexLayout;
    /**
     * 更改名字布局
     */
    private RelativeLayout nameLayout;
    /**
     * 设置密码布局
     */
    private RelativeLayout passwordLayout;
    /**
     * 用户手机号显示
     */
    private TextView phoneText;
    /**
     * 用户性别
     */
    private TextView sexText;
    /**
     * 用户名字显示
     */
    private TextView nameText;
    /**
     * 标题
     */
    private TextView titleText;



    /**
     * Loading indicator for the avatar upload. While it is showing, the title-bar back button and
     * the avatar popup are ignored. It is created in initViews, refreshed in onResume, and
     * dismissed in onStop and after each upload outcome.
     */
    private LoadingDialog loadingHelper;

    /**
     * Built only by onCreateDialog, for dialog id 0.
     */
    private ProgressDialog loadingDialog;
    /**
     * 用户头像
     */
    private ImageView headImageView;

    /**
     * Time of the last accepted title-bar right-button click, used to drop repeat clicks that come
     * within 500 ms.
     */
    private long lastClickTime;

    // Popup 所需对象
    private PopupWindow popupWindow;
    /**
     * Content of popupWindow, inflated once on the first show and reused afterwards; it is also
     * the view the show and hide animations run on.
     */
    private View popupView;

    // 是否正在关闭popup
    private boolean dismissing;
    // 显示拍照，选择照片等的布局
    private LinearLayout iconListLayout;

    /**
     * File the camera app is told to write into; its name is also kept in captureFileName so the
     * capture result can be found again.
     */
    private File captureFile;

    /**
     * Name of the last camera photo under the DCIM folder. onActivityResult request 1 rebuilds the
     * photo path from this static value rather than from captureFile.
     */
    public static String captureFileName = "";
    /**
     * 用户信息实例
     */
    private UserViewModel userViewModel;
    /**
     * 待上传的头像临时文件
     */
    public static File tempHeadImageFile = new File(Environment.getExternalStorageDirectory(), "TempHeadImage.gz");

    /**
     * The layout must be set before initViews, initTitle and bindClickListeners look up views.
     * User data is not loaded here but in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_setting);
        // Publishes this activity in the static field; onDestroy clears it only if it still points
        // here.
        instance = this;
        initViews();
        initTitle();
        bindClickListeners();
    }

    /**
     * 从当前登录用户信息中更新界面显示
     */
    private void refreshUserInfo() {

        // Re-reads the current user each time, so edits made on other screens show up on resume.
        // Binding is skipped when there is no user, no UserInfo, a null id or the id "0", and the
        // labels then keep their previous text.
        this.userViewModel = UserService.getInstance().getCurrentUser();
        if(this.userViewModel != null && this.userViewModel.UserInfo != null) {
            String userId = this.userViewModel.UserInfo.UserId;
            if(userId != null && !userId.equals("0")) {
                this.bindUserInfo(userViewModel);

            }

        }


    }
    /**
     * 用户信息显示
     */
    private void bindUserInfo(UserViewModel userViewModel) {

        // Each label defaults to empty text when its source field is empty.
        String phone = "";
        String name = "";
        String sex = "";

        if(!StringUtils.isEmpty(userViewModel.UserInfo.UserAccount)) {
            String account = userViewModel.UserInfo.UserAccount;
        }

        if(!StringUtils.isEmpty(userViewModel.UserInfo.Mobile)) {
            phone = userViewModel.UserInfo.Mobile;
        }

        // Sex codes: 2 leaves the label blank, 0 shows the female string, and any other value
        // shows the male string; for example 1 and 3 both give male.
        if(2 == userViewModel.UserInfo.Sex){
            sex = "";
        }else if(userViewModel.UserInfo.Sex == 0){
            sex = getString(R.string.sex_female);
        }else{
            sex = getString(R.string.sex_male);
        }
        if(!StringUtils.isEmpty(userViewModel.UserInfo.RealName)){
            name = userViewModel.UserInfo.RealName;
        }
        phoneText.setText(phone);
        nameText.setText(name);
        sexText.setText(sex);

        // An empty image URL is still passed to the loader, together with the wode_touxiang
        // drawable resource.
        String imageUrl = "";
        // Reads the field rather than the parameter; refreshUserInfo passes the field, so both
        // point to the same model.
        if(StringUtils.isEmpty(this.userViewModel.UserInfo.UserImage)) {
            imageUrl = "";
        } else {
            imageUrl = this.userViewModel.UserInfo.UserImage;
        }

        // 下载用户头像资料
        ImageLoader.getInstance(AccountSettingActivity.this).display(0, headImageView,
                null, imageUrl, R.drawable.wode_touxiang, "AccountSettingActivity", new CachedImageLoader.ImageCallback() {
                    // The view is touched only inside runOnUiThread, whatever thread the loader
                    // calls back on.
                    @Override
                    public void onLoaded(final String url, final Bitmap bitmap) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.logDebug("AccountSettingActivity", "图片的地址是：" + url);

                                // A null bitmap leaves the current image in place, but the view is
                                // still invalidated.
                                if (bitmap != null) {

                                    headImageView.setImageBitmap(bitmap);
                                }

                                if (headImageView!=null){
                                    headImageView.invalidate();
                                }


                            }
                        });
                    }
                });

    }

    /**
     * Looks up the rows and labels and makes the three value labels visible. It must run before
     * bindClickListeners and refreshUserInfo, which use these fields. The title-bar back area gets
     * this activity as its click listener here, not in bindClickListeners.
     */
    private void initViews() {
        TitleBarHelper.setTitle(this, getResources().getString(R.string.account_setting_activity_name));
        nameLayout = (RelativeLayout) this.findViewById(R.id.layout_change_name);
        sexLayout = (RelativeLayout) this.findViewById(R.id.layout_change_sex);
        boundPhoneLayout = (RelativeLayout) this.findViewById(R.id.layout_change_bound_telephone_number);
        TextView boundPhoneLeftText = (TextView)findViewById(R.id.tv_change_bound_telephone_left);
        boundPhoneLeftText.setText(getString(R.string.my_paidui_change_bound_telephone_number_tv));
        phoneText = (TextView) findViewById(R.id.tv_change_bound_telephone_info);
        phoneText.setVisibility(View.VISIBLE);
        nameText = (TextView)findViewById(R.id.tv_change_name_info);
        nameText.setVisibility(View.VISIBLE);
        sexText = (TextView)findViewById(R.id.tv_change_sex_info);
        sexText.setVisibility(View.VISIBLE);
        passwordLayout = (RelativeLayout)this.findViewById(R.id.layout_change_password);
        headImageView = (ImageView) findViewById(R.id.my_paidui_iv_my_icon);
        loadingHelper = new LoadingDialog(this, true);
        LinearLayout btnLeft =(LinearLayout)findViewById(R.id.title_with_back_title_btn_left);
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setOnClickListener(this);
    }

    @Override
    protected void onStop() {

        // Dismisses the upload indicator when the screen stops. A later upload outcome calls
        // hideLoading again, which does nothing when no indicator is showing.
        hideLoading();

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if no newer instance has already replaced it.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }



    /**
     * Overwrites the middle title text with the account-setting string after initViews has already
     * set a title through TitleBarHelper.
     */
    private void initTitle() {
        titleText = (TextView)this.findViewById(R.id.title_with_back_title_btn_mid);
        titleText.setText(getString(R.string.my_paidui_item_account_setting));
    }


    /**
     * 设置点击事件
     */
    private void bindClickListeners() {
        // The four editable rows share this activity's onClick and are told apart by view id.
        nameLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        boundPhoneLayout.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(final View view) {
        // btnType holds a label reported through TitleBarHelper.onEvent at the end. Cases that
        // leave it empty, such as the name and sex rows, report nothing.
        String btnType = "";
        switch (view.getId()) {
            case R.id.my_paidui_user_icon_setting:
                btnType = getResources().getString(R.string.btn_head_image);
                // The popup opens only while the loading indicator is not showing, so the avatar
                // cannot be changed again during an upload.
                postDedupedMessage("2131099685", new PdwActivityBase.ClickAction() {

                    @Override
                    public void execute() {
                        if (loadingHelper == null
                                || !loadingHelper.isShowing()) {
                            showHeadImagePopup(view);
                        }
                    }
                });
                break;

            case R.id.layout_change_bound_telephone_number:
                btnType = getResources().getString(R.string.layout_change_bound_telephone_number);
                Intent changeBindIntent = new Intent(this,ChangeBindMobileActivity.class);
                startActivity(changeBindIntent);
                break;
            case R.id.layout_change_name:
                // The name and sex editors share EditUserInfoActivity and are told apart by
                // KEY_EDIT_TYPE 1 or 2; both are started with request code 11.
                Intent changeNameIntent = new Intent(this, EditUserInfoActivity.class);
                changeNameIntent.putExtra("KEY_EDIT_TYPE", 1);
                startActivityForResult(changeNameIntent, 11);
                break;
            case R.id.layout_change_sex:
                Intent changeSexIntent = new Intent(this, EditUserInfoActivity.class);
                changeSexIntent.putExtra("KEY_EDIT_TYPE", 2);
                startActivityForResult(changeSexIntent, 11);
                break;
            case R.id.layout_change_password:
                btnType = getResources().getString(R.string.layout_change_password);
                // Reads the current user afresh and uses both it and its UserInfo without null
                // checks, so a logged-in user is expected here.
                UserViewModel userViewModel = UserService.getInstance().getCurrentUser();
                UserInfoModel userInfo = userViewModel.UserInfo;
                Intent changePasswordIntent = new Intent(this, SetPasswordActivity.class);
                changePasswordIntent.putExtra("user_id",userInfo.UserId);
                startActivity(changePasswordIntent);
                break;
            case R.id.title_with_back_title_btn_left:

                // Back is blocked while the loading indicator shows; otherwise the soft keyboard
                // is hidden before finishing.
                if (loadingHelper == null
                        || !loadingHelper.isShowing()) {
                    btnType = getResources().getString(R.string.title_with_back_title_btn_left_accoutSetting);
                    ImeUtil.hideSoftInput(this);
                    finish();
                }
                break;

            case R.id.title_with_back_title_btn_right:
                // Clicks 500 ms or less apart return early and skip the event report. For example,
                // clicks at t=1000 and t=1400 differ by 400, so the second is dropped. Math.abs
                // also covers a clock that moved backwards.
                if (Math.abs(System.currentTimeMillis() - this.lastClickTime) > 500) {
                    lastClickTime = System.currentTimeMillis();
                    ImeUtil.hideSoftInput(this);
                } else {
                    return;
                }
                break;

            default:
                break;
        }
        if (btnType.length() > 0) {
            TitleBarHelper.onEvent(this, btnType, btnType, 1);
        }
    }
    /**
     * 显示更换头像的popup
     */
    private void showHeadImagePopup(View v) {
        // The popup and its view are built once and reused; later calls only rebind the buttons
        // and show it again. Both dimensions fill the parent, and the last constructor argument
        // makes the window focusable.
        if (popupWindow == null) {
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
            popupView = inflater.inflate(R.layout.header_list_item, null);
            popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, true);
        }

        bindCaptureButton(popupView);
        bindPickButton(popupView);
        bindCancelButton(popupView);

        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.alpha_black));

        // 拍照，选择照片等的布局
        iconListLayout = (LinearLayout)popupView.findViewById(R.id.ll_user_icon_list_view);

        popupWindow.setAnimationStyle(R.style.share_Popwindow_anim_style);
        popupView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.menu_show));
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);

        // Resets the flag so hidePopup can act again for this showing.
        dismissing = false;
        popupWindow.update();

        // Touches above or below the button list dismiss the popup at once, without the hide
        // animation. Returning false leaves the touch unconsumed for other handlers.
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtil.logDebug("AccountSettingActivity", "onTouch");
                // For a list spanning y 600 to 900, a touch at y=300 or y=950 dismisses the popup,
                // while one at y=700 does not.
                if (event.getY() < iconListLayout.getTop() || event.getY() > iconListLayout.getBottom()){
                    popupWindow.dismiss();
                }
                return false;
            }
        });

    }
    /**
     * Does nothing when the indicator is missing or already hidden.
     */
    private void hideLoading() {
        if(loadingHelper != null) {
            if(loadingHelper.isShowing()) {
                loadingHelper.dismiss();
            }
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // initViews has already created loadingHelper in onCreate. The labels are then rebound
        // from the current user.
        loadingHelper.refresh();

        this.refreshUserInfo();

    }
    // 用户头像管理
    public File saveCroppedBitmap(Intent intent) {
        // Returns null when the intent or its extras are missing. Otherwise it takes the bitmap
        // under "data", scales it to 130 by 130, encodes it as JPEG at quality 100, writes
        // CutHeadImage.jpg to the external storage root and returns what saveBytesToFile gives
        // back.
        File croppedFile = null;

        if(intent != null) {
            Bundle extras = intent.getExtras();
            if(extras != null) {
                Bitmap photo = extras.getParcelable("data");
                int WIDTH = 130;
                int HEIGHT = 130;
                Bitmap scaledPhoto = ImageUtil.scaleBitmap(photo, WIDTH, HEIGHT);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                scaledPhoto.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                croppedFile = ImageUtil.saveBytesToFile(stream.toByteArray(), Environment.getExternalStorageDirectory().getPath(), "CutHeadImage.jpg");
            }
        }

        return croppedFile;
    }

    public void uploadHeadImage(Intent intent) {

        // Saves the crop, gzips it into tempHeadImageFile, deletes the JPEG, then uploads off the
        // main thread. A null or missing file only shows a file-not-found toast.
        File file = saveCroppedBitmap(intent);
        if(file != null && file.exists()) {

            // 压缩文件
            ImageUtil.gzipFile(file, AccountSettingActivity.tempHeadImageFile);
            // The uncompressed JPEG is removed once the gzip copy is written; the gzip file itself
            // is removed in doUpload after the upload call.
            FileUtil.deleteFile(file);

            // 上传文件
            loadingHelper.show();
            // The indicator was just shown; it is hidden by the handler, by doUpload's no-user
            // branches or by onStop.
            AsyncTaskRunner asyncTaskRunner = new AsyncTaskRunner();
            asyncTaskRunner.execute(AccountSettingActivity.this, true, new PushResultListener() {
                @Override
                public ItemData onAsyncRun() {
                    // onAsyncRun does the upload. onSuccess and onError pass its result, cast to
                    // ApiResponse, to uploadSucceeded and uploadFailed.
                    return this.doUpload();
                }

                @Override
                public void onError(ItemData data) {

                    this.uploadFailed((ApiResponse)data);
                }

                @Override
                public void onSuccess(ItemData data) {

                    this.uploadSucceeded((ApiResponse)data);
                }

                public void uploadSucceeded(ApiResponse results) {
                    LogUtil.logDebug("AccountSettingActivity", "上传照片成功");
                    // Message 4 carries the response to onUploadSuccess, then the locally stored
                    // user info is refreshed.
                    Message msg = AccountSettingActivity.this.handler.obtainMessage(4, results);
                    AccountSettingActivity.this.handler.sendMessage(msg);

                    // 更新本地资料
                    UserService.getInstance().updateLocalUserInfo();
                }

                public void uploadFailed(ApiResponse results) {
                    LogUtil.logDebug("AccountSettingActivity", "上传照片失败");
                    // Message 5 carries the response to onUploadFailure.
                    Message msg = AccountSettingActivity.this.handler.obtainMessage(5, results);
                    AccountSettingActivity.this.handler.sendMessage(msg);
                }

                public ApiResponse doUpload() {

                    // Status "-100" marks two cases, no user and an empty account name while
                    // HttpClientUtil.enabled is false. Both cases hide the indicator and toast on
                    // the UI thread themselves. With an empty name and enabled true, the status is
                    // "3". Otherwise the result comes from UserService.uploadUserPhoto.
                    ApiResponse results = new ApiResponse();
                    UserViewModel userViewModel = UserService.getInstance().getUserInfo();
                    if(userViewModel == null) {
                        results.status = "-100";

                        AccountSettingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AccountSettingActivity.this.hideLoading();
                                AccountSettingActivity.this.showToast(AccountSettingActivity.this.getString(R.string.network_is_not_available));
                            }
                        });
                    } else {

                        // UserInfo is dereferenced without a check, so a user model here is
                        // expected to carry it.
                        String username = userViewModel.UserInfo.UserAccount;
                        if(StringUtils.isEmpty(username)) {
                            if(HttpClientUtil.enabled) {
                                results.status = "3";
                            } else {
                                results.status = "-100";
                                AccountSettingActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AccountSettingActivity.this.hideLoading();
                                        AccountSettingActivity.this.showToast(AccountSettingActivity.this.getString(R.string.network_is_not_available));
                                    }
                                });
                            }
                        } else {
                            results = UserService.uploadUserPhoto(AccountSettingActivity.this, username, AccountSettingActivity.tempHeadImageFile);
                            // On this branch the gzip file is deleted after the upload returns,
                            // whatever the result.
                            FileUtil.deleteFile(AccountSettingActivity.tempHeadImageFile);
                        }
                    }

                    return results;
                }

            });

        } else {
            // The toast is posted through runOnUiThread, so it works from any calling thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AccountSettingActivity.this.showToast(getResources().getString(R.string.my_padidui_center_no_find_file));
                }
            });
        }
    }


    /**
     * The capture button is forced visible on each show. After hiding the popup, it needs mounted
     * external storage. It then creates DCIM, picks a file name, stores it in captureFile and
     * captureFileName, and starts the camera with EXTRA_OUTPUT set to that file under request code
     * 1. An exception while starting shows a not-supported toast, and missing storage shows a
     * no-SD-card toast.
     */
    private void bindCaptureButton(View popupView) {
        Button btn = (Button)popupView.findViewById(R.id.btn_head_image_Capture);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountSettingActivity.this.postDedupedMessage("2131100078", new PdwActivityBase.ClickAction() {

                    @Override
                    public void execute() {

                        AccountSettingActivity.this.showMessage(AccountSettingActivity.this, getResources().getString(R.string.btn_head_image_Capture));
                        AccountSettingActivity.this.hidePopup();

                        if (ImageUtil.isExternalStorageMounted()) {
                            FileUtil.makeDirs(Environment.getExternalStorageDirectory()+"/DCIM/");
                            String filename = ImageUtil.createPhotoFileName();
                            captureFile = new File(Environment.getExternalStorageDirectory()+"/DCIM/", filename);
                            captureFileName = filename;

                            try {
                                Intent startCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                startCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
                                startActivityForResult(startCameraIntent, 1);
                            } catch (Exception e) {
                                AccountSettingActivity.this.showToast(getString(R.string.my_paidui_user_image_not_support));
                            }
                        } else {
                            AccountSettingActivity.this.showToast(getString(R.string.my_paidui_user_image_no_sdcard));
                        }
                    }
                });
            }
        });
    }

    /**
     * Hides the popup and opens an image picker on the external media store with request code 2.
     * If starting the picker throws, the no-browser toast is shown.
     */
    private void bindPickButton(View popupView) {
        Button btn = (Button)popupView.findViewById(R.id.btn_head_image_pick);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountSettingActivity.this.postDedupedMessage("2131100079", new PdwActivityBase.ClickAction() {

                    @Override
                    public void execute() {
                        AccountSettingActivity.this.showMessage(AccountSettingActivity.this, getResources().getString(R.string.btn_head_image_pick));
                        AccountSettingActivity.this.hidePopup();
                        try {
                            Intent i = new Intent(Intent.ACTION_PICK, null);
                            i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            startActivityForResult(i, 2);
                        } catch (Exception e) {
                            AccountSettingActivity.this.showToast(getString(R.string.my_paidui_user_image_no_browser));
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows the cancel label as a message and plays the hide animation; no activity is started.
     */
    private void bindCancelButton(View popupView) {

        Button btn = (Button)popupView.findViewById(R.id.btn_head_image_cancle);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountSettingActivity.this.showMessage(AccountSettingActivity.this, getResources().getString(R.string.btn_head_image_cancle));
                AccountSettingActivity.this.hidePopup();
            }
        });
    }

    /**
     * The dismissing flag turns repeat calls during the 300 ms hide animation into no-ops. The
     * window is dismissed only after that delay so the animation can play, and showHeadImagePopup
     * clears the flag on the next show.
     */
    void hidePopup() {
        if (!dismissing) {
            dismissing = true;

            popupView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.menu_hidden));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    popupWindow.dismiss();
                }
            }, 300);
        }
    }

    /**
     * Dialog id 0 builds a non-cancelable ProgressDialog with the requesting message and stores it
     * in loadingDialog; any other id goes to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                loadingDialog = new ProgressDialog(this);
                loadingDialog.setCancelable(false);
                loadingDialog.setMessage(getString(R.string.is_requesting));
                dialog = loadingDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Gallery result: the picked content Uri goes straight to the clip screen.
                case 2:
                    this.startClipActivity(data.getData());
                    break;

                case 1:

                    // Camera result: the path is rebuilt from the static captureFileName rather
                    // than from data, because the photo was written to the EXTRA_OUTPUT file.
                    LogUtil.logDebug("AccountSettingActivity", "onActivityResult... TEMP_PHONE_FILENAME..." + AccountSettingActivity.captureFileName);
                    this.startClipActivity(Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/DCIM/", AccountSettingActivity.captureFileName)));
                    break;

                // Clip result: the intent carries the cropped bitmap under "data", which
                // uploadHeadImage saves and uploads.
                case 3:
                    this.uploadHeadImage(data);
                    break;
                // Updates only the cached account name; no label changes, and a blank value is
                // ignored.
                case 10:
                    //修改手机号码
                    String userAccount = data.getStringExtra("UserAccount");
                    if (!StringUtils.isBlank(userAccount)) {
                        userViewModel.UserInfo.UserAccount = userAccount;
                    }
                    break;
                case 11:
                    //修改姓名
                    String realName = data.getStringExtra(("RealName"));
                    // A blank name leaves both the model and the label unchanged.
                    if (!StringUtils.isBlank(realName)){
                        userViewModel.UserInfo.RealName = realName;
                        nameText.setText(realName);
                    }

                    break;
                case 12:
                    //修改性别
                    int sex = data.getIntExtra("Sex", 0);
                    // A missing Sex extra defaults to 0. Here only 0 maps to female, and every
                    // other value, 2 included, maps to male.
                    userViewModel.UserInfo.Sex = sex;
                    String sexTxt = (sex == 0 ? getString(R.string.sex_female) : getString(R.string.sex_male ) );
                    sexText.setText(sexTxt);
                    break;

                default:
                    break;
            }
        }
    }
    // 消息处理器
    private Handler handler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that constructs the activity,
        // the main thread, so upload outcomes posted from the background task reach UI code
        // through it.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only the values 4 and 5 are handled; others are dropped after the superclass call.
            switch (msg.what) {

                case 4:
                    onUploadSuccess(msg);
                    break;

                case 5:
                    onUploadFailure(msg);
                    break;
            }
        }
    };

    /**
     * Expects results.data to be the new image URL as a String. It toasts, hides the indicator,
     * then loads that URL into the avatar with resource 0 instead of the default drawable. A null
     * bitmap leaves the old image showing.
     */
    private void onUploadSuccess(Message msg) {
        Toast.makeText(AccountSettingActivity.this, getString(R.string.my_paidui_user_image_upload_success), Toast.LENGTH_LONG).show();
        hideLoading();
        ApiResponse results = (ApiResponse)msg.obj;
        String userImage = (String)results.data;

        LogUtil.logDebug("AccountSettingActivity", "图片的地址是："+ userImage);
        ImageLoader.getInstance(AccountSettingActivity.this).display(0, headImageView,
                null, userImage, 0, "AccountSettingActivity", new CachedImageLoader.ImageCallback() {
                    @Override
                    public void onLoaded(final String url, final Bitmap bitmap) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.logDebug("AccountSettingActivity", "图片的地址是：" + url);

                                if (bitmap != null) {
                                    headImageView.setImageBitmap(bitmap);
                                    headImageView.invalidate();
                                }
                            }
                        });
                    }
                });
    }
    /**
     * A null response or empty data shows no toast but still hides the indicator. Data "100" shows
     * the network toast, and any other non-empty code, for example "500", shows the upload-failed
     * toast.
     */
    private void onUploadFailure(Message msg) {
        ApiResponse data = (ApiResponse)msg.obj;
        if (data!=null){
            String failCode  = (String) data.data;
            if (!StringUtils.isEmpty(failCode)){
                if ("100".equals(failCode)){
                    showToast(getString(R.string.network_is_not_available));
                }else{
                    showToast(getString(R.string.my_paidui_user_image_upload_fail ));
                }
            }
        }
        hideLoading();
    }
    /**
     * The camera and gallery paths both end here; request code 3 routes the clipped result to
     * uploadHeadImage.
     */
    public void startClipActivity(Uri uri){
        Intent intent = new Intent(this, ClipPictureActivity.class);
        intent.setDataAndType(uri, "image/*");
        startActivityForResult(intent, 3);
    }
    /**
     * Back while the popup shows plays the hide animation and consumes the key, so the activity
     * stays open. Other keys, and back with no popup showing, get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // 按了返回键
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            // 如果popup存在
            if (popupWindow != null && popupWindow.isShowing()) {

                hidePopup();
                this.showMessage(this, getResources().getString(R.string.title_with_back_title_btn_left_mypaiduiActivity));
                return true;
            }

        }

        return super.onKeyDown(keyCode, event) ;
    }
}
