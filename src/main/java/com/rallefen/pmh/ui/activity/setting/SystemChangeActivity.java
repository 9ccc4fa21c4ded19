/*
 * Switches the API environment. The screen lists three preset configurations plus the current one,
 * and tapping an entry copies its base URL, stat URL and two flags into the editable fields.
 * Pressing the ensure button builds an OtherApiConfig from the fields and stores it in
 * ConfigHolder only if both URLs are non-empty. A successful save resets application state,
 * empties a fixed set of business and system tables, removes stored user info, and restarts at
 * LoadingActivity with MainActivity told to restart. In initPage the input views must exist before
 * applyConfig fills them, and configItems is filled after the adapter has been given that list.
 */
package com.rallefen.pmh.ui.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.pmh.R;
import com.rallefen.pmh.library.PMHApplication;
import com.rallefen.pmh.ui.activity.ActivityBase;
import com.rallefen.pmh.ui.activity.LoadingActivity;
import com.rallefen.pmh.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiConfigSelector;
import unnamed.ApiSchemeAdapter;
import unnamed.BaseDataManager;
import unnamed.ConfigHolder;
import unnamed.ApiConfig;
import unnamed.DbSession;
import unnamed.DbUtil;
import unnamed.DensityUtil;
import unnamed.ImeUtil;
import unnamed.IdcApiConfig;
import unnamed.LogUtil;
import unnamed.OtherApiConfig;
import unnamed.LocalTestApiConfig;
import unnamed.ProdTestApiConfig;
import unnamed.StringUtils;
import unnamed.UserService;

/**
 * 系统设置中，切换API环境的页面
 */
public class SystemChangeActivity extends ActivityBase implements View.OnClickListener {

	/** 配置输入框 */
	private EditText apiUrlInput;
	/** 日志输入框 */
	private EditText apiLogUrlInput;
	/** 日志开关 */
	private CheckBox logSwitchBox;
	/** 版本名显示切换框 */
	private CheckBox versionNameBox;
	
	/** API地址列表 */
	private ListView urlListView;

	/** 当前使用的设置 */
	private ApiConfigSelector currentConfig;
	/** API配置条目列表 */
	private List<ApiConfig> configItems = new ArrayList<ApiConfig>();

	
	/** 根据输入生成的配置模型 */
	private OtherApiConfig configModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_change);
		LogUtil.logDebug("SystemChange", "onCreate...");
		initPage();
	}

	/**
	 * 初始化界面
	 */
	private void initPage() {
		// 标题栏
		initTitleBar();
		// 地址配置/日志配置
		initInputViews();
		// 预设配置与当前配置
		initConfigItems();
		// 应用到界面上
		applyConfig(currentConfig.getConfigItem());
	}
	
	/**
	 * 初始化API列表
	 */
	private void initConfigItems() {
		
		// 先取得当前配置
		currentConfig = ConfigHolder.getConfig();
		// If the held config has an empty base URL, the application's own settings object is used
		// instead, cast to ApiConfigSelector.
		if (StringUtils.isEmpty(currentConfig.getConfigItem().getBaseUrl())) {
			// 如果配置地址为空，那么使用应用中的配置
			currentConfig = (ApiConfigSelector)PMHApplication.getInstance().getAppSettings();
		}

		// The three presets come first and the current config is added last, so the list holds
		// four entries.
		configItems.add(new IdcApiConfig());
		configItems.add(new LocalTestApiConfig());
		configItems.add(new ProdTestApiConfig());
		
		// 当前配置
		configItems.add(currentConfig.getConfigItem());
	}

	private void applyConfig(ApiConfig config) {
		// logSwitchBox follows isSecure and versionNameBox follows isDebugLogEnabled; saveConfig
		// writes them back to setSecure and setDebugLog in the same pairing.
		logSwitchBox.setChecked(config.isSecure());
		versionNameBox.setChecked(config.isDebugLogEnabled());

		// 配置本身
		apiUrlInput.setText(config.getBaseUrl());
		// The cursor is moved to the end of the new text so the user can edit after the filled
		// URL.
		DensityUtil.setCursorToEnd(apiUrlInput);
		
		// 日志配置
		apiLogUrlInput.setText(config.getStatUrl());
		DensityUtil.setCursorToEnd(apiLogUrlInput);
	}

	/**
	 * 初始化输入控件与列表
	 */
	private void initInputViews() {
		// 配置输入框
		apiUrlInput = (EditText) findViewById(R.id.edt_api_url_input);
		apiLogUrlInput = (EditText) findViewById(R.id.edt_api_log_url_input);
		// 日志切换复选框
		logSwitchBox = (CheckBox) findViewById(R.id.ckb_open_log);
		// 版本切换复选框
		versionNameBox = (CheckBox) findViewById(R.id.ckb_add_visonname);
		
		// 绑定输入框清除
		ImageButton clearUrlBtn = (ImageButton) findViewById(R.id.ibtn_system_change_clear_url);
		clearUrlBtn.setOnClickListener(this);
		
		ImageButton clearAppLogUrlBtn = (ImageButton) findViewById(R.id.ibtn_system_change_clear_log_url);
		clearAppLogUrlBtn.setOnClickListener(this);

		DensityUtil.setCursorToEnd(apiUrlInput);
		
		// 绑定按钮
		Button ensureBtn = (Button) findViewById(R.id.btn_ensure_api_input);
		ensureBtn.setOnClickListener(this);

		// 列表体
		urlListView = (ListView) findViewById(R.id.lv_system_change_url);
		// The adapter is given configItems while the list is still empty; initConfigItems fills
		// that same list afterwards in initPage.
		ApiSchemeAdapter configAdapter = new ApiSchemeAdapter(context, configItems);
		urlListView.setAdapter(configAdapter);
		// 绑定事件
		urlListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping an entry only fills the fields; nothing is stored until the ensure
				// button is pressed.
				ApiConfig config = (ApiConfig)parent.getAdapter().getItem(position);
				
				applyConfig(config);
			}
		});
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		
		RelativeLayout titleLyt = (RelativeLayout) findViewById(R.id.topline_system_change);
		LinearLayout backLayout = (LinearLayout) findViewById(R.id.title_with_back_title_btn_left);
		
		backLayout.setVisibility(View.VISIBLE);
		backLayout.setOnClickListener(this);
		
		TextView textTitle = (TextView) titleLyt.findViewById(R.id.title_with_back_title_btn_mid);
		textTitle.setText(getResources().getString(R.string.system_change_pmh_title));
	}
	
	/**
	 * 重启到加载界面
	 */
	private void restartToLoading() {
		// This screen is finished first. LoadingActivity is then started with
		// FLAG_ACTIVITY_CLEAR_TOP, and if a MainActivity instance exists it is flagged as closing
		// before restartApp is called.
		finish();
		
		// 启动加载界面
		final Intent screen = new Intent(this, LoadingActivity.class);
		// 清除其上的界面
		screen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(screen);

		// 重启MainActivity
		if (MainActivity.instance != null) {
			MainActivity.instance.closing = true;
			MainActivity.instance.restartApp();
		}
	}

	/**
	 * 清除所有内容
	 */
	private void clearAllAndReset() {
		// 业务表
		clearBusinessTables();
		// 系统表
		clearSystemTables();
		// 清除用户信息
		UserService.getInstance().removeUserInfo();
	}
	
	// 保存设置对象
	private boolean saveConfig() {
		
		// 取得要改成的配置
		configModel = new OtherApiConfig();
		// configModel is rebuilt from the fields on every ensure press, even when validation below
		// fails and nothing is stored.
		configModel.setApiUrl(apiUrlInput.getText().toString());
		// 日志配置
		configModel.setStatUrl(apiLogUrlInput.getText().toString());
		configModel.setSecure(logSwitchBox.isChecked());
		configModel.setDebugLog(versionNameBox.isChecked());
		
		// 新设置，存入
		if (!StringUtils.isEmpty(apiUrlInput.getText().toString()) && 
			!StringUtils.isEmpty(apiLogUrlInput.getText().toString())) {
			
			// The condition reads the typed base and stat URLs. When
			// either is empty, nothing is stored, a toast is shown, and false is returned.
			ConfigHolder.setConfig(new ApiConfigSelector(configModel));
			// Returning true makes onClick run the reset, clear and restart sequence.
			return true;
		}
		// 配置错误
		else {
			
			// 弹出提示
			showMessage(getString(R.string.system_change_pmh_toast));

			return false;
		}
	}
	
	/**
	 * 清除业务表数据
	 */
	private void clearBusinessTables() {
		// All business-table deletes run in one transaction on this session. The first statement
		// that throws is logged, the remaining deletes are skipped, and endTransaction runs in
		// finally either way.
		DbSession dbSession = DbUtil.getDataManager();
		try {
			dbSession.beginTransaction();
			
			dbSession.execSql("delete from alarm_data_model;");
			dbSession.execSql("delete from city_coupon_relation;");
			dbSession.execSql("delete from city_customer_relation;");
			dbSession.execSql("delete from coupon_data_model;");
			dbSession.execSql("delete from coupon_list_show_data_model;");
			dbSession.execSql("delete from favorite_data_model;");
			dbSession.execSql("delete from favorite_shop_data_model;");
			dbSession.execSql("delete from marquee_image_data_model;");
			dbSession.execSql("delete from member_card_data_model;");
			dbSession.execSql("delete from merchant_data_model;");
			dbSession.execSql("delete from shop_coupon_relation;");
			dbSession.execSql("delete from shop_info_data_model;");

			dbSession.execSql("delete from order_info_data_model;");
			dbSession.execSql("delete from special_dish_model;");
			dbSession.execSql("delete from shop_ranking_model;");
		} catch (Exception e) {
			LogUtil.logWarnThrowable("SystemChange", e);
		} finally {
			dbSession.endTransaction();
		}
	}

	/**
	 * 清除系统相关记录
	 */
	private void clearSystemTables() {
		// System tables are cleared through a different session from BaseDataManager, in their own
		// transaction.
		DbSession dbSession = BaseDataManager.getDbHelper();
		try {
			dbSession.beginTransaction();

			dbSession.execSql("delete from app_info;");
			dbSession.execSql("delete from area_model;");
			dbSession.execSql("delete from scope_model;");
			dbSession.execSql("delete from system_item;");
			dbSession.execSql("delete from trade_model;");

		} catch (Exception e) {
			LogUtil.logWarnThrowable("SystemChange", e);
		} finally {
			dbSession.endTransaction();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.logDebug("SystemChange", "onPause...");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.logDebug("SystemChange", "onDestroy...");
	}

	@Override
	public void onClick(View view) {

		// configLoaded stays false for every button except ensure, so only a successful save
		// triggers the reset below.
		boolean configLoaded = false;
		
		switch (view.getId()) {

			// 后退
			case R.id.title_with_back_title_btn_left:
				finish();
				break;
			case R.id.ibtn_system_change_clear_url:
				// The clear buttons empty only the text field; the stored configuration is
				// unchanged.
				if (apiUrlInput != null) {
					apiUrlInput.setText("");
				}
				break;

			case R.id.ibtn_system_change_clear_log_url:
				if (apiLogUrlInput != null) {
					apiLogUrlInput.setText("");
				}	
				break;

			case R.id.btn_ensure_api_input:
				// 保存设置
				configLoaded = saveConfig();
				break;
		}

		// 隐藏键盘
		ImeUtil.hideSoftInput(this);
		
		// The steps run in order: application state is reset, then tables and user info are
		// cleared, then the app restarts; the keyboard is already hidden above.
		if (configLoaded) {
			// 设置变更，重置应用状态
			PDWApplicationBase.getInstance().resetState();

			// 把所有表清空
			clearAllAndReset();
			
			// 重启到加载界面
			restartToLoading();
		}
	}
}
