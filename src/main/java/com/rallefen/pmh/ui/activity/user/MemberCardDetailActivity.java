/*
 * Shows the detail page of one member card: it reads the card id, the merchant id and two flags
 * from the launching intent, fetches the card on a background runner while none is held yet, and
 * renders it. The background listener only posts message 3 (success) or 1 (error) to the handler,
 * which hides the loader and then fills the views, switches to the network-error page, shows a
 * toast or closes. The window content is swapped between the card layout, a no-data layout and a
 * network-error layout. The `loading` flag keeps two requests from running at once.
 */
package com.rallefen.pmh.ui.activity.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.datamodel.MemberCardDataModel;
import com.rallefen.pmh.ui.activity.ActivityBase;
import com.rallefen.pmh.ui.activity.shop.ShopDetailActivity;
import com.rallefen.pmh.widget.EllipsizingTextView;

import java.text.DecimalFormat;

import unnamed.ApiResponse;
import unnamed.AsyncTaskRunner;
import unnamed.ItemData;
import unnamed.LoadingDialog;
import unnamed.LogUtil;
import unnamed.MemberCardService;
import unnamed.NetworkUtil;
import unnamed.PushResultListener;
import unnamed.StringUtils;

public class MemberCardDetailActivity extends ActivityBase implements View.OnClickListener{
	private String memberCardId;
	private LoadingDialog loader;
	private LinearLayout backLayout;
	private TextView titleView;
	private View contentView;
	/**
	 * Set by requestData and cleared in the listener's success and error callbacks; requestData
	 * and the refresh button both do nothing while it is true.
	 */
	private boolean loading;
	private View noDataView;
	private View networkErrorView;
	private ScrollView scrollView;
	private TextView merchantNameView;
	private TextView cardNoView;
	private TextView pointView;
	private TextView balanceView;
	private ImageView cardIconView;
	private ImageView cardBackgroundView;
	private TextView cardNameView;
	private EllipsizingTextView descriptionView;
	private TextView showAllView;
	private TextView memberNameView;
	private RelativeLayout otherCardLayout;
	private RelativeLayout recordLayout;
	private MemberCardDataModel cardData;
	private String merchantId;
	/**
	 * With these defaults, an intent without the flags keeps the obtain dialog hidden and makes
	 * the back button simply finish.
	 */
	private Boolean jumpShopService = false;
	private boolean obtained = true;
	
	/**
	 * Fifteen icons, picked in fillCardData by the card's IconUrl number taken modulo 15.
	 */
	private static final int[] cardIconRes = { R.drawable.huiyuanka_riben,
		 R.drawable.huiyuanka_hanguo,  R.drawable.huiyuanka_chuanxiangcai, R.drawable.huiyuanka_huoguo,
		 R.drawable.huiyuanka_xican,  R.drawable.huiyuanka_qingzhen,  R.drawable.huiyuanka_shaokao,
		 R.drawable.huiyuanka_kuaican,  R.drawable.huiyuanka_tiandian, R.drawable.huiyuanka_kafei,
		 R.drawable.huiyuanka_jiuba, R.drawable.huiyuanka_dongnanya,R.drawable.huiyuanka_kejia,
		 R.drawable.huiyuanka_yuecai, R.drawable.huiyuanka_caixi};
	
	/**
	 * Eight backgrounds, picked in fillCardData by BackGroundImg taken modulo 8.
	 */
	private static final int[] cardBackgroundRes = { R.drawable.huiyuanka_xiangqing7,
		 R.drawable.huiyuanka_xiangqing1,  R.drawable.huiyuanka_xiangqing2, R.drawable.huiyuanka_xiangqing4,
		 R.drawable.huiyuanka_xiangqing6,  R.drawable.huiyuanka_xiangqing3,  R.drawable.huiyuanka_xiangqing5,
		 R.drawable.huiyuanka_xiangqing8};
	
	/**
	 * Built with no looper argument, so it binds to the thread that constructs the activity, the
	 * main thread. This lets background results reach the views. Every message hides the loader
	 * first.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideLoading();
			switch (msg.what) {
			case 1:
				LogUtil.logErrorWithToast("MemberCardDetailActivity", "获取数据失败", false);
				ApiResponse result = (ApiResponse)msg.obj;
				String code = result.status;
				// Status "100" shows the network error page, or a toast if a card is already shown.
				// Status "0" means the card does not exist, so the page closes. Any other code is
				// shown as a result error.
				if ("100".equals(code)) {
					handleLoadFailure();
				}else if ("0".equals(code)) {
					showToast(getString(R.string.membercard_unexsit));
					finish();
				}else{
					showResultError(result);
				}
				break;
			case 3:
				fillCardData(msg);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayouts();
		setContentView(contentView);
		// Must run before initUi, which reads jumpShopService and obtained to decide whether to
		// show dialog 1.
		readIntentExtras();
		initUi();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Fetches only while no card is held, so returning to a loaded page makes no new request.
		// After a failure, or a success whose data was null, cardData stays null and each resume
		// tries again.
		if(cardData == null){
			requestData();
		}
	}

	private void initLayouts() {
		// 创建加载对话框实例
		loader = new LoadingDialog(this, true);

		LayoutInflater inflater = LayoutInflater.from(this);
		contentView = inflater.inflate(R.layout.membercard_detail, null);
	}

	
	private void initUi() {
		bindViews();
		createNoDataView();
		setTitleText();
		bindClickListeners();
		// Shows the confirmation dialog built in onCreateDialog only when jumpshopservice is true
		// and isobtained is false.
		if(jumpShopService && !obtained){
			this.showDialog(1);
		}
	}

	private void bindViews() {
		scrollView = (ScrollView) contentView.findViewById(R.id.sv_content);
		titleView = (TextView)contentView.findViewById(R.id.title_with_back_title_btn_mid);
		backLayout = (LinearLayout) contentView.findViewById(R.id.title_with_back_title_btn_left);
		merchantNameView = (TextView) contentView.findViewById(R.id.tv_membercard_detail_name);
		cardNoView = (TextView) contentView.findViewById(R.id.tv_membercard_detail_no);
		pointView = (TextView) contentView.findViewById(R.id.tv_membercard_detail_point);
		balanceView = (TextView) contentView.findViewById(R.id.tv_membercard_detail_money);
		cardIconView = (ImageView)contentView.findViewById(R.id.tv_membercard_detail_icon);
		cardBackgroundView = (ImageView)contentView.findViewById(R.id.iv_membercard_detail_cardbackgroud);
		otherCardLayout = (RelativeLayout) contentView.findViewById(R.id.rl_membercard_other_card);
		recordLayout = (RelativeLayout) contentView.findViewById(R.id.rl_membercard_record);
		
		// Kept hidden until fillCardData makes it visible, so the empty fields never show before
		// data arrives.
		scrollView.setVisibility(View.INVISIBLE);
		
		// 会员卡信息 
		cardNameView = (TextView)contentView.findViewById(R.id.tv_membercard_detail_card_name);
		descriptionView = (EllipsizingTextView)contentView.findViewById(R.id.tv_membercard_detail_card_description);
		// This cap of four lines matches the threshold in updateDescriptionToggle and the collapse
		// branch in onClick.
		descriptionView.setMaxLines(4);
		showAllView = (TextView)contentView.findViewById(R.id.tv_membercard_detail_show_all);
		memberNameView = (TextView)contentView.findViewById(R.id.tv_membercard_detail_member_name);
		
	}

	private void setTitleText() {
		titleView.setText(getString(R.string.membercard_detail));
	}

	private void updateDescriptionToggle(){
		
		// Shows the "show all" label only when the text layout reported by descriptionView has
		// more than four lines. When that layout is still null, for example before the first
		// layout pass, the label is hidden.
		if(this.descriptionView.getMyTextLayout() != null && 
				this.descriptionView.getMyTextLayout().getLineCount() > 4){
			this.showAllView.setVisibility(View.VISIBLE);
		}else{
			this.showAllView.setVisibility(View.GONE);
		}
	}
	
	private void fillCardData(Message msg) {
		scrollView.setVisibility(View.VISIBLE);
		// Shows the no-data page first and returns to the card layout only if the response carries
		// data, so a success with null data ends on the empty page.
		setContentView(noDataView);
		// 填充页面
		ApiResponse result = (ApiResponse)msg.obj;
		cardData = (MemberCardDataModel)result.data;
		if(cardData != null){
			setContentView(contentView);
			//商户名称
			if(!StringUtils.isEmpty(cardData.MerchantName)){
				merchantNameView.setText(cardData.MerchantName);
			}
			//会员卡号
			if(StringUtils.isEmpty(cardData.CardNum)){
				cardNoView.setText("");
			}else{
				if(cardData.CardNum.length() > 8){
					// 每4位插入一个空格分组显示
					String noStr = "";
					// Spaces go before each index where i % 4 equals the leftover count, so the
					// short group comes first. For "1234567890" (length 10, start 2) this gives
					// "12 3456 7890". For length 12, start is 0 and the i != 0 test stops a
					// leading space, giving "1234 5678 9012". Numbers of eight digits or fewer are
					// shown unchanged.
					int start = cardData.CardNum.length()%4;
					
					for(int i=0;i<cardData.CardNum.length();i++){
						if(i!=0 && i%4 == start){
							noStr = new StringBuilder(noStr).append(" ").toString();
						}
						noStr = new StringBuilder(noStr).append(cardData.CardNum.substring(i,i+1)).toString();
					}
					
					cardNoView.setText(getString(R.string.membercard_no, noStr));
				}else{
				cardNoView.setText(getString(R.string.membercard_no, cardData.CardNum));
				}
				
			}
			//积分
			if(! StringUtils.isEmpty(cardData.Score)){
					pointView.setText(getString(R.string.membercard_point, cardData.Score));
			}else{
				pointView.setText(getString(R.string.membercard_point, ""));
			}
			//会员卡信息
			//会员卡名字
			if(StringUtils.isEmpty(cardData.CardTypeName)){
				cardNameView.setText("");
			}else{
				cardNameView.setText(cardData.CardTypeName);
			}
			//会员卡说明
			if(StringUtils.isEmpty(cardData.CardDescription)){
				descriptionView.setText("");
			}else{
				descriptionView.setText(cardData.CardDescription);
			}
			// The line count is only known after layout, so the toggle is checked again on each
			// global layout. A further listener is added each time a card is filled.
			this.showAllView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

				@Override
				public void onGlobalLayout() {
					updateDescriptionToggle();
				}
				
			});
			
			//会员卡姓名
			if(StringUtils.isEmpty(cardData.MemberName)){
				memberNameView.setText("");
			}else{
				memberNameView.setText(cardData.MemberName);
			}
			//其他会员卡
			this.otherCardLayout.setVisibility(cardData.ExistsOtherMemberCard == 0? View.GONE : View.VISIBLE);  
			//余额
			DecimalFormat df = new DecimalFormat("#0.##");  
			balanceView.setText(getString(R.string.membercard_balance,  df.format(cardData.Money)));
			//icon
			int bkiconIdx = ((cardData.IconUrl-1) % 15 + 15) % 15;
			int iconres = cardIconRes[bkiconIdx];
			cardIconView.setImageResource(iconres);
			//background
			int bkbgIdx = ((cardData.BackGroundImg-1) % 8 + 8) % 8;
			int bkres = cardBackgroundRes[bkbgIdx];
			cardBackgroundView.setBackgroundResource(bkres);
		}
	}

	private void bindClickListeners() {
		backLayout.setOnClickListener(this);
		otherCardLayout.setOnClickListener(this);
		recordLayout.setOnClickListener(this);
		showAllView.setOnClickListener(this);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Id 1 is the confirmation dialog requested from initUi. It is built with an empty title,
		// a message and a confirm label. Other ids go to the superclass.
		case 1: 
			dialog = createDialog(this, "", getString(R.string.obtain_membercard_sucess),
					getString(R.string.btn_text_ensure), ""
					).create(id);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**
	 * 获取页面传值
	 */
	private void readIntentExtras() {
		// 获取传过来的参数
		Intent intent = this.getIntent();
		// Without an intent, every field keeps its default: the ids stay null and both flags keep
		// their initial values.
		if (intent != null) {
			memberCardId = intent.getStringExtra("KEY_JUMP_MEMBERCARD_ID");
			
			merchantId = intent.getStringExtra("Merchant_Id");
			jumpShopService = intent.getBooleanExtra("jumpshopservice", false);
			obtained = intent.getBooleanExtra("isobtained", true);
		}
	}
	
	/**
	 * 隐藏加载对话框
	 */
	private void hideLoading() {
		stopCallback(loader);
	}
	
	public void handleLoadFailure() {
		// If a card was loaded earlier, it stays on screen and the failure only raises a toast.
		// The error page appears only when nothing has been shown yet.
		if (cardData == null) {
			// 显示网络异常界面
			showNetworkErrorView();
		}else{
			showToast(getString(R.string.off_line_toast));
		}

		
	}
	
	private void showNetworkErrorView() {
		if (networkErrorView == null) {
			createNetworkErrorView();
		}
		// Replaces the whole window content, title bar included, which is why the error layout
		// wires its own back button and title.
		setContentView(networkErrorView);
	}

	private void createNetworkErrorView() {
		// 初始化网络异常界面
		LayoutInflater inflater = LayoutInflater.from(this);
		networkErrorView = inflater.inflate(R.layout.network_is_disabled, null);
		LinearLayout layout = (LinearLayout) networkErrorView
				.findViewById(R.id.title_with_back_title_btn_left);
		TextView backBtnView = (TextView) networkErrorView
				.findViewById(R.id.tv_title_with_back_left);
		backBtnView.setBackgroundResource(R.drawable.back_btn_bk);
		layout.setVisibility(View.VISIBLE);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 返回按钮
				finish();
			}
		});
		TextView titleView = (TextView) networkErrorView
				.findViewById(R.id.title_with_back_title_btn_mid);
		titleView.setText(this.getResources().getString(
				R.string.membercard_my));
		titleView.setVisibility(View.VISIBLE);
		// 设置按钮事件
		Button btnRefresh = (Button) networkErrorView.findViewById(R.id.btn_refresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored while a request is running or while no network is reported.
				if (!loading && NetworkUtil.isNetworkAvailable()) {
					requestData();
				}
			}
		});
	}

	private void requestData() {
		if (loading) {
			return;
		}
		loading = true;
		// Shows the loader only if it is not already up. The handler hides it again when a result
		// message arrives.
		if(loader != null &&  ! loader.isShowing()) {
			loader.show();
		}
		
		AsyncTaskRunner runner = new AsyncTaskRunner(true);
		PushResultListener listener = new PushResultListener() {
			@Override
			public ItemData onAsyncRun() {
				return loadData();
			}

			@Override
			public void onError(ItemData item) {
				handleError((ApiResponse) item);
			}

			@Override
			public void onSuccess(ItemData item) {
				handleSuccess((ApiResponse) item);
			}

			public void handleSuccess(ApiResponse data) {
				loading = false;
				// A null response posts no message, so the handler never runs for it.
				if (data != null) {
					Message msg = handler
							.obtainMessage(
									3,
									data);
					handler.sendMessage(msg);
				}
			}

			public ApiResponse loadData() {
				return MemberCardService.getInstance()
						.getMemberCardDetail(memberCardId, merchantId);
			}

			public void handleError(ApiResponse data) {
				loading = false;
				if (data != null) {
					Message msg = handler
							.obtainMessage(
									1,
									data);
					handler.sendMessage(msg);
				}
			}
		};
		runner.execute(this, true, listener);
	}
	
	/**
	 * Builds the page shown when a success carries no card: only the text is visible and the image
	 * is hidden.
	 */
	private void createNoDataView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		noDataView = inflater.inflate(R.layout.no_data, null);
		TextView textView = (TextView) noDataView.findViewById(R.id.tv_no_data);
		textView.setTextColor(getResources().getColorStateList(R.color.text_color_other));
		textView.setText(getString(R.string.my_order_no_data));
		noDataView.findViewById(R.id.iv_no_data).setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		final int id = v.getId();

		// Every click runs through postDedupedMessage with this tag and 1000; the view id is
		// captured as final for the inner action.
		postDedupedMessage("MemberCardDetailActivity", 1000,
				new PdwActivityBase.ClickAction() {
					@Override
					public void execute() {
						switch (id) {
						case R.id.title_with_back_title_btn_left:
							// 按返回按扭
							if(jumpShopService){
								Intent intent =  new Intent(MemberCardDetailActivity.this, ShopDetailActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}else{
								finish();
							}
							break;
						case R.id.rl_membercard_other_card:
							//其他会员卡
							if(NetworkUtil.isNetworkAvailable()) {
								Intent intent = new Intent(MemberCardDetailActivity.this,
										ShopMemberCardActivity.class);
								// Ids are taken from the loaded card, not from the intent extras;
								// other_card marks this as the other-cards mode.
								intent.putExtra("membercard_id", cardData.MemberCardId);
								intent.putExtra("merchant_id", cardData.MerchantId);
								intent.putExtra("shop_id", cardData.ShopId);
								intent.putExtra("other_card", true);
								startActivity(intent);
							}else{
								showToast(getString(R.string.network_is_not_available));
							}
							break;
						case R.id.rl_membercard_record:
							//消费记录
							Intent intent = new Intent(MemberCardDetailActivity.this, CardExpenseCalendarActivity.class);
							intent.putExtra("JUMP_MEMBERCARD_ID", memberCardId);
							startActivity(intent);
							break;
						case R.id.tv_membercard_detail_show_all:
							// The branch depends on the label's current text: it expands while
							// the label reads R.string.show_all.
							if(showAllView.getText().toString().equals(getResources().getString(R.string.show_all))){
								showAllView.setText(getResources().getString(R.string.show_notall_table));		
								// Turning off single-line mode lifts the line cap, so the full
								// description shows. The else branch restores the four-line cap.
								descriptionView.setSingleLine(false);
							}else{
								showAllView.setText(getResources().getString(R.string.show_all));	
								descriptionView.setMaxLines(4);
							}
							break;
						}
					}
				});
	}

}
