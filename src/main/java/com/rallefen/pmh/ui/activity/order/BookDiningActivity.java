/*
 * Drives a restaurant booking screen where the user picks a date, a time slot, a party size, a sex
 * and last name and whether a private room is wanted, then hands the assembled
 * OrderedInfoViewModel to BookCheckActivity. onCreate runs initData, which reads intent extras and
 * finishes the activity when a required one is absent, and then initViews, which binds the views
 * and calls initCalendar followed by loadBookingTimes. Calendar callbacks run
 * refreshAvailableTimes and then updateTimeByDate, which together fill timeText for the chosen
 * day. The static remark, userTel, lastVerifyCode and bookState are shared by every instance and
 * are reset on entry from a shop and in onDestroy. Clicks and the back key go through
 * postDedupedMessage under one shared key with a 500 delay.
 */
package com.rallefen.pmh.ui.activity.order;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.framework.widget.CalendarView;
import com.rallefen.framework.widget.SlipButton;
import com.rallefen.framework.widget.wheelview.WheelView;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.OrderDetailViewModel;
import com.rallefen.pmh.model.viewmodel.OrderedInfoViewModel;
import com.rallefen.pmh.model.viewmodel.ShopOpenTimeJsonViewModel;
import com.rallefen.pmh.model.viewmodel.ShopOpenTimeViewModel;
import com.rallefen.pmh.model.viewmodel.UserViewModel;
import com.rallefen.pmh.ui.activity.ActivityBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import unnamed.ArrayWheelAdapter;
import unnamed.DateUtil;
import unnamed.DateUtil2;
import unnamed.DishOrderUtils;
import unnamed.OpenTimeAdapter;
import unnamed.StringUtils;
import unnamed.UserDataAccess;
import unnamed.WheelScrollListener;
import unnamed.TitleBarHelper;

/**
 * 预约订位
 */
public class BookDiningActivity extends ActivityBase implements View.OnClickListener
{

	/**
	 * Shows the chosen party size as a label from peopleNumItems, for example "5" followed by the
	 * the_people string.
	 */
	private TextView peopleNumText;



	private RelativeLayout peopleNumLayout;

	private RelativeLayout lastNameLayout;

	private RelativeLayout tableInfoLayout;

	private CalendarView calendarView;

	private Button selectTimeButton;
	private SlipButton needTableSwitch;

	private RadioGroup sexGroup;

	private RadioButton maleRadio;

	private RadioButton femaleRadio;

	private EditText lastNameEdit;

	private ImageView shopBackground;

	/**
	 * Time-slot popup, created once by createOpenTimePopup and reused on later shows.
	 */
	private PopupWindow openTimePopup;

	private LayoutInflater inflater;

	private View openTimeView;

	private ListView openTimeList;

	private OpenTimeAdapter openTimeAdapter;

	/**
	 * Party-size popup, created on first use by showPeopleNumPopup and reused after that.
	 */
	private PopupWindow peopleNumPopup;

	private View peopleNumView;

	private WheelView peopleWheel;

	private ArrayWheelAdapter<String> peopleWheelAdapter;

	private Button peopleEnsureButton;
	private Button peopleCancelButton;

	/**
	 * Fifty labels where index i stands for i + 1 people.
	 */
	private String[] peopleNumItems;

	/**
	 * Server clock in "yyyy-MM-dd HH:mm:ss" form; it is the base for earliestBookTime and for the
	 * day offsets used on the calendar.
	 */
	private String serverTime;


	/**
	 * One-based party size, so the wheel index is always peopleNum - 1; it starts at 5, and edit
	 * mode replaces it with the order's value, or 0 when that value is not numeric.
	 */
	private int peopleNum = 5;

	/**
	 * All slots for the selected day; refreshAvailableTimes clears and refills this same list each
	 * time.
	 */
	private List<ShopOpenTimeViewModel> openTimes;

	/**
	 * Slots of openTimes at or after earliestBookTime; this exact list backs openTimeAdapter, so
	 * clearing or adding to it changes what the popup shows.
	 */
	private List<ShopOpenTimeViewModel> availableTimes;

	/** 可落座时间 **/
	private String earliestBookTime;

	/**
	 * Played on shopBackground when the time popup is dismissed; fadeInAnim is played when the
	 * popup is shown.
	 */
	private Animation fadeOutAnim;

	private Animation fadeInAnim;

	private String shopId;

	/** 店铺名称 ，窗口标题使用 **/
	private String shopName;

	/**
	 * Either a fresh model that carries only bookMoney, or the order passed in for editing;
	 * submitOrder fills in the rest before forwarding it.
	 */
	private OrderedInfoViewModel orderedInfo;

	private ShopOpenTimeJsonViewModel openTimeJson;

	/** true:从店铺详情进入 false:修改已有订单 **/
	private boolean fromShopDetail;

	private TextView timeText;

	private TimerTask countdownTask;

	private TextView tableFeeText;

	private RelativeLayout submitLayout;

	/**
	 * Read lazily; 0 means it has not been read yet.
	 */
	private int screenWidth;

	/**
	 * Set when no bookable day exists; both calendar callbacks then do nothing.
	 */
	private boolean noAvailableDate;

	/** 用户是否需要包间 **/
	private boolean needRoom;

	/**
	 * Timestamp taken once per activity creation and attached to the order on submit, so repeated
	 * submits from the same screen carry the same token.
	 */
	private String orderToken;

	/** 用户是否进行过操作 **/
	private boolean userTouched;

	private TextView activityInfoText;

	private String consumptionPointDesc;

	private View activityInfoView;

	/**
	 * Static, so values survive across instances; initData and onDestroy clear them so a new
	 * booking does not inherit an older booking's values.
	 */
	public static String remark;
	public static String userTel;
	public static String lastVerifyCode;
	/**
	 * Only reset here, to 0 in onDestroy.
	 */
	public static int bookState;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_dining_view);
		// initData may call finish(); checking isFinishing keeps initViews from running with a
		// null openTimeJson or orderedInfo.
		initData();
		if (!isFinishing())
		{
			initViews();
		}
	}

	private void initData()
	{
		Intent intent = this.getIntent();
		if (intent == null)
		{
			finish();
			return;
		}
		// The from-type extra picks the mode: a new booking started from a shop, or editing an
		// existing order.
		String fromKey = intent.getStringExtra("jump_activity_key_from_type");
		if ("JUMP_FROM_SHOP_DETAIL_FLAG".equals(fromKey))
		{
			fromShopDetail = true;
			//防止key保存上次操作
			remark = null;
			userTel = null;
			lastVerifyCode = null;
			shopId = intent.getStringExtra("jump_shop_id");
			// Only the booking money is carried in from the shop page; the other order fields are
			// set in submitOrder.
			String bookMoney = intent.getStringExtra("jump_ordered_info_bookmoney");
			orderedInfo = new OrderedInfoViewModel();
			orderedInfo.setBookMoney(bookMoney);

		}
		else
		{
			fromShopDetail = false;
			Serializable obectSerializable = intent.getSerializableExtra("jump_ordered_info_viewmodel");
			if (obectSerializable == null)
			{
				finish();
				return;
			}
			orderedInfo = (OrderedInfoViewModel) obectSerializable;
			shopId = orderedInfo.getShopId();
			remark = orderedInfo.getRemark();
			userTel = orderedInfo.getUserTel();
			// Edit mode starts with an empty verify code rather than null.
			lastVerifyCode = "";
			// For example, "4" gives 4, while an empty or non-numeric value gives 0.
			peopleNum = StringUtils.isNumeric(orderedInfo.getPeopleNum()) ? Integer.parseInt(orderedInfo.getPeopleNum()) : 0;
		}
		consumptionPointDesc = intent.getStringExtra("jump_ConsumptionPointDesc");
		shopName = intent.getStringExtra("jump_shop_name");
		// Opening hours are required in both modes; without them the screen closes.
		Serializable obectSerializable = intent.getSerializableExtra("jump_shop_opentime_jsonviewmodel");
		if (obectSerializable == null)
		{
			finish();
			return;
		}
		openTimeJson = (ShopOpenTimeJsonViewModel) obectSerializable;
		// Built here so that setupPeopleWheel normally finds the labels already present.
		peopleNumItems = buildPeopleNumItems();



		orderToken = DishOrderUtils.getCurrentTimestamp();

	}

	private void initViews()
	{
		if (this.shopName != null)
		{
			((TextView) findViewById(R.id.title_with_back_title_btn_mid)).setText(shopName);
		}

		TitleBarHelper.setTitle(this, this.getResources().getString(R.string.book_activity_name));
		// availableTimes must exist before the adapter is built, because the adapter holds this
		// list instance.
		availableTimes = new ArrayList<ShopOpenTimeViewModel>();
		openTimeAdapter = new OpenTimeAdapter(this, availableTimes);
		selectTimeButton = (Button) findViewById(R.id.btn_select_time);
		shopBackground = (ImageView) findViewById(R.id.iv_shap_bg);
		timeText = (TextView) findViewById(R.id.tv_time);
		submitLayout = (RelativeLayout) findViewById(R.id.rv_book);
		peopleNumText = (TextView) findViewById(R.id.tv_people_number);
		peopleNumLayout = (RelativeLayout) findViewById(R.id.rl_people_number);

		tableInfoLayout = (RelativeLayout) findViewById(R.id.rl_table_info);
		tableFeeText = (TextView) findViewById(R.id.tv_table_fee);
		// 500 ms alpha fades used to dim and restore the background behind the time popup.
		fadeOutAnim = new AlphaAnimation(1.0F, 0.0F);
		fadeInAnim = new AlphaAnimation(0.0F, 1.0F);
		fadeOutAnim.setDuration(500);
		fadeInAnim.setDuration(500);
		needTableSwitch = (SlipButton) findViewById(R.id.slip_button_need_table);
		needTableSwitch.setOnChangedListener(needRoomListener);
		peopleNumLayout.setOnClickListener(this);
		selectTimeButton.setOnClickListener(this);
		submitLayout.setOnClickListener(this);
		sexGroup = (RadioGroup) findViewById(R.id.rg_sex);
		femaleRadio = (RadioButton) findViewById(R.id.rb_female);
		maleRadio = (RadioButton) findViewById(R.id.rb_male);
		lastNameEdit = (EditText) findViewById(R.id.et_last_name);
		lastNameLayout = (RelativeLayout) findViewById(R.id.rl_last_name);
		lastNameEdit.setHint(Html.fromHtml("<small>" + this.getResources().getString(R.string.ordering_baseinfor_name) + "</small>"));
		// Limits the last name to 6 characters.
		lastNameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
		sexGroup.setOnCheckedChangeListener(sexChangeListener);
		activityInfoView = findViewById(R.id.ll_activity_view);
		activityInfoText = (TextView) findViewById(R.id.tv_activity_info);
		LinearLayout bottomMidLayout = (LinearLayout) findViewById(R.id.title_with_back_title_btn_left);
		bottomMidLayout.setVisibility(View.VISIBLE);
		bottomMidLayout.setOnClickListener(this);
		// Edit mode shows the order's party size, or 5 people when it is empty, and labels the
		// submit button as an update.
		if (!fromShopDetail)
		{
			String people = orderedInfo.getPeopleNum();
			peopleNumText
					.setText(StringUtils.isEmpty(people) ? new StringBuilder(String.valueOf(5)).append(
							getString(R.string.the_people)).toString() : new StringBuilder(String.valueOf(people)).append(
							getString(R.string.the_people)).toString());
			((TextView) findViewById(R.id.tv_book)).setText(R.string.submit_update_info);
		}
		else
		{
			((TextView) findViewById(R.id.tv_book)).setText(R.string.submit_order_info);
		}
		// initCalendar assigns calendarView, which loadBookingTimes uses immediately afterwards.
		initCalendar();
		loadBookingTimes();
	}

	private void initCalendar()
	{
		calendarView = (CalendarView) findViewById(R.id.calendar_view);
		// Both callbacks pass the day value to openTimeJson and to updateTimeByDate, which treats
		// 0 as the server's today. Refreshing first lets updateTimeByDate check containsTime
		// against the new day's slots; a user selection passes true and the initial selection
		// passes false.
		calendarView.setOnItemSelectedListener(new CalendarView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(int value)
			{
				if (!noAvailableDate)
				{
					refreshAvailableTimes(value);
					updateTimeByDate(true, value);
				}
			}

			@Override
			public void onInitialSelected(int vlaue)
			{
				if (!noAvailableDate)
				{
					refreshAvailableTimes(vlaue);
					updateTimeByDate(false, vlaue);
				}
			}

		});
		// Forbidden dates from the shop data are marked invalid on the calendar.
		calendarView.setInValidDate(openTimeJson.getForbbidenDate());
		TextView view = (TextView) findViewById(R.id.tv_except_time_info_tips);
		// The tip is shown only when the shop has hours in which it does not accept orders.
		if (openTimeJson.hasNotAcceptOrderTime())
		{
			view.setVisibility(View.VISIBLE);
		}
		else
		{
			view.setVisibility(View.GONE);
		}
	}

	private void showActivityInfo()
	{
		if (!StringUtils.isEmpty(consumptionPointDesc))
		{
			activityInfoView.setVisibility(View.VISIBLE);
			activityInfoText.setText(consumptionPointDesc);
			// Any touch on the scroll view or the title hides the banner; the listener returns
			// false, so the touch still reaches those views.
			findViewById(R.id.ScrollView).setOnTouchListener(hideActivityInfoListener);
			findViewById(R.id.title).setOnTouchListener(hideActivityInfoListener);

		}
		else
		{
			hideActivityInfo();
		}

	}

	private void hideActivityInfo()
	{
		// Does nothing when the view is missing or already gone.
		if (activityInfoView != null)
		{
			if (activityInfoView.getVisibility() == View.GONE)
				return;
			activityInfoView.setVisibility(View.GONE);
		}
	}

	private void showPeopleNumPopup(View view)
	{
		// Dismisses a showing popup before it is shown again; the popup is built only on first use
		// and then reused.
		if (peopleNumPopup != null)
		{
			peopleNumPopup.dismiss();
		}

		if (peopleNumPopup == null)
		{
			peopleNumView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.set_people_number_popupwindow, null);
			bindPeopleNumViews(peopleNumView);
			peopleNumPopup = new PopupWindow(peopleNumView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
			peopleNumPopup.setAnimationStyle(R.style.Popwindow_anim_style);
			bindPeopleNumListeners();
			peopleNumPopup.setFocusable(true);
			peopleNumPopup.setOutsideTouchable(true);
			peopleNumPopup.setBackgroundDrawable(new BitmapDrawable());
			peopleNumPopup.update();
		}
		if (peopleWheel != null)
		{
			// Syncs the wheel to the current size each time the popup opens, for example peopleNum
			// 5 selects index 4.
			peopleWheel.setCurrentItem(peopleNum - 1);
		}

		peopleNumPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);

	}

	private void bindPeopleNumListeners()
	{
		peopleEnsureButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Taps are ignored while the wheel is still scrolling, so a value is never read
				// mid-scroll. For example, index 2 gives peopleNum 3 and the label
				// peopleNumItems[2].
				if (!peopleWheel.isScrolling())
				{
					peopleNum = peopleWheel.getCurrentItem() + 1;
					peopleNumText.setText(peopleNumItems[peopleNum -1]);
					peopleNumPopup.dismiss();
				}
			}
		});

		peopleCancelButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (!peopleWheel.isScrolling())
				{
					peopleNumPopup.dismiss();
				}
			}
		});
	}

	private void bindPeopleNumViews(View peopleNumView)
	{
		peopleWheel = (WheelView) peopleNumView.findViewById(R.id.wheelview_people_number);
		peopleEnsureButton = (Button) peopleNumView.findViewById(R.id.btn_set_peoplenum_ensure);
		peopleCancelButton = (Button) peopleNumView.findViewById(R.id.btn_set_peoplenum_cancel);
		setupPeopleWheel();
	}

	private void setupPeopleWheel()
	{
		// Rebuilds the labels if initData did not create them.
		if (peopleNumItems == null)
		{
			peopleNumItems = buildPeopleNumItems();
		}
		peopleWheelAdapter = new ArrayWheelAdapter<String>(this, peopleNumItems);
		peopleWheel.setViewAdapter(peopleWheelAdapter);
		peopleWheel.setCurrentItem(peopleNum - 1);
		peopleWheel.setCyclic(false);
		peopleWheel.setVisibleItems(5);
		peopleWheel.addClickingListener(peopleWheelScrollListener);
		// Re-reads peopleNum from the wheel's actual index, so the two agree after setCurrentItem.
		peopleNum = peopleWheel.getCurrentItem() + 1;
	}

	private String[] buildPeopleNumItems()
	{
		String[] items = new String[50];
		// Produces the labels "1" through "50", each followed by the the_people string.
		for (int i = 1; i <= 50; i++)
		{
			items[i - 1] = new StringBuilder(String.valueOf(i)).append(getString(R.string.the_people)).toString();
		}

		return items;
	}

	private AdapterView.OnItemClickListener openTimeItemClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			ShopOpenTimeViewModel openTime = openTimeAdapter.getOpenTime(position);
			if (openTime != null)
			{
				String selectedTime = openTime.getTime();
				if (!StringUtils.isEmpty(selectedTime))
				{
					// Joins the calendar's date part with the slot and reformats it with seconds,
					// so it can be compared with earliestBookTime in the same pattern.
					String date = String.valueOf(DateUtil.getDatePart(calendarView.getSelectDate()));
					String minuteString = DateUtil.formatCalendar(DateUtil.parseDate(date + " " + selectedTime, "yyyy-MM-dd HH:mm"),
							"yyyy-MM-dd HH:mm:ss");
					// With the server time at 11:45, earliestBookTime is 12:15: a 12:00 slot shows
					// select_time_error and the popup stays open, while a 12:30 slot is accepted
					// and the popup closes.
					if (minuteString.equals(earliestBookTime) || DateUtil2.isAfter(minuteString, earliestBookTime, "yyyy-MM-dd HH:mm:ss"))
					{// earliestBookTime <= minuteString
						timeText.setText(selectedTime);
						if (openTimePopup != null)
						{
							openTimePopup.dismiss();
						}
					}else{
						showMessage(getString(R.string.select_time_error));
					}

				}

			}

		}
	};

	private WheelScrollListener peopleWheelScrollListener = new WheelScrollListener()
	{

		@Override
		public void onItemClicked(WheelView wheel, int oldValue)
		{
			// Tapping a wheel item animates the wheel to the item whose index is passed in.
			wheel.setCurrentItem(oldValue, true);
		}

	};

	private SlipButton.OnChangedListener needRoomListener = new SlipButton.OnChangedListener()
	{

		@Override
		public void onChanged(boolean checkState)
		{
			// Ignores changes that arrive before the views are bound.
			if (needTableSwitch == null || tableInfoLayout == null)
				return;
			// Marks the screen as edited, so confirmBack asks before leaving.
			userTouched = true;
			// Reads the state from the switch itself rather than from checkState, and needRoom
			// follows it for submitOrder.
			if (needTableSwitch .getCheck())
			{
				tableInfoLayout.setVisibility(View.VISIBLE);
				tableFeeText.setVisibility(View.VISIBLE);
				needRoom = true;
				showToast(R.string.need_room_open);
			}
			else
			{
				tableInfoLayout.setVisibility(View.GONE);
				tableFeeText.setVisibility(View.GONE);
				showToast(R.string.need_room_close);
				needRoom = false;
			}
		}

	};
	private View.OnTouchListener hideActivityInfoListener = new View.OnTouchListener()
	{

		@Override
		public boolean onTouch(View arg0, MotionEvent arg1)
		{
			if (activityInfoView != null)
			{
				activityInfoView.setVisibility(View.GONE);
			}
			return false;
		}
	};

	private void loadBookingTimes()
	{
		if (openTimeJson == null)
		{
			return;
		}
		serverTime = openTimeJson.getServerCurrentTime();

		openTimes = DishOrderUtils.convertToOpenTimeViews(openTimeJson.getFirstAvailableOpenTimes());
		// The earliest bookable moment is the server time plus 30 minutes, for example 18:40 gives
		// 19:10.
		earliestBookTime = DateUtil.addMinutes(serverTime, 30, "yyyy-MM-dd HH:mm:ss");
		int daysAfterToday = openTimeJson.getFirstAvailableDateAfterToday(serverTime, openTimes);
		// -1 means no bookable day. In that case only the server time reaches the calendar, and
		// the user info, room section and banner are left as they are.
		if (daysAfterToday == -1)
		{
			noAvailableDate = true;
			calendarView.setServerCurrentTime(serverTime);
		}
		else
		{
			// Edit mode keeps the order's arrival time when the shop can still take it; otherwise
			// it falls back to the first available day, as a new booking does.
			if (!fromShopDetail)
			{
				String arriveTimeTime = orderedInfo.getArriveTime();
				if (openTimeJson.isThisTimeOrderable(arriveTimeTime))
				{
					timeText.setText(DateUtil.getTimePart(arriveTimeTime));
					calendarView.setSelectDate(arriveTimeTime);
				}
				else
				{
					calendarView.setSelectDate(DateUtil.addDays(serverTime, daysAfterToday, "yyyy-MM-dd HH:mm:ss"));
				}
			}
			else
			{
				calendarView.setSelectDate(DateUtil.addDays(serverTime, daysAfterToday, "yyyy-MM-dd HH:mm:ss"));
			}

			// Days before the first available day become unselectable.
			calendarView.setStartValidDate(DateUtil.addDays(serverTime, daysAfterToday, "yyyy-MM-dd HH:mm:ss"));
			calendarView.setServerCurrentTime(serverTime);

			tableFeeText.setText(openTimeJson.getChartRoomDescription());

			fillUserInfo();
			// With a private room offered, the section is shown but the fee text stays hidden
			// until the switch is turned on.
			if (openTimeJson.isChartRoom())
			{
				findViewById(R.id.rl_choose_table).setVisibility(View.VISIBLE);
				tableInfoLayout.setVisibility(View.VISIBLE);
				tableFeeText.setVisibility(View.GONE);
			}
			else
			{
				findViewById(R.id.rl_choose_table).setVisibility(View.GONE);
				tableInfoLayout.setVisibility(View.GONE);
				tableFeeText.setVisibility(View.GONE);
			}
			showActivityInfo();
		}
	}

	/**
	 * 根据登录状态填充用户信息
	 */
	private void fillUserInfo()
	{
		String name = null;
		// Sex defaults to 0, which selects female when no logged-in user is stored.
		int sex = 0;
		UserDataAccess accessService = UserDataAccess.getInstance();
		UserViewModel localViewModel = accessService.getLocalUserInfo();
		if (localViewModel != null && localViewModel.UserInfo != null)
		{

			sex = localViewModel.Sex;
			name = localViewModel.UserInfo.RealName;

		}
		// Stored values 1, -1 and 2 select male; any other value, including 0, selects female.
		if (1 == sex || sex == -1 || sex == 2)
		{
			sexGroup.check(R.id.rb_male);
		}
		else
		{
			sexGroup.check(R.id.rb_female);
		}

		// A known real name fills the field and hides the last-name row; the submit check then
		// accepts an empty name because the row is hidden.
		if (!StringUtils.isEmpty(name))
		{
			lastNameEdit.setText(name);
			lastNameLayout.setVisibility(View.GONE);
		}
		else
		{
			lastNameLayout.setVisibility(View.VISIBLE);

		}

	}

	private void updateTimeByDate(boolean initAvailableTimes, int daysAfterToday)
	{
		String time = timeText.getText().toString();
		// In edit mode the initial callback keeps the pre-filled time; only a user date change
		// replaces it.
		if (!fromShopDetail && !initAvailableTimes && !StringUtils.isEmpty(time))
		{
			return;
		}

		if (daysAfterToday == 0)
		{
			// For today, the next slot is looked up from the server time; when the user changes
			// the date, a current time that is still in availableTimes wins over that slot.
			String availableTime = DishOrderUtils.findAvailableTime(serverTime, openTimes, !initAvailableTimes);
			if (initAvailableTimes && !StringUtils.isEmpty(time) && DishOrderUtils.containsTime(time, availableTimes))
			{
				availableTime = time;
			}
			if (!StringUtils.isEmpty(availableTime))
			{
				timeText.setText(availableTime);
			}
		}
		else
		{
			// For other days, a time among that day's slots is kept. Otherwise the initial
			// selection prefers 19:00 when offered, and anything else takes the first slot.
			if (openTimes != null && !openTimes.isEmpty() && !DishOrderUtils.containsTime(time, openTimes))
			{
				if (!initAvailableTimes && DishOrderUtils.containsTime("19:00", openTimes))
				{
					timeText.setText("19:00");
				}
				else
				{
					timeText.setText(openTimes.get(0).getTime());
				}
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	private void readScreenWidth()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
	}

	/**
	 * 显示营业时间列表
	 */
	private void showOpenTimePopup()
	{
		// No slots at all for the day shows the open_time_is_null message.
		if (openTimes == null || openTimes.isEmpty())
		{
			showMessage(getString(R.string.open_time_is_null));
			return;
		}

		// If there are slots but all are earlier than earliestBookTime, the same message is shown
		// and the chosen time is cleared.
		if (availableTimes != null && !availableTimes.isEmpty())
		{
			createOpenTimePopup();
			openTimePopup.showAtLocation(selectTimeButton, Gravity.CENTER, selectTimeButton.getLeft(), 0);
			if (shopBackground.getVisibility() != View.VISIBLE)
			{
				shopBackground.startAnimation(fadeInAnim);
				shopBackground.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			showMessage(getString(R.string.open_time_is_null));
			timeText.setText("");
		}
	}

	private void refreshAvailableTimes(int selectedDate)
	{
		// Clears the adapter-backed list first, so a day with no slots leaves the popup empty.
		availableTimes.clear();
		if (openTimes == null)
		{
			openTimes = new ArrayList<ShopOpenTimeViewModel>();
		}
		openTimes.clear();
		openTimes.addAll(DishOrderUtils.convertToOpenTimeViews(openTimeJson.getOpenTimes(selectedDate)));

		for (ShopOpenTimeViewModel model : openTimes)
		{
			// Builds the candidate as the calendar date plus the slot time; a slot is kept when
			// earliestBookTime is not after it.
			String bookTime = this.calendarView.getSelectDate() + " " + model.getTime();
			if (DishOrderUtils.isNotAfter(earliestBookTime, bookTime))
			{
				availableTimes.add(model);
			}
		}
	}

	private void createOpenTimePopup()
	{
		// Highlights the currently shown time each time the popup is shown.
		openTimeAdapter.setSelectedTime(timeText.getText().toString());
		if (openTimePopup == null)
		{
			if (inflater == null)
			{
				inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			}
			if (openTimeView == null)
			{
				openTimeView = inflater.inflate(R.layout.book_open_time_list, null);
			}
			openTimeList = (ListView) openTimeView.findViewById(R.id.listview_opentime);
			openTimeList.setAdapter(openTimeAdapter);
			// The popup is a third of the screen wide; if the width cannot be read, 480 is used,
			// which gives 160 px.
			if (screenWidth == 0)
			{
				readScreenWidth();
			}
			screenWidth = (screenWidth == 0) ? 480 : screenWidth;
			openTimePopup = new PopupWindow(openTimeView, screenWidth / 3, LayoutParams.WRAP_CONTENT, true);
			openTimePopup.setAnimationStyle(R.style.popwindow_right_in_anim_style);
			openTimePopup.setFocusable(true);
			openTimePopup.setOutsideTouchable(true);
			ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.listview_background));
			openTimePopup.setBackgroundDrawable(dw);
			// Restores the background when the popup closes, mirroring the fade-in in
			// showOpenTimePopup.
			openTimePopup.setOnDismissListener(new PopupWindow.OnDismissListener()
			{
				@Override
				public void onDismiss()
				{
					if (shopBackground.getVisibility() != View.GONE)
					{
						shopBackground.startAnimation(fadeOutAnim);
						shopBackground.setVisibility(View.GONE);
					}
				}
			});
			openTimeList.setOnItemClickListener(openTimeItemClickListener);
		}
		else
		{
			// Later shows only refresh the adapter, because refreshAvailableTimes changed the
			// shared list.
			openTimeAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * 提交更新订位信息
	 */
	private void submitOrder()
	{
		// A time slot is required before anything is written to the order.
		if (StringUtils.isEmpty((String) timeText.getText()))
		{
			showMessage(getString(R.string.open_time_is_not_null));
			return;
		}
		if (fromShopDetail)
		{
			// Pay type "1" is set only for new bookings; edited orders keep their own value.
			orderedInfo.setPayType("1");
		}
		if (countdownTask != null)
		{
			countdownTask.cancel();
		}

		orderedInfo.setRemark(remark);
		orderedInfo.setUserTel(userTel);
		orderedInfo.setLastVerifyCode(lastVerifyCode);
		orderedInfo.setShopId(shopId);
		// The arrival time is the calendar date, a space, then the slot time.
		String arriveTime = calendarView.getSelectDate() + " " + timeText.getText();
		orderedInfo.setArriveTime(arriveTime);
		orderedInfo.setPeopleNum(String.valueOf(peopleNum));
		orderedInfo.setIsNeedRoom(needRoom);
		orderedInfo.setIsShopCollect(openTimeJson.getIsShopCollect());
		orderedInfo.setOrderToken(orderToken);

		// The order model and a detail model derived from it are passed together, with the name
		// and sex as separate extras, under request code 6.
		OrderDetailViewModel detailViewModel = DishOrderUtils.toOrderDetailViewModel(orderedInfo);
		Intent intent = new Intent(this, BookCheckActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("jump_ordered_info_viewmodel", orderedInfo);
		bundle.putSerializable("jump_order_detail_viewmodel", detailViewModel);
		bundle.putString("jump_shop_name", shopName);
		bundle.putSerializable("book_lastname", lastNameEdit.getText().toString());
		bundle.putSerializable("book_sex", getSelectedSex());
		intent.putExtras(bundle);
		BookDiningActivity.this.startActivityForResult(intent, 6);
	}

	@Override
	protected void onDestroy()
	{
		// Clears the shared statics so the next instance starts empty.
		remark = null;
		userTel = null;
		lastVerifyCode = null;
		bookState = 0;
		if (countdownTask != null)
		{
			countdownTask.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Dialog ids shared by onCreateDialog and onPositiveClick.
	 */
	final static int BACK_DIALOG_ID = 1;
	final static int EXIT_BOOKING_DIALOG_ID = 2;

	@Override
	public void onPositiveClick(int dialogId, DialogInterface dialog, int which) {
		// Confirming either dialog closes the screen.
		switch (dialogId) {
			case BACK_DIALOG_ID:
				// 放弃修改，并返回：
				finish();
				break;
			case EXIT_BOOKING_DIALOG_ID:
				finish();
				break;
		}
	}

	@Override
   protected Dialog onCreateDialog(final int dialogId)
   {
		Dialog dialog;
      switch (dialogId)
      {
         case BACK_DIALOG_ID:
				dialog = createDialog(BookDiningActivity.this, getString(R.string.dialog_title),
						getString(R.string.update_order_back_dialog_msg), getString(R.string.btn_txt_yes),
						getString(R.string.btn_txt_no)).create(dialogId);
				break;
			case EXIT_BOOKING_DIALOG_ID:
				dialog = createDialog(BookDiningActivity.this, getString(R.string.dialog_title),
						getString(R.string.ordering_exit_dialog_msg), getString(R.string.btn_txt_yes),
						getString(R.string.btn_txt_no)).create(dialogId);
				break;
			default:
				dialog = super.onCreateDialog(dialogId);
				break;
		}

		return dialog;
	}

	/**
	 * 返回操作
	 */
	private void confirmBack()
	{

		showToast(R.string.btn_book_back);
		// Editing an existing online order always asks first; otherwise the screen closes at once
		// only when nothing was touched and the calendar selection did not change.
		if (!fromShopDetail && !StringUtils.isEmpty(orderedInfo.getOnlineOrderId()))
		{
			showDialog(BACK_DIALOG_ID);
		}
		else
		{
			if (!userTouched && !calendarView.isSelectChanged())
			{
				finish();
			}
			else
			{
				showDialog(EXIT_BOOKING_DIALOG_ID);
			}
		}

	}

	@Override
	public void onBackPressed()
	{
		// Uses the same key as onClick, so a back press and a click within 500 are deduplicated
		// together.
		postDedupedMessage("BookDiningActivityUserClick", 500, new PdwActivityBase.ClickAction() {
			@Override
			public void execute()
			{
				confirmBack();
			}
		});

	}

	@Override
	public void onClick(final View v)
	{
		// Any click first hides the activity banner.
		hideActivityInfo();
		postDedupedMessage("BookDiningActivityUserClick", 500, new PdwActivityBase.ClickAction() {
			@Override
			public void execute()
			{

				switch (v.getId())
				{
					case R.id.btn_select_time:
						userTouched = true;
						showToast(R.string.btn_book_time);
						TitleBarHelper.setTitle(BookDiningActivity.this, BookDiningActivity.this.getResources()
								.getString(R.string.btn_book_time));
						showOpenTimePopup();
						break;
					case R.id.rl_people_number:
						userTouched = true;
						showPeopleNumPopup(v);
						break;

					case R.id.rv_book:
						userTouched = true;
						showToast(R.string.btn_book_submit);
						// An empty or whitespace-only name is accepted only when the name row is
						// hidden, that is, for a stored user who has a real name.
						if (StringUtils.isEmpty(lastNameEdit.getText().toString())
								|| lastNameEdit.getText().toString().trim().length() <= 0)
						{
							if (lastNameLayout.getVisibility() != View.VISIBLE)
							{// 登录用户没有填写姓名
								submitOrder();
							}
							else
							{
								showMessage(getString(R.string.last_name_isnull));
							}
						}
						else if (!StringUtils.isValidName(lastNameEdit.getText().toString())
								&& lastNameLayout.getVisibility() == View.VISIBLE)
						{// 有输入内容，但是包含非法字符
							showMessage(getString(R.string.name_error_hint));
						}
						else
						{
							submitOrder();
						}

						break;

					case R.id.title_with_back_title_btn_left:
						confirmBack();
						break;

					case R.id.btn_close:
						activityInfoView.setVisibility(View.GONE);
						break;
					default:
						break;
				}

			}
		});

	}

	private RadioGroup.OnCheckedChangeListener sexChangeListener = new RadioGroup.OnCheckedChangeListener()
	{
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			// The "on" check image goes on the left of the selected button and the "off" image on
			// the other one.
			Drawable maleDraw = context.getResources().getDrawable(R.drawable.tongyong_gouxuan_on);
			Drawable femaleDraw = context.getResources().getDrawable(R.drawable.tongyong_gouxuan_off);
			switch (group.getCheckedRadioButtonId())
			{
				case R.id.rb_female:
					femaleRadio.setCompoundDrawablesWithIntrinsicBounds(maleDraw, null, null, null);
					maleRadio.setCompoundDrawablesWithIntrinsicBounds(femaleDraw, null, null, null);
					break;
				case R.id.rb_male:
					femaleRadio.setCompoundDrawablesWithIntrinsicBounds(femaleDraw, null, null, null);
					maleRadio.setCompoundDrawablesWithIntrinsicBounds(maleDraw, null, null, null);
					break;

				default:
					break;
			}
		}
	};

	/**
	 * 获取性别
	 */
	private int getSelectedSex()
	{
		// Female gives 0 and male gives 1; when nothing is checked the result stays 1.
		int sex = 1;

		switch (sexGroup.getCheckedRadioButtonId())
		{
			case R.id.rb_female:
				sex = 0;
				break;
			case R.id.rb_male:
				sex = 1;
				break;

			default:
				break;
		}
		return sex;
	}

}
