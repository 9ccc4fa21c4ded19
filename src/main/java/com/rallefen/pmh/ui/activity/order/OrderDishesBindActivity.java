/*
 * Collects the diner's name, gender and, when no mobile is on file, a phone number, then submits
 * the dish order passed in the intent and opens the order detail screen on success. initData reads
 * the intent extras, findViews prefills the name from saved preferences, and onResume then
 * overwrites the name with the logged-in user's profile and fills in a remembered phone. A submit
 * tap runs validateInput, then a background request through AsyncTaskRunner whose result is posted
 * to the handler as message 5 (success) or 6 (failure), where the loading dialog is dismissed and
 * the submitting flag cleared. The fields mobile, name and sex are shared by validation, the
 * background request and the preference save. Whenever finish() is called, the phone text is first
 * parked in OrderDishesActivity.pendingDishId.
 */
package com.rallefen.pmh.ui.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.OrderInfoViewModel;
import com.rallefen.pmh.model.viewmodel.OrderedInfoViewModel;
import com.rallefen.pmh.model.viewmodel.UserViewModel;
import com.rallefen.pmh.ui.activity.ActivityBase;
import com.rallefen.pmh.ui.activity.shop.OrderDishesActivity;

import unnamed.ApiResponse;
import unnamed.AsyncTaskRunner;
import unnamed.DensityUtil;
import unnamed.ItemData;
import unnamed.LoadingDialog;
import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.PreferenceUtil;
import unnamed.PushResultListener;
import unnamed.ShopBookService;
import unnamed.StringUtils;
import unnamed.UserService;
import unnamed.TitleBarHelper;

public class OrderDishesBindActivity extends ActivityBase implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {
	
	private LoadingDialog loadingDialog;
	private LinearLayout titleLeftLayout;
	private TextView titleText;
	private LinearLayout mobileLayout;
	
	private UserViewModel user;
	
	/**
	 * True from just before the request starts until the handler processes its result; onClick
	 * ignores submit taps while it is set.
	 */
	private boolean submitting;
	//是否已填写姓名
	private boolean nameFilled;
	
	/**
	 * Order built on the previous screen and required here; submit reads its online order id to
	 * decide isForChange.
	 */
	private OrderedInfoViewModel orderedInfo;
	
	/**
	 * Set on the background thread when the ordered info already carries an online order id, then
	 * forwarded to the detail screen.
	 */
	private boolean isForChange;
	
	private String shopName;
	
	private String shopId;
	
	private String mobile;
	private String name;
	
	//是否已有手机号
	private boolean hasMobile;
	
	private OrderInfoViewModel orderInfo;
	
	private EditText telephoneInput;
	private EditText nameInput;
	/**
	 * Value sent with the order: onCheckedChanged sets 1 for the second radio button and 0 for the
	 * first; it stays 1 until a radio change arrives.
	 */
	private Integer sex = 1;
	private RadioGroup sexGroup;
	private RadioButton firstSexRadio; 
	private RadioButton secondSexRadio; 
	private RelativeLayout submitLayout;
	private TextView submitText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.submit_bind_view);

		initData();
		initTitle();
		initViews();
		bindListeners();
	}
	private void initData() {
		loadingDialog = new LoadingDialog(this, true);
		
		this.user = UserService.getInstance().getCurrentUser();
	    Intent intent= getIntent();
	    
	    if(intent!=null){
	    	// get the shop name from order dish activity to display
	    	this.orderedInfo = (OrderedInfoViewModel)intent.getSerializableExtra("jump_ordered_info_viewmodel");
			this.shopName = intent.getStringExtra("jump_shop_name");
			this.shopId = intent.getStringExtra("jump_shop_id");
			this.hasMobile = intent.getBooleanExtra("JUMP_ORDER_DISH_HAS_MOBILE",false);
			// finish() only schedules closing, so onCreate still goes on to build the views with
			// whatever extras were found.
			if(this.orderedInfo==null||StringUtils.isEmpty(this.shopId)
					||StringUtils.isEmpty(this.shopName))
			{
				finish();
			}
	    }else{
	    	finish();
	    }
	}
	private void dismissLoading() {
		stopCallback(loadingDialog);
	}
	private void initViews() {
		findViews();
		updateMobileVisibility();
	}
	
	private void updateMobileVisibility(){
		if(this.hasMobile) {
			mobileLayout.setVisibility(View.GONE);
		} else {
			mobileLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void findViews() {
		titleLeftLayout = (LinearLayout) findViewById(R.id.title_with_back_title_btn_left);
		titleText = (TextView) findViewById(R.id.title_with_back_title_btn_mid);
		mobileLayout = (LinearLayout) findViewById(R.id.order_dish_bind_layout_1);
		submitLayout = (RelativeLayout) findViewById(R.id.rv_book);
		submitText = (TextView) findViewById(R.id.tv_book);
		telephoneInput = (EditText) findViewById(R.id.edt_telphone_input);
		nameInput = (EditText) findViewById(R.id.edt_order_bind_name);
		sexGroup = (RadioGroup) findViewById(R.id.rd_order_bind);
		firstSexRadio = (RadioButton) findViewById(R.id.rb_order_bind_1);
		secondSexRadio = (RadioButton) findViewById(R.id.rb_order_bind_2);
		
		
		titleLeftLayout.setVisibility(View.VISIBLE);
		
		if(titleText != null && !StringUtils.isEmpty(this.shopName)) {
			titleText.setText(this.shopName);
		}
		
		this.submitText.setText(getString(R.string.submit));
		String lastName = PreferenceUtil.getString(context, 
				"com.rallefen.system.order_name", "DishLastName");
		this.nameInput.setText(lastName);
		// The text watcher is added only after this setText, so the initial filled state has to be
		// computed here.
		nameFilled = this.nameInput.length() > 0;
		// Filters run in array order: the character filter first, then the cap of six characters.
		this.nameInput.setFilters(new InputFilter[]{nameFilter,new InputFilter.LengthFilter(6)});
		this.nameInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable edit) {
				if(edit.length() > 0){
					nameFilled = true;
				} else {
					nameFilled = false;
				}

				updateSubmitEnabled();
			}
		});
		
		// Sets the initial button state; for example, no saved name leaves submit disabled until a
		// character is typed.
		this.updateSubmitEnabled();
		
	}
	
	private void initTitle() {
		TitleBarHelper.setTitle(this, getResources().getString(R.string.book_check_activity_name));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		this.fillUserInfo();
	}

	private void updateSubmitEnabled() {
		boolean enable = true;
		
		// The name gates the button only while its field is visible; otherwise submit stays
		// enabled.
		if(this.nameInput != null && this.nameInput.getVisibility() == View.VISIBLE){
			enable &= nameFilled;
		}

		submitLayout.setEnabled(enable);
	}
	/**
	 * Rejects the whole inserted chunk if any character is neither a letter nor accepted by
	 * StringUtils.isChineseChar; returning "" drops the chunk, and null keeps the input unchanged.
	 * Pasting "Li3" inserts nothing because '3' fails.
	 */
	private InputFilter nameFilter = new InputFilter(){

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			for(int i = start;i < end;i++){
		        char ch = source.charAt(i);

		        if(!StringUtils.isChineseChar(ch) && !Character.isLetter(ch))
		            return "";
			}
			return null;
		}
         
	};
	
	/**
	 * Runs on every resume, so a non-empty profile name replaces the name restored from
	 * preferences in findViews.
	 */
	private void fillUserInfo() {
		/**
		 * 填充用户信息
		 */
		int sex = 0;
		String realName = "";
		
		if(user != null){
			//当前用户已经登录，填充用户姓名
			if(user.UserInfo != null) {
				sex = user.UserInfo.Sex;
				realName = user.UserInfo.RealName;
			}
			
		} 
		//设置默认保存的手机号
		String tel = PreferenceUtil.getString(context, 
				"com.rallefen.system.order_name", "DishLastMobile");
		LogUtil.logDebug("OrderDishesBindActivity", "保存的电话是："+tel);
		//设置性别选项
		if(this.secondSexRadio != null){
			// Profile values 1, 2 and -1 select the second radio, which onCheckedChanged turns
			// into sex = 1; anything else, including 0 when no user is logged in, selects the
			// first radio and gives 0.
			if(1 == sex || 2== sex || -1 == sex) {
				this.secondSexRadio.setChecked(true);
			} else {
				this.firstSexRadio.setChecked(true);
			}
		}
		
		if(nameInput != null && !StringUtils.isEmpty(realName)) {  //设置用户姓名
			nameInput.setText(realName);
			//设置焦点在最后
			DensityUtil.setCursorToEnd(nameInput);
			DensityUtil.setCursorToEnd(nameInput);
		}
		// The phone comes first from the mobile saved after the last successful order, then from
		// OrderDishesActivity.pendingDishId. This is skipped entirely when a mobile is already on file.
		if(!this.hasMobile&&telephoneInput!=null){  //设置上次的手机号码
			if(!StringUtils.isEmpty(tel)){
				telephoneInput.setText(tel);
				DensityUtil.setCursorToEnd(telephoneInput);
				DensityUtil.setCursorToEnd(telephoneInput);
			}else{
				if(!StringUtils.isEmpty(OrderDishesActivity.pendingDishId)){
					telephoneInput.setText(OrderDishesActivity.pendingDishId);
					DensityUtil.setCursorToEnd(telephoneInput);
					DensityUtil.setCursorToEnd(telephoneInput);
				}
			}
		}
	}

	private void bindListeners() {
		titleLeftLayout.setOnClickListener(this);
		submitLayout.setOnClickListener(this);
		sexGroup.setOnCheckedChangeListener(this);
	}
	
	
	@Override
	public void onClick(View view) {
		// Captured now because the action runs later, inside postDedupedMessage.
		final int id = view.getId();	
		postDedupedMessage("OrderDishesBindActivity", 2000, new PdwActivityBase.ClickAction() {

			@Override
			public void execute() {
				switch(id){
					case R.id.title_with_back_title_btn_left:
						goBack();					
						break;
					case R.id.rv_book:
						// Prevents a second request while one is still in flight.
						if(!submitting) {
							showToast(R.string.btn_check_submit);		
							checkAndSubmit();
						}
						break;
					default:
						break;
				}	
			}
			
		});
	
	}
	
	private void checkAndSubmit(){
		if(this.validateInput()){
			this.submitOrder();
		}
	}
	
	private void submitOrder(){
		
		// Without a network only a toast is shown and submitting stays false, so the user can tap
		// again.
		if (!NetworkUtil.isNetworkAvailable()) {
			showToast(getString(R.string.network_is_not_available));
			
		} else {
			if (loadingDialog != null && !loadingDialog.isShowing()) {
				loadingDialog.show();
			}

			PushResultListener listener = new PushResultListener() {

				@Override
				public ItemData onAsyncRun() {
					return submit(); // means return request result
				}

				@Override
				public void onError(ItemData data) {
					onSubmitError((ApiResponse) data);
				}

				@Override
				public void onSuccess(ItemData data) {
					onSubmitSuccess((ApiResponse) data);
				}

				public void onSubmitSuccess(ApiResponse response) {
					postResult(5, response);
				}

				public void onSubmitError(ApiResponse response) {
					postResult(6, response);
				}

				/**
				 * Return request result <br/>
				 * 
				 * @return {@link ApiResponse} request result
				 */
				public ApiResponse submit() {
					// Runs on the background thread; the result is consumed only later, in the
					// handler's success branch.
					isForChange = !StringUtils.isEmpty(orderedInfo.getOnlineOrderId());
					// call api and return result
					return ShopBookService.getInstance().doOrder(
							orderedInfo, mobile,"", name, sex, true);
				}

				
			};

			// Set before execute so that a tap arriving before the handler runs is ignored.
			submitting = true;
			AsyncTaskRunner runner = new AsyncTaskRunner();
			runner.execute(this, listener);
		}
	}
	
	/**
	 * Runs on the main thread: what 5 means success and 6 means failure, matching the postResult
	 * calls in submitOrder.
	 */
	private Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
			final ApiResponse message = (ApiResponse) msg.obj;
			switch (msg.what) {
			case 5:// request succeeded
				if (message != null) {
					orderInfo = (OrderInfoViewModel) message.data;
				}
				// Runs even when the response is null, persisting the name, sex and mobile
				// captured by validateInput.
				saveDishInfo();
				dismissLoading();
				submitting = false;
				// The result can arrive after the user has backed out; in that case there is no
				// navigation.
				if (!isFinishing()) { // if the activity has not over, execute code below<br/>
					jumpToDishDetail();
				}
				break;
			case 6:// request failed

				if (!isFinishing()) { // if the activity has not over, execute code below<br/>
					showResultError(message);
				}

				dismissLoading();
				submitting = false;

				break;
			default:
				break;
			}
		}

	};
	
	private void postResult(int what, ApiResponse response) {
		Message msg = this.handler.obtainMessage(what, response);
		this.handler.sendMessage(msg);
	}
	
	private void goBack() {
		showToast(R.string.btn_check_back);
		finish();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean b;
    	// Back is consumed here, so it goes through goBack's toast and finish instead of the
    	// default handling.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		goBack();
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}	
		return b;
    }
	
	@Override
	protected void onDestroy() {
		// Drops queued results so the handler never acts on a destroyed activity; the dialog and
		// the submitting flag are then left as they were.
		this.handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		// Every finish, including back navigation and the one after a successful order, stores the
		// phone text first.
		cacheMobile();
		super.finish();
	}
	
	/**
	 * verify the input data, such as name and mobile number
	 * 
	 * @return {@link boolean} true or false
	 */
	private boolean validateInput() {
		boolean validated = false;
		if(telephoneInput != null && nameInput != null){
			mobile = this.telephoneInput.getText().toString();
			name =this.nameInput.getText().toString();
			// Names made only of whitespace fail too.
			if(StringUtils.isEmpty(name)  || StringUtils.isEmpty(name.trim()))  {
				showToast(getString(R.string.login_error_tip_name_error));
			} else if(hasMobile==false && mobileLayout.getVisibility() == View.VISIBLE 
					&&(StringUtils.isEmpty(mobile) || !StringUtils.isMobileNumber(mobile))) {
				// Reached only when no mobile is on file, the mobile layout is visible, and the
				// number is empty or fails StringUtils.isMobileNumber; with hasMobile true, the
				// hidden field's text, possibly empty, is what gets sent.
				showToast(getString(R.string.login_error_tip_mobile_error));
			}else {
				if(mobile == null){
					mobile = "";
				}
				
				validated = true;
			}
		}

		return validated;
	}
	
	/**
	 * 缓存手机号
	 */
	private void cacheMobile() {
		// A logged-in user with a user id keeps the field text, even if empty; otherwise a
		// non-empty field is kept and an empty one clears the value to null.
		if(telephoneInput != null) {
			//用户已经登录，或者已经输入过一次手机号码
			//保存手机号
			if((user != null && user.UserInfo != null && !StringUtils.isEmpty(user.UserInfo.UserId)) 
					|| !"".equals(telephoneInput.getText().toString())){
				OrderDishesActivity.pendingDishId = telephoneInput.getText().toString();
			} else {   //不保存
				OrderDishesActivity.pendingDishId = null;
			}
		}
	}
	private void saveDishInfo(){
		
		PreferenceUtil.saveValue(context, "com.rallefen.system.order_name", "DishLastSex", this.sex);
		PreferenceUtil.saveValue(context, "com.rallefen.system.order_name", "DishLastName", this.name);
		PreferenceUtil.saveValue(context, "com.rallefen.system.order_name", "DishLastMobile", this.mobile);
		LogUtil.logDebug("OrderDishesBindActivity", "保存的名字是："+PreferenceUtil.getString(context, 
				"com.rallefen.system.order_name", "DishLastName"));
		LogUtil.logDebug("OrderDishesBindActivity", "保存的性别是："+PreferenceUtil.getInt(context, 
				"com.rallefen.system.order_name", "DishLastSex"));
		LogUtil.logDebug("OrderDishesBindActivity", "保存的电话是："+PreferenceUtil.getString(context, 
				"com.rallefen.system.order_name", "DishLastMobile"));
	}
	private void jumpToDishDetail(){
		LogUtil.logDebug("aaa", "验证码提交点菜成功");
		
		// Without an online order id the screen stays open, with the loading dialog already
		// dismissed.
		if(orderInfo==null||StringUtils.isEmpty(orderInfo.getOnlineOrderId())){
			LogUtil.logDebug("OrderDishesBindActivity", "点菜提交后服务器返回数据错误");
			return;
		}
		
		if(StringUtils.isEmpty(this.shopId) || StringUtils.isEmpty(this.shopName)) {
			return;
		}
		Intent intent = new Intent(this,
				DishListDetailActivity.class);
		intent.putExtra("JUMP_FROM_ORDER_DETAIL_TYPE",
				1);
		intent.putExtra("KEY_ONLINE_ORDER_ID", orderInfo.getOnlineOrderId());
		intent.putExtra("JUMP_FROM_IS_FOR_CHANGE", this.isForChange);
		intent.putExtra("jump_shop_id",this.shopId);
		intent.putExtra("jump_shop_name",this.shopName);
		startActivity(intent);
		// finish() runs cacheMobile, which writes pendingDishId, so the clearing below must come
		// after it to take effect.
		this.finish();
		//清空缓存
		OrderDishesActivity.pendingDishId = null;
		OrderDishesActivity.pendingDishName = null;
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch(checkedId){
			case R.id.rb_order_bind_2:
				// The second radio maps to 1 and the first to 0; any other id leaves sex
				// unchanged.
				sex = 1;
				break;
			case R.id.rb_order_bind_1:
				sex = 0;
				break;
			default:
				break;
		}
		
	}
}
