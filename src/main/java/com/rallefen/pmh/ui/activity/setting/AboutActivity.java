/*
 * Builds the About screen: a title bar with a back button, the company website link, the installed
 * version name and a customer-service phone entry. Two hidden tap sequences run on timestamps kept
 * in fields and tap counters kept in static fields. Five quick icon taps open
 * SystemChangeActivity. Taps on the top and bottom areas share one counter, and the ninth counted
 * bottom tap sends a local broadcast. The phone entry opens managed dialog 6, and onClick also
 * handles that dialog's dial and cancel button ids.
 */
package com.rallefen.pmh.ui.activity.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.pmh.R;
import com.rallefen.pmh.ui.activity.ActivityBase;

import java.util.List;

import unnamed.AppSettings;
import unnamed.AppVersion;
import unnamed.LogUtil;
import unnamed.TitleBarHelper;

/**
 * 关于我们界面
 */
public class AboutActivity extends ActivityBase implements OnClickListener {

	private TextView websiteText;
	private TextView versionText;

	/** 连续点击次数 */
	private static int iconTapCount = 0;
	/** 上次点击时间 */
	private long lastIconTapTime;

	/** 连续点击次数 顶部Tap */
	private static int menuTapCount = 0;
	/** 上次点击时间 顶部Tap */
	private long lastMenuTapTime;
	/** 拨打电话对话框 */
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		// Seeds the icon timer so a tap within two seconds of opening already counts as
		// consecutive.
		lastIconTapTime = System.currentTimeMillis();
		setupViews();
	}

	/**
	 * setup view
	 */
	private void setupViews() {
		TitleBarHelper.setTitle(this, getResources().getString(R.string.more_about_us_system_setting));
		final Intent intent = new Intent(this, SystemChangeActivity.class);
		RelativeLayout mainTitleView = (RelativeLayout) findViewById(R.id.more_about_us_title_nav);
		websiteText = (TextView) findViewById(R.id.tv_link_website);
		websiteText.setText(getString(R.string.more_about_us_company_website));
		LinearLayout leftButton = (LinearLayout) mainTitleView.findViewById(R.id.title_with_back_title_btn_left);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final AppSettings settings = PDWApplicationBase.getInstance().getAppSettings();
		ImageView image = (ImageView) findViewById(R.id.iv_about_us_img_icon);
		image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//Debug模式下才能进入系统设置
				if (null == settings || settings.isSecure()) {
					long time = System.currentTimeMillis();// 取出当前时间
					long between = Math.abs(time - lastIconTapTime);
					if (between <= 2000) {
						iconTapCount++;// 相差时间段属于两秒内，连续点击次数加1
						lastIconTapTime = time;// 重新记录时间
					} else {
						// A gap of more than two seconds restarts the count at 0. That tap is not
						// counted, so after a pause the screen takes six taps: the first sets 0
						// and the next five reach 5.
						iconTapCount = 0;// 超过两秒，连续点击次数重置为0
						lastIconTapTime = time;
					}
					if (iconTapCount == 5) {// 连续点击次数等于5，进入debug模式
						startActivity(intent);
						iconTapCount = 0;
					}
				}
			}
		});

		RelativeLayout top_rl = (RelativeLayout) findViewById(R.id.rl_top_tap);
		top_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				long time = System.currentTimeMillis();// 取出当前时间
				long between = Math.abs(time - lastMenuTapTime);
				if (between <= 2000) {
					menuTapCount++;// 相差时间段属于两秒内，连续点击次数加1
					lastMenuTapTime = time;// 重新记录时间
				} else {
					menuTapCount = 0;// 超过两秒，连续点击次数重置为0
					lastMenuTapTime = time;
				}
				// Caps the shared counter, so a top tap that would make it 6 drops it back to 0.
				// Touching the top area in the middle of a bottom sequence can therefore restart
				// it.
				if (menuTapCount > 5) {
					menuTapCount = 0;
				}
			}
		});

		RelativeLayout bottom_rl = (RelativeLayout) findViewById(R.id.rl_bottom_tap);
		bottom_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				long time = System.currentTimeMillis();// 取出当前时间
				long between = Math.abs(time - lastMenuTapTime);
				if (between <= 2000) {
					menuTapCount++;// 相差时间段属于两秒内，连续点击次数加1
					lastMenuTapTime = time;// 重新记录时间
				} else {
					menuTapCount = 0;// 超过两秒，连续点击次数重置为0
					lastMenuTapTime = time;
				}
				// The counter reaches 9 only on a bottom tap, because top taps reset it at 6. For
				// example, one bottom tap after a pause sets 0, and nine more bottom taps, each
				// within two seconds, reach 9 and send the broadcast.
				if(menuTapCount == 9){
					menuTapCount = 0;
					Intent stadiumIntent = new Intent("action_request_header_test");
					LocalBroadcastManager.getInstance(AboutActivity.this).sendBroadcast(stadiumIntent);
				}
			}
		});

		TextView title = (TextView) mainTitleView.findViewById(R.id.title_with_back_title_btn_mid);
		title.setText(getResources().getString(R.string.more_about_us));

		versionText = (TextView) findViewById(R.id.tv_software_version);

		LogUtil.logDebug("AboutActivity", "dd" + versionText);
		try {
			// If the package name lookup fails, the exception is logged and the text keeps its
			// layout default.
			versionText.setText(AppVersion.getVersionName());
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.logException("AboutActivity", e);
		}
		websiteText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The URL is the http_flag string followed by whatever the website text currently
				// shows.
				Uri uri = Uri.parse(getString(R.string.http_flag) + websiteText.getText().toString());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// Clearing the component makes the intent resolve implicitly against every app
				// that handles ACTION_VIEW.
				intent.setComponent(null);
				List<ResolveInfo> browsers = getPackageManager().queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
				int length = browsers.size();
				LogUtil.logDebug("AboutActivity", "the count of the browser:" + length);
				// Starting only when at least one activity resolves avoids an
				// ActivityNotFoundException on devices without a browser.
				if (length > 0) {
					LogUtil.logDebug("AboutActivity", "name:" + browsers.get(0).activityInfo.name);
					startActivity(intent);
				}
			}
		});
		findViewById(R.id.ll_about_call_us_tel).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-seeds the icon timer on each return to the screen, so a long stay in another screen
		// does not count as a gap.
		lastIconTapTime = System.currentTimeMillis();
		LogUtil.logDebug("AboutActivity", "onResume...");
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.logDebug("AboutActivity", "onPause...");
	}

	private View createCallDialogView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.dialog_menu_layout, null);
		TextView textView = (TextView) dialogView.findViewById(R.id.tv_dialog_layout_title);
		textView.setText(R.string.text_server_tel_time);
		Button btn = (Button) dialogView.findViewById(R.id.btn_dialog_menu);
		btn.setText(getString(R.string.to_server_tel) + getString(R.string.text_server_tel));
		return dialogView;
	}

	/**
	 * 创建Dialog弹出框
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 6:
			// Keeps the created dialog in mDialog. It can be closed by the back key or by a touch
			// outside it.
			mDialog = createViewDialog(AboutActivity.this, createCallDialogView()).create(id);
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(true);
			dialog = mDialog;
			break;
		default:
			// Any id other than 6 falls through to the superclass.
			dialog = super.onCreateDialog(id);
		break;
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.logDebug("AboutActivity", "onDestroy...");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_about_call_us_tel://点击更多里的客服
			showDialog(6);
			break;
		case R.id.btn_dialog_menu://拨打电话
			// The dialog is dismissed before the dialer starts. ACTION_DIAL only fills in the
			// number and does not place the call.
			dismissDialog(6);
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.text_server_tel)));
			try {
				startActivity(intent);
			} catch (Exception e) {
				// Any failure to start the dialer is logged as a warning instead of crashing the
				// screen.
				LogUtil.logWarnThrowable("AboutActivity", e);
			}
			break;
		case R.id.btn_dialog_menu2://取消拨打电话
			dismissDialog(6);
			break;
		default:
			break;
		}
	}
}
