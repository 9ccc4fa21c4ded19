/*
 * Collects a name, birthday, sex, agreement consent and the account's bound phone, then asks
 * MemberCardService to issue a member card for the shop ID passed in the intent. The form is
 * prefilled from the shared "com.rallefen.system.config" preferences, which are written back after
 * a successful request. Async callbacks post numbered messages to the handler, and the UI reacts
 * on the handler's thread. Success runs in a fixed chain: a success dialog opens, and dismissing
 * it starts the detail flow. That flow opens MemberCardDetailActivity and finishes with result
 * 1001. Birthday entry uses a bottom popup with year, month and day wheels; the day list is
 * rebuilt whenever the year or month changes.
 */
package com.rallefen.pmh.ui.activity.user;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.framework.app.BottomTab;
import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.framework.widget.wheelview.WheelView;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.datamodel.MemberCardDataModel;
import com.rallefen.pmh.model.viewmodel.UserViewModel;
import com.rallefen.pmh.ui.activity.ActivityBase;
import com.rallefen.pmh.ui.activity.WebViewActivity;
import com.rallefen.pmh.ui.activity.setting.ChangeBindMobileActivity;

import java.util.Calendar;
import java.util.HashMap;

import unnamed.AsyncTaskRunner;
import unnamed.ArrayWheelAdapter;
import unnamed.ConfigKeys;
import unnamed.DateUtil2;
import unnamed.DensityUtil;
import unnamed.ImeUtil;
import unnamed.ItemData;
import unnamed.LoadingDialog;
import unnamed.LogUtil;
import unnamed.MemberCardDataAccess;
import unnamed.MemberCardService;
import unnamed.NetworkUtil;
import unnamed.PreferenceUtil;
import unnamed.PushResultListener;
import unnamed.ApiResponse;
import unnamed.StringUtils;
import unnamed.UserService;
import unnamed.WheelScrollListener;
import unnamed.WheelStateListener;
import unnamed.TitleBarHelper;

/**
 * 领取会员卡
 */
@SuppressLint("HandlerLeak")
public class ObtainMemberCardActivity extends ActivityBase implements
		OnClickListener {

	private TextView birthdayText;// 出生日期
	private ImageView manCheckImage;// 性别：男
	private ImageView womanCheckImage;// 性别：女
	private TextView manText;// 性别：男
	private TextView womanText;// 性别：女
	private EditText nameEdit;// 姓名
	private CheckBox agreementCheck;// 同意协议
	private TextView agreementText;// 协议
	private RelativeLayout bookLayout;// 立即预约布局
	private TextView bookText;// 立即预约文字
	private RelativeLayout bindTelLayout;// 绑定手机布局
	private TextView bindTelText;// 绑定手机号码显示文本
	private TextView changeTelText;// 更改手机号码

	/**
	 * Held as "yyyy-MM-dd" text. It is filled from preferences or from the popup's ensure button,
	 * then checked in submitObtainCard and sent to the service.
	 */
	private String birthday;// 生日
	/**
	 * One entry of R.array.sex_array. Index 0 stands for male and index 1 for female; getSexId
	 * maps it to "1" or "2".
	 */
	private String sexName;// 性别名字
	/**
	 * Written as a side effect of hasBoundPhone, so it is only current right after that call.
	 */
	private String bindTelNum;// 绑定电话
	private String userName;// 用户名
	/**
	 * Taken from the "jump_shop_id" extra. It is used for the card request, the agreement URL and
	 * the broadcast shop-detail actions.
	 */
	private String shopId;
	/**
	 * Set from the service's response, and read later when the success dialog's dismissal asks for
	 * the card detail.
	 */
	private String memberCardId;// 会员卡ID

	/**
	 * 弹出框相关布局
	 */
	private View popupView;
	/**
	 * Built lazily by showBirthdayPopup and reused afterwards, so the wheels keep their last
	 * positions between openings.
	 */
	private PopupWindow birthdayPopup;
	private Button ensureButton;
	private Button cancelButton;
	private LoadingDialog loadingHelper;
	/**
	 * Non-null only while the success dialog exists. It is cleared in dismissSuccessDialog, so
	 * saveUserInfoAndShowSuccess creates at most one at a time.
	 */
	private Dialog successDialog;
	/**
	 * Starts at 0, so the first showBirthdayPopup call with type 1 always builds the popup; a
	 * later call with the same type reuses it.
	 */
	private int birthdayPopupType;

	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;

	private ArrayWheelAdapter yearAdapter;
	private ArrayWheelAdapter monthAdapter;
	private ArrayWheelAdapter dayAdapter;
	/**
	 * Days for each month, indexed from 0 for January. updateDayWheel only looks at the 31 and 30
	 * entries; February is decided separately.
	 */
	private static final int[] daysPerMonth = { 31, 28, 31, 30, 31, 30, 31, 31,
			30, 31, 30, 31 };
	/**
	 * Filled by getYearItems. currentMonth there is 0-based, matching month-wheel indexes, so
	 * index 2 (March) compares directly with a March date.
	 */
	private int currentYear;
	private int currentMonth;
	private int currentDay;
	private int selectedYear;
	private int selectedMonth;
	private int selectedDay;
	/**
	 * The day labels on the day wheel right now, replaced each time updateDayWheel picks a month
	 * length.
	 */
	private String[] dayItems;

	/**
	 * Runs on the thread that constructs the activity. Message codes: 3 means a card was obtained
	 * and obj is the card ID; 4 means obtaining failed and obj is the ApiResponse; 5 means the
	 * detail request failed; 6 means the loading indicator should be shown again.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Card obtained. The success dialog is skipped if the activity is finishing, but the
			// change is still broadcast with the card ID so shop-detail listeners can refresh.
			// msg.obj must be non-null because toString is called on it.
			case 3:
				dismissLoading();

				if (!isFinishing()) {
					saveUserInfoAndShowSuccess();
				} else {
					LogUtil.logDebug("ObtainMemberCardActivity",
							"is finishing, will stop showing alert dialog.");
				}

				HashMap<String, Object> memberCardParams = new HashMap<String, Object>();
				memberCardParams.put("shop_detail_obtain_membercard", 1);
				memberCardParams.put("shop_detail_membercard_id",
						msg.obj.toString());
				memberCardParams.put("shop_id", shopId);
				memberCardParams.put("notify_type", "notify_membercard");
				sendAction("SHOP_DETAIL_BIND_USER_DATA_CHANGE", memberCardParams);
				break;

			// On failure the error is shown, shop-detail data is asked to update, and the submit
			// layout becomes clickable again; onClick disabled it before submitting.
			case 4:
				dismissLoading();
				ApiResponse bookErrorResult = (ApiResponse) msg.obj;
				showResultError(bookErrorResult);

				HashMap<String, Object> shopBindParams = new HashMap<String, Object>();
				shopBindParams.put("shop_id", shopId);
				sendAction("SHOP_DETAIL_BIND_USER_DATA_UPDATE", shopBindParams);
				bookLayout.setClickable(true);
				break;
			case 5:
				dismissLoading();
				break;
			// Dismiss first, then show, so the loading dialog comes up fresh for the detail
			// request.
			case 6:
				dismissLoading();
				loadingHelper.show();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.obtain_membership_card);
		// Order matters: initIntentData sets shopId and sexName, initViews looks up the widgets
		// and prefills them, and only then are the click listeners attached.
		initIntentData();
		initViews();
		bindClickListeners();
	}

	// 获取上一个Activity传过来的参数
	private void initIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			shopId = intent.getStringExtra("jump_shop_id");
		}

		// A stored sex ID of "2" selects the second sex_array entry. Any other value, including
		// empty, falls back to the first. This mirrors getSexId's mapping.
		String configSex = PreferenceUtil.getString(PDWApplicationBase.getInstance(),
				"com.rallefen.system.config", ConfigKeys.memberCardInfoSex);
		if (!StringUtils.isEmpty(configSex) && "2".equals(configSex)) {
			sexName = getResources().getStringArray(R.array.sex_array)[1];
		} else {
			sexName = getResources().getStringArray(R.array.sex_array)[0];
		}
	}

	private void initViews() {
		String activityName = getResources().getString(
				R.string.ana_id_menbercard_obtain_activity_name);
		TitleBarHelper.setTitle(this, activityName);
		loadingHelper = new LoadingDialog(this);

		LinearLayout titleLeft = (LinearLayout) findViewById(R.id.title_with_back_title_btn_left);
		titleLeft.setVisibility(View.VISIBLE);
		// Back leaves with result code 1000. The detail path uses 1001, so the caller can tell the
		// two apart.
		titleLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult(1000, null);
			}
		});

		// 初始化标题
		TextView title = (TextView) findViewById(R.id.title_with_back_title_btn_mid);
		title.setText(getResources().getString(
				R.string.obtain_membership_card_title));

		birthdayText = (TextView) findViewById(R.id.tv_obtain_member_card_birth_yymmdd);
		manCheckImage = (ImageView) findViewById(R.id.iv_obtain_card_check_man);
		womanCheckImage = (ImageView) findViewById(R.id.iv_obtain_card_check_woman);
		manText = (TextView) findViewById(R.id.tv_obtain_card_check_man);
		womanText = (TextView) findViewById(R.id.tv_obtain_card_check_woman);
		nameEdit = (EditText) findViewById(R.id.et_obtain_card_name);
		agreementCheck = (CheckBox) findViewById(R.id.chk_obtain_card_agreement);
		agreementText = (TextView) findViewById(R.id.tv_obtain_card_agreement);
		bookLayout = (RelativeLayout) findViewById(R.id.rv_book);
		bookText = (TextView) findViewById(R.id.tv_book);
		bookText.setText(R.string.obtain_membership_card_later_next_step_btn_text);
		bindTelLayout = (RelativeLayout) findViewById(R.id.rl_obtain_card_bind_telephone);
		bindTelText = (TextView) findViewById(R.id.tv_obtain_card_show_bind_telnum);
		changeTelText = (TextView) findViewById(R.id.tv_obtain_card_change_telnum);
		// Tapping the phone row opens ChangeBindMobileActivity. The new number shows when onStart
		// calls refreshBindTelView on return.
		bindTelLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AsyncTaskRunner taskRunner = new AsyncTaskRunner();
				Intent intent = new Intent(ObtainMemberCardActivity.this,
						ChangeBindMobileActivity.class);
				taskRunner.startActivity(ObtainMemberCardActivity.this, intent);
			}
		});

		// 初始化用户信息
		initUserInfo();

		LogUtil.logDebug("ObtainMemberCardActivity", "是否绑定手机号："
				+ hasBoundPhone());
	}

	/**
	 * Sets the result before finish so the caller receives it.
	 */
	private void finishWithResult(int resultCode, Intent intent) {
		setResult(resultCode, intent);
		finish();
	}

	@Override
	protected void onStart() {
		// Runs on every start, so a phone number bound on another screen appears as soon as the
		// user comes back.
		refreshBindTelView();
		super.onStart();
	}

	@Override
	protected void onResume() {
		loadingHelper.refresh();
		super.onResume();
	}

	private void refreshBindTelView() {
		// hasBoundPhone must run first, because it is what loads bindTelNum from the current user.
		if (hasBoundPhone()) {
			bindTelText.setText(bindTelNum);
			changeTelText
					.setText(R.string.obtain_membership_card_bind_telnum_change);
		} else {
			bindTelText.setText(R.string.obtain_membership_card_no_bind_telnum);
			changeTelText.setText("");
		}
	}

	private void initUserInfo() {
		refreshBindTelView();
		// The stored "yyyy-MM-dd" birthday is shown reformatted with the R.string.dataformat
		// pattern. The raw value stays in birthday for validation and submission.
		birthday = PreferenceUtil.getString(PDWApplicationBase.getInstance(),
				"com.rallefen.system.config", ConfigKeys.memberCardInfoAge);
		birthdayText.setText(DateUtil2
				.convertDateFormat(birthday, "yyyy-MM-dd", getString(R.string.dataformat)));

		userName = PreferenceUtil.getString(PDWApplicationBase.getInstance(),
				"com.rallefen.system.config", ConfigKeys.memberCardInfoName);
		nameEdit.setText(userName);

		String configSex = PreferenceUtil.getString(PDWApplicationBase.getInstance(),
				"com.rallefen.system.config", ConfigKeys.memberCardInfoSex);
		// Only updates the check images. sexName was already chosen by initIntentData using the
		// same rule.
		if (!StringUtils.isEmpty(configSex) && "2".equals(configSex)) {
			setSexSelected(false);
		} else {
			setSexSelected(true);
		}
	}

	private void bindClickListeners() {
		birthdayText.setOnClickListener(this);
		bookLayout.setOnClickListener(this);
		agreementText.setOnClickListener(this);
		manText.setOnClickListener(this);
		womanText.setOnClickListener(this);
		manCheckImage.setOnClickListener(this);
		womanCheckImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The submit layout stays unclickable until submitObtainCard, or a failure message, turns
		// it back on, so repeated taps cannot send two requests.
		case R.id.rv_book:
			if (!NetworkUtil.isNetworkAvailable()) {
				showToast(getString(R.string.network_is_not_available));
			} else {
				bookLayout.setClickable(false);
				submitObtainCard();
			}
			break;
		case R.id.iv_obtain_card_check_man:
		case R.id.tv_obtain_card_check_man:
			sexName = getResources().getStringArray(R.array.sex_array)[0];
			setSexSelected(true);
			break;

		case R.id.iv_obtain_card_check_woman:
		case R.id.tv_obtain_card_check_woman:
			sexName = getResources().getStringArray(R.array.sex_array)[1];
			setSexSelected(false);
			break;
		case R.id.tv_obtain_member_card_birth_yymmdd:
			// The keyboard is hidden before the popup opens so it does not cover the wheels.
			ImeUtil.hideSoftInput(this);
			showBirthdayPopup(view, 1);
			break;
		case R.id.tv_obtain_card_agreement:
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("webviewloadingtype", 1);
			intent.putExtra("jump", 10);
			intent.putExtra("webviewtitle",
					getString(R.string.obtain_membership_card_agreement));
			// The agreement page URL comes from MemberCardDataAccess for this shop, and
			// WebViewActivity loads it with the extras set above.
			intent.putExtra("loadingtypeurl",
					MemberCardDataAccess.getInstance()
							.getMemberCardUrl(shopId));
			startActivity(intent);
			break;
		case R.id.title_with_back_title_btn_left:
			finish();
			break;
		}
	}

	/**
	 * Only swaps the two checked and normal backgrounds. Callers must also set sexName, because
	 * this method leaves it alone.
	 */
	private void setSexSelected(boolean isMale) {

		if (isMale) {
			womanCheckImage
					.setBackgroundResource(R.drawable.check_man_woman_normal);
			manCheckImage
					.setBackgroundResource(R.drawable.check_man_woman_checked);
		} else {
			womanCheckImage
					.setBackgroundResource(R.drawable.check_man_woman_checked);
			manCheckImage
					.setBackgroundResource(R.drawable.check_man_woman_normal);
		}

	}

	private void showBirthdayPopup(View view, int type) {
		// Any popup already showing is dismissed first, so at most one is visible at a time.
		if (birthdayPopup != null) {
			birthdayPopup.dismiss();
		}

		if (birthdayPopupType != type) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			popupView = inflater.inflate(R.layout.set_birthday_popwindow, null);
			initPopupViews(popupView, type);
			birthdayPopup = new PopupWindow(popupView,
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			birthdayPopup.setAnimationStyle(R.style.Popwindow_anim_style);
			setPopupButtonListeners(type);
			birthdayPopupType = type;
		}

		birthdayPopup.setFocusable(true);
		birthdayPopup.setOutsideTouchable(true);
		// Setting a background drawable, together with outside-touchable, lets touches outside the
		// popup dismiss it.
		birthdayPopup.setBackgroundDrawable(new BitmapDrawable());
		birthdayPopup.update();
		birthdayPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	private void initPopupViews(View popupView, int type) {
		ensureButton = (Button) this.popupView
				.findViewById(R.id.btn_set_birth_ensure);
		cancelButton = (Button) this.popupView
				.findViewById(R.id.btn_set_birth_cancel);
		yearWheel = (WheelView) this.popupView
				.findViewById(R.id.wheelview_year);
		monthWheel = (WheelView) this.popupView
				.findViewById(R.id.wheelview_month);
		dayWheel = (WheelView) this.popupView.findViewById(R.id.wheelview_day);
		initWheels(type);
	}

	/**
	 * Each change in value scrolls the wheel to the new item with animation. The same listener is
	 * shared by all three wheels.
	 */
	private WheelScrollListener wheelChangeListener = new WheelScrollListener() {
		@Override
		public void onValueChanged(final WheelView wheel, int newValue) {
			wheel.setCurrentItem(newValue, true);
		}
	};

	private void initWheels(int type) {
		Calendar c = Calendar.getInstance();
		int curYear = c.get(Calendar.YEAR);
		int curMonth = c.get(Calendar.MONTH) + 1;
		int curDay = c.get(Calendar.DAY_OF_MONTH);
		// Only type 1 (birthday) builds the wheels; any other type leaves them empty.
		if (type == 1) {
			String[] yearItem = getYearItems();

			yearAdapter = new ArrayWheelAdapter<String>(
					ObtainMemberCardActivity.this, yearItem);
			yearWheel.setViewAdapter(yearAdapter);
			// The year list runs from the current year downward, so index currentYear - 1980 holds
			// 1980. For example, when currentYear is 2024, index 44 holds "2024 - 44 = 1980".
			// getYearItems must run first to set currentYear.
			yearWheel.setCurrentItem(currentYear - 1980);
			yearWheel.setCyclic(false);
			yearWheel.setVisibleItems(7);
			yearWheel.addScrollListener(wheelChangeListener);
			selectedYear = yearWheel.getCurrentItem();
			String[] monthItem = getMonthItems(R.array.birthday_month_array);

			monthAdapter = new ArrayWheelAdapter<String>(
					ObtainMemberCardActivity.this, monthItem);
			monthWheel.setViewAdapter(monthAdapter);
			monthWheel.setCurrentItem(0);
			monthWheel.setCyclic(false);
			monthWheel.setVisibleItems(7);
			monthWheel.addScrollListener(wheelChangeListener);
			selectedMonth = monthWheel.getCurrentItem();
			// A 31-day list is used at first because month index 0 (January) is selected.
			dayItems = getDayItems(R.array.birthday_day_long_array);

			dayAdapter = new ArrayWheelAdapter<String>(
					ObtainMemberCardActivity.this, dayItems);
			dayWheel.setViewAdapter(dayAdapter);
			dayWheel.setCurrentItem(0);
			dayWheel.setCyclic(false);
			dayWheel.setVisibleItems(7);
			dayWheel.addScrollListener(wheelChangeListener);
			selectedDay = dayWheel.getCurrentItem();
			setWheelListeners();
		}
	}

	/**
	 * Appends R.string.the_day to every entry, so labels are the day number followed by that
	 * suffix. The ensure button drops the last character to get the number back.
	 */
	private String[] getDayItems(int id) {
		String[] items = getResources().getStringArray(id);
		for (int i = 0; i < items.length; i++) {
			items[i] = items[i] + getResources().getString(R.string.the_day);
		}
		return items;
	}

	private String[] getMonthItems(int id) {
		String[] items = getResources().getStringArray(id);
		for (int i = 0; i < items.length; i++) {
			items[i] = items[i] + getResources().getString(R.string.the_month);

		}
		return items;
	}

	/**
	 * Returns the index of the first item equal to str. A null str or no match gives 0, so the
	 * caller falls back to the first item.
	 */
	private int indexOfItem(String str, String[] items) {
		if (str != null) {
			for (int i = 0; i < items.length; i++) {
				if (str.equals(items[i])) {
					return i;
				}
			}
		}
		return 0;
	}

	private void setWheelListeners() {
		monthWheel.addStateListener(new WheelStateListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				selectedMonth = wheel.getCurrentItem();
				LogUtil.logDebug("ObtainMemberCardActivity", "month finish: "
						+ selectedMonth);
				// When the current year (index 0) is selected, a month after this month is pulled
				// back to this month. For example, with currentMonth 5 (June), choosing index 8
				// snaps back to 5.
				if (yearWheel.getCurrentItem() == 0) {
					if (monthWheel.getCurrentItem() > currentMonth) {
						monthWheel.setCurrentItem(currentMonth, true);
					}
				}
				updateDayWheel();
			}
		});
		// A year change can change February's length and the limit on months, so it runs the same
		// clamp and rebuilds the days as a month change does.
		yearWheel.addStateListener(new WheelStateListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				selectedYear = wheel.getCurrentItem();
				LogUtil.logDebug("ObtainMemberCardActivity", "year finish: "
						+ selectedYear);
				if (yearWheel.getCurrentItem() == 0) {
					if (monthWheel.getCurrentItem() > currentMonth) {
						monthWheel.setCurrentItem(currentMonth, true);
					}
				}
				updateDayWheel();
			}
		});
		dayWheel.addStateListener(new WheelStateListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				selectedDay = wheel.getCurrentItem();
				LogUtil.logDebug("ObtainMemberCardActivity", selectedYear + ":"
						+ selectedMonth + ":" + selectedDay + ":"
						+ currentDay);
				// Keeps the birthday from being later than today. In the current year and month, a
				// day past currentDay snaps to index currentDay - 1; for example, on day 10, index
				// 14 (day 15) goes back to index 9.
				if (yearWheel.getCurrentItem() == 0) {
					if (monthWheel.getCurrentItem() == currentMonth) {
						if (dayWheel.getCurrentItem() + 1 > currentDay) {
							dayWheel.setCurrentItem(currentDay - 1, true);
						}
					}
				}
			}
		});
	}

	private void updateDayWheel() {
		LogUtil.logDebug("ObtainMemberCardActivity", "current year: "
				+ selectedYear + "current month: " + selectedMonth);

		Calendar c = Calendar.getInstance();
		if (selectedMonth >= 0) {
			// For February, the year is worked out from the year index. For example, index 4 with
			// currentYear 2024 gives 2020, which passes the test on the next line and gets the
			// long February list. Otherwise the short list is used.
			if (selectedMonth + 1 == 2) {
				int year = currentYear - yearWheel.getCurrentItem();

				if (year % 4 == 0 && year % 100 != 0 || year % 100 == 0) {
					dayItems = getDayItems(R.array.birthday_february_day_long_array);
					LogUtil.logDebug("ObtainMemberCardActivity", "29days");
				} else {
					dayItems = getDayItems(R.array.birthday_february_day_short_array);
					LogUtil.logDebug("ObtainMemberCardActivity", "28days");
				}
			} else if (31 == daysPerMonth[selectedMonth]) {

				dayItems = getDayItems(R.array.birthday_day_long_array);
				LogUtil.logDebug("ObtainMemberCardActivity", "31days");
			} else if (30 == daysPerMonth[selectedMonth]) {
				dayItems = getDayItems(R.array.birthday_day_short_array);
				LogUtil.logDebug("ObtainMemberCardActivity", "30days");

			}
			// The day wheel gets a new adapter built from dayItems. Its selection is reset to the
			// item for day 1, or to index 0 if no item matches.
			dayWheel.invalidate();
			dayAdapter = new ArrayWheelAdapter<String>(
					ObtainMemberCardActivity.this, dayItems);
			dayWheel.setViewAdapter(dayAdapter);
			dayWheel.setCurrentItem(indexOfItem(
					"1" + getResources().getString(R.string.the_day), dayItems));
			dayWheel.setCyclic(false);
			dayWheel.setVisibleItems(7);
			dayWheel.addScrollListener(wheelChangeListener);
		}
	}

	private void setPopupButtonListeners(final int type) {
		ensureButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks are ignored while any wheel is still scrolling, so the value read is the
				// one the wheel settled on.
				if (!yearWheel.isScrolling() && !monthWheel.isScrolling()
						&& !dayWheel.isScrolling()) {
					String birth = null;
					if (type == 1) {
						String year = yearAdapter.getItemText(yearWheel
								.getCurrentItem());
						String month = monthAdapter.getItemText(monthWheel
								.getCurrentItem());
						String day = dayAdapter.getItemText(dayWheel
								.getCurrentItem());
						String dayStr = "";
						// Each item text loses its last character, and month and day below 10 get
						// a leading zero. For example, year "1990"+suffix, month "3"+suffix and
						// day "7"+suffix become "1990-03-07".
						if (month != null
								&& Integer.parseInt(month.substring(0,
										month.length() - 1)) < 10) {
							month = "0"
									+ month.substring(0, month.length() - 1);
						} else {
							month = month.substring(0, month.length() - 1);
						}

						if (day != null
								&& Integer.parseInt(day.substring(0,
										day.length() - 1)) < 10) {
							dayStr = "0" + day.substring(0, day.length() - 1);
						} else {
							dayStr = day.substring(0, day.length() - 1);
						}

						birth = year.substring(0, year.length() - 1) + "-"
								+ month + "-" + dayStr;
						LogUtil.logDebug("ObtainMemberCardActivity", birth);
						birthday = birth;
						birthdayText.setText(DateUtil2.convertDateFormat(birthday,
								"yyyy-MM-dd", "yyyy年-MM月-dd日"));
					}
					// The popup is closed from a handler post 10 ms later, not directly inside the
					// click callback.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							birthdayPopup.dismiss();
						}
					}, 10);
				}
			}

		});
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!yearWheel.isScrolling() && !monthWheel.isScrolling()
						&& !dayWheel.isScrolling()) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							birthdayPopup.dismiss();
						}
					}, 10);
				}
			}
		});
	}

	// 获取性别ID
	private String getSexId(String sex) {
		// Returns "2" only when sex equals the second sex_array entry. Anything else, including
		// null or empty, returns "1".
		String[] sexArray = getResources().getStringArray(R.array.sex_array);
		String sexId = "1";
		if (!StringUtils.isEmpty(sex) && sexArray != null && sexArray.length > 0
				&& sex.equals(sexArray[1])) {
			sexId = "2";
		}
		return sexId;
	}

	// 提交领卡数据
	private void submitObtainCard() {
		boolean isBook = false;
		userName = String.valueOf(nameEdit.getText());
		String bindTelText1 = String.valueOf(bindTelText.getText());

		// The phone check reads the displayed text. If it is empty or the "no bound number" label,
		// dialog 1 asks the user to bind a phone.
		if (StringUtils.isEmpty(bindTelText1)
				|| bindTelText1.equals(getString(R.string.obtain_membership_card_no_bind_telnum))) {
			showDialog(1);
		} else {
			// Checks run in a fixed order, and the first failure shows a toast and shakes the
			// field. A birthday passes if either DateUtil2 date check accepts it, and names longer
			// than 16 characters are rejected.
			if (StringUtils.isEmpty(birthday)) {
				showToast(getString(R.string.obtain_membership_card_user_birth_is_null));
				DensityUtil.shake(true, birthdayText);
			} else if (!DateUtil2.isValidDate(birthday)
					&& !DateUtil2.isValidShortDate(birthday)) {
				DensityUtil.shake(true, birthdayText);
				showToast(getString(R.string.obtain_membership_card_user_birth_is_error));
			} else if (StringUtils.isEmpty(userName)) {
				showToast(getString(R.string.obtain_membership_card_user_name_is_null));
				DensityUtil.shake(true, nameEdit);
			} else if (userName.length() > 16) {
				DensityUtil.shake(true, nameEdit);
				showToast(getString(R.string.obtain_membership_card_user_name_length_is_error));
			} else if (!agreementCheck.isChecked()) {
				showToast(getString(R.string.obtain_membership_card_tip_agreement_error));
				DensityUtil.shake(true, agreementCheck);
			} else if (!NetworkUtil.isNetworkAvailable()) {
				BottomTab
						.showToastOnActive(getString(R.string.network_is_not_available));
			} else {
				// The request starts only if the current user really has a mobile. If not, isBook
				// stays false and the submit layout becomes clickable again below.
				if (hasBoundPhone()) {
					if (birthdayPopup != null && birthdayPopup.isShowing()) {
						birthdayPopup.dismiss();
					}
					loadingHelper.show();
					requestObtainCard();
					isBook = true;
				}
			}
		}

		if (!isBook) {
			bookLayout.setClickable(true);
		}
	}

	/**
	 * Sends shopId, userName, birthday and the sex ID through MemberCardService. The outcome goes
	 * back to the handler as message 3 (with the card ID) or 4 (with the response), so the UI is
	 * only changed from the handler.
	 */
	private void requestObtainCard() {
		AsyncTaskRunner taskRunner = new AsyncTaskRunner();
		PushResultListener getCardResultListener = new PushResultListener() {
			@Override
			public ItemData onAsyncRun() {
				ApiResponse serviceResult = null;
				serviceResult = MemberCardService.getInstance()
						.obtainMemberCard(shopId, userName, birthday, getSexId(sexName));
				return serviceResult;
			}

			@Override
			public void onSuccess(ItemData result) {
				sucessHandle((ApiResponse) result);
			}

			public void sucessHandle(ApiResponse serviceResult) {
				// Stores the card ID in the field before posting, because the success dialog's
				// dismissal later reads memberCardId from there.
				MemberCardDataModel memberCardDataModel = (MemberCardDataModel) serviceResult.data;
				memberCardId = memberCardDataModel.MemberCardId;
				Message msg = handler.obtainMessage(3, memberCardId);
				handler.sendMessage(msg);
			}

			@Override
			public void onError(ItemData result) {
				errorHanlde((ApiResponse) result);
			}

			public void errorHanlde(ApiResponse serviceResult) {
				LogUtil.logDebug("ObtainMemberCardActivity", "领取会员卡失败");
				Message msg = handler.obtainMessage(4, serviceResult);
				handler.sendMessage(msg);
			}
		};
		taskRunner.execute(this, getCardResultListener);
	}

	// 用户是否有绑定过手机号
	private boolean hasBoundPhone() {
		boolean isBound = false;
		UserViewModel userViewModel = UserService.getInstance()
				.getCurrentUser();
		if (userViewModel != null) {
			bindTelNum = userViewModel.UserInfo.Mobile;
			if (!StringUtils.isEmpty(bindTelNum)) {
				isBound = true;
			}
		}
		return isBound;
	}

	@Override
	protected void releaseResources() {
		super.releaseResources();
		// Pending messages are removed, so a late result cannot show dialogs after teardown.
		handler.removeCallbacksAndMessages(null);
		dismissLoading();
		if (successDialog != null) {
			// The dismiss listener is removed first, so closing the dialog during teardown does
			// not start the detail request and navigation.
			successDialog.setOnDismissListener(null);
		}
		dismissSuccessDialog();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			dialog = createDialog(
					this,
					getString(R.string.dialog_title),
					getString(R.string.user_have_not_bind_telnum_dialog_msg),
					getString(R.string.btn_text_ensure), null).create(id);
			// The dialog cannot be cancelled, so it ends through its button. A positive click (see
			// onPositiveClick) opens the phone-binding screen.
			dialog.setCancelable(false);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public void onPositiveClick(int id, DialogInterface dialog, int which) {
		switch (id) {
		case 1:
			Intent intent = new Intent(this, ChangeBindMobileActivity.class);
			startActivity(intent);
			break;
		}
	}

	// 保存用户信息
	private void saveUserInfoAndShowSuccess() {
		// A success dialog is created only if none exists, and createSuccessDialog already shows
		// it.
		if (successDialog == null) {
			successDialog = createSuccessDialog();
			successDialog.show();
		}

		MemberCardService.getInstance().getMemberCardList();

		// Saves name, birthday and sex ID to the same keys that initUserInfo and initIntentData
		// read, so the next form opens prefilled.
		PreferenceUtil.saveValue(PDWApplicationBase.getInstance(),
				"com.rallefen.system.config", ConfigKeys.memberCardInfoName, userName);
		PreferenceUtil.saveValue(PDWApplicationBase.getInstance(),
				"com.rallefen.system.config", ConfigKeys.memberCardInfoAge, birthday);
		PreferenceUtil.saveValue(PDWApplicationBase.getInstance(),
				"com.rallefen.system.config", ConfigKeys.memberCardInfoSex,
				getSexId(sexName));
		LogUtil.logDebug(
				"ObtainMemberCardActivity",
				"名字：" + userName + "生日：" + birthday + "性别：" + sexName
						+ "性别ID：" + getSexId(sexName));
	}

	/**
	 * Builds 100 labels that count down from the current year, each followed by R.string.the_year;
	 * for example, 2024 gives 2024 at index 0 down to 1925 at index 99. It also records today's
	 * year, 0-based month and day for the clamps in the wheel listeners.
	 */
	private String[] getYearItems() {
		Calendar c = Calendar.getInstance();
		String str = "";
		String[] year = new String[100];
		currentYear = c.get(Calendar.YEAR);
		currentMonth = c.get(Calendar.MONTH);
		currentDay = c.get(Calendar.DAY_OF_MONTH);
		LogUtil.logDebug("ObtainMemberCardActivity", currentYear + "-"
				+ currentMonth + "-" + currentDay);
		int nowYear = currentYear;
		for (int i = 0; nowYear > currentYear - 100; nowYear--, i++) {
			str = String.valueOf(nowYear);
			year[i] = str + getResources().getString(R.string.the_year);
		}
		return year;
	}

	/**
	 * The async step only sends message 6 to show the loading dialog again and returns null. On
	 * success, the detail screen opens with the response's data model, and this activity finishes
	 * with result 1001. On error, message 5 dismisses the loading dialog.
	 */
	private void requestMemberCardDetail(final String memberCardId) {
		AsyncTaskRunner taskRunner = new AsyncTaskRunner();
		PushResultListener getMemberCardResultListener = new PushResultListener() {
			@Override
			public ItemData onAsyncRun() {
				ApiResponse serviceResult = null;
				sendHandlerMessage(6, null);
				return serviceResult;
			}

			@Override
			public void onSuccess(ItemData result) {
				sucessHandle((ApiResponse) result);
			}

			public void sucessHandle(ApiResponse serviceResult) {
				dismissLoading();

				MemberCardDataModel memberCardDataModel = (MemberCardDataModel) serviceResult.data;
				Intent intent = new Intent(ObtainMemberCardActivity.this,
						MemberCardDetailActivity.class);
				intent.putExtra("MemberCardDataModel", memberCardDataModel);
				startActivity(intent);
				finishWithResult(1001, intent);
			}

			@Override
			public void onError(ItemData result) {
				errorHanlde((ApiResponse) result);
			}

			public void errorHanlde(ApiResponse serviceResult) {
				sendHandlerMessage(5, serviceResult);
			}
		};
		taskRunner.execute(this, getMemberCardResultListener);
	}

	/**
	 * Builds a handler message from a what code and an optional object and sends it.
	 */
	private void sendHandlerMessage(int what, Object obj) {
		Message handlerMesage = handler.obtainMessage();
		handlerMesage.what = what;
		handlerMesage.obj = obj;
		handler.sendMessage(handlerMesage);
	}

	private Dialog createSuccessDialog() {
		final Dialog dialog;
		dialog = new Dialog(this, R.style.order_dialog_notitle);
		dialog.setCancelable(true);
		// show() is called before the window content is set, and setContentView then replaces the
		// dialog's layout with obtain_dialog_view.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.obtain_dialog_view);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		((TextView) dialog.findViewById(R.id.tv_obtain_card_success_dialog_title))
				.setText(getString(R.string.obtain_membership_card_success_dialog_title_prefix));
		// Dismissing the dialog, by its button or by cancelling since it is cancelable, starts the
		// detail request with the stored card ID.
		dialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				requestMemberCardDetail(memberCardId);
			}
		});
		TextView successInfoTextview = (TextView) dialog
				.findViewById(R.id.tv_obtain_card_success_dialog_info);
		successInfoTextview.setText(R.string.obtain_membership_card_success_dialog_messege);
		Button closeBtn = (Button) dialog.findViewById(R.id.btn_ensure);
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismissSuccessDialog();
			}
		});
		return dialog;

	}

	/**
	 * The field is cleared only if the dialog was showing. A dialog that is not showing stays
	 * referenced, and saveUserInfoAndShowSuccess will not create a new one.
	 */
	private void dismissSuccessDialog() {
		if (successDialog != null && successDialog.isShowing()) {
			successDialog.dismiss();
			successDialog = null;
		}
	}

	/**
	 * The loading dialog is only dismissed if it exists and is showing, so this can be called
	 * freely from any handler case or from teardown.
	 */
	private void dismissLoading() {
		if (loadingHelper != null && loadingHelper.isShowing()) {
			loadingHelper.dismiss();
		}
	}
}
