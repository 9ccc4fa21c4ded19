/*
 * Lists a merchant's member cards and handles applying for, or opening, the card the user taps.
 * onCreate reads the merchant, card and shop ids from the intent before building the view, and
 * onResume loads the list while it is empty. Both network loads run through AsyncTaskRunner and
 * share the requesting flag, so only one runs at a time. Each posts its outcome to the handler
 * with a code: 100 or -100 for the list, and 50 or -50 for the tapped card's status. bindCardInfo
 * then acts on that status: it opens the application form, reloads the list, or opens the card
 * detail screen.
 */
package com.rallefen.pmh.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.datamodel.CardInfoDataModel;
import com.rallefen.pmh.model.viewmodel.MemberCardInfoModel;
import com.rallefen.pmh.ui.activity.ActivityBase;
import com.rallefen.pmh.ui.activity.shop.ShopMemberInfomationActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiResponse;
import unnamed.AsyncTaskRunner;
import unnamed.ItemData;
import unnamed.LoadingDialog;
import unnamed.LogUtil;
import unnamed.MemberCardAdapter;
import unnamed.MemberCardService;
import unnamed.PushResultListener;
import unnamed.StringUtils;
import unnamed.UserManager;

public class ShopMemberCardActivity extends ActivityBase implements View.OnClickListener{
	private static String TAG = "ShopMemberCardActivity";
	private View rootView;
	private TextView titleView;
	private LinearLayout backButton;
	private LinearLayout noCardLayout;
	private LinearLayout cardListLayout;
	private ListView cardListView;
	private List<MemberCardInfoModel> memberCards = new ArrayList<MemberCardInfoModel>();
	private MemberCardAdapter cardAdapter;
	private LoadingDialog loadingDialog;
	private CardInfoDataModel cardInfo;
	private String membercardId;
	private String merchantId;
	private String shopId;
	private boolean otherCard;// true:其他商家界面，false:自己商家界面 
	private boolean fromHome;
	/**
	 * Static, so it outlives this instance; it is set when an apply tap finds no logged-in user
	 * and consumed by the next onResume that finds the list already loaded.
	 */
	private static Boolean is_login = false;
	/**
	 * Shared by loadCardList and loadOwnedCard: while one request runs, the other returns at once.
	 * Each outcome clears it before posting its code, so a load started from the handler is not
	 * blocked.
	 */
	private boolean requesting;
	private int clickedPosition;
	/**
	 * Starts as an empty model and is replaced by the tapped entry of memberCards; edits to its
	 * fields are followed by notifyDataSetChanged so the rows redraw.
	 */
	private MemberCardInfoModel selectedCard = new MemberCardInfoModel();
	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Every code dismisses the loading dialog first; the two error codes show a message
			// only when the response and its data are non-null.
			ApiResponse apiResponse = (ApiResponse) msg.obj;
			if (null != loadingDialog && loadingDialog.isShowing()) {
    			loadingDialog.dismiss();
    		}
			switch (msg.what) {			
			case -100:
				if(apiResponse!=null && apiResponse.data!=null){
					showResultError((ApiResponse) msg.obj);
				}
				break;
			case -50:
				if(apiResponse!=null && apiResponse.data!=null){
					showResultError((ApiResponse) msg.obj);
				}
				break;	
			case 50:
				cardInfo = (CardInfoDataModel)apiResponse.data;
				bindCardInfo();
				break;
			case 100:
				memberCards = (List<MemberCardInfoModel>) apiResponse.data;
				showCardList();
				break;
			}
		};
	};
	public void initLoadingDialog() {
		loadingDialog = new LoadingDialog(ShopMemberCardActivity.this, true);
	}
	public void readIntentExtras() {
		Intent intent = getIntent();
		// With no intent the activity finishes; otherwise missing string extras stay null and both
		// flags default to false.
		if (null != intent) {
			membercardId = intent.getStringExtra("membercard_id");
			merchantId = intent.getStringExtra("merchant_id");
			otherCard = intent.getBooleanExtra("other_card", false);
			fromHome = intent.getBooleanExtra("formHome", false);
			shopId = intent.getStringExtra("shop_id");
		}
		else
			finish();
	}

	/**
	 * The extras must be read before initView, because initTitleBar picks its title from
	 * otherCard.
	 */
	public void initData() {
		initLoadingDialog();
		readIntentExtras();
		
	}

	public void initView() {
		
		rootView = LayoutInflater.from(ShopMemberCardActivity.this).inflate(
			R.layout.shop_member_card, null);
		setContentView(rootView);
		initTitleBar();
		noCardLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_other_member_card);
		cardListLayout = (LinearLayout) rootView.findViewById(R.id.ll_shop_member_card);
		// The list stays hidden until showCardList chooses between it and the no-card view.
		cardListLayout.setVisibility(View.GONE);
		cardListView = (ListView) rootView.findViewById(R.id.member_card_listview);
	
		
	}
	private void showCardList() {
		// A null or empty result shows the no-card view; otherwise a new adapter is built over the
		// loaded list each time.
		if (null == memberCards || memberCards.size() == 0) {
			cardListLayout.setVisibility(View.GONE);
			noCardLayout.setVisibility(View.VISIBLE);			
		} else {		
			cardListLayout.setVisibility(View.VISIBLE);
			noCardLayout.setVisibility(View.GONE);
			cardAdapter = new MemberCardAdapter(ShopMemberCardActivity.this, memberCards);
			cardListView.setAdapter(cardAdapter);
		}		
	}
	private void initTitleBar() {
		titleView = (TextView) rootView
		.findViewById(R.id.title_with_back_title_btn_mid);
		backButton = (LinearLayout) rootView
		.findViewById(R.id.title_with_back_title_btn_left);				

		titleView.setVisibility(View.VISIBLE);
		if(otherCard){
			titleView.setText(R.string.other_member_card);
		} else {
			titleView.setText(R.string.shop_member_card);
		}
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				finish();
			}
		});
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// An empty list means nothing is loaded yet, so it is fetched. With a list present, a
		// pending apply from the login step is resumed once, and only if the user is now logged
		// in.
		if (null == memberCards || memberCards.size() == 0) {
			loadCardList();
		} else if(is_login){				
				is_login = false;
				if(UserManager.isLoggedIn()){
					loadOwnedCard();
				}
		}

	}
	
	private void loadOwnedCard(){
		// The shared flag also blocks this call while a list load runs; when the request finishes,
		// the flag is cleared and code 50 or -50 is posted.
		if (requesting) {
			LogUtil.logDebug(TAG, "中断获取已领取会员卡的数据......");
			return;
		} 
		requesting = true;		
		// Dismissing first keeps the dialog from being shown twice; shown here, on the UI thread.
		if (null != loadingDialog && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog.show();
		new AsyncTaskRunner()
				.execute(ShopMemberCardActivity.this,
						new PushResultListener() {

							@Override
							public ItemData onAsyncRun() {
								return fetchOwnedCard();
							}

							@Override
							public void onError(ItemData jsonData) {
								handleFailure((ApiResponse) jsonData);
							}

							@Override
							public void onSuccess(ItemData jsonData) {
								handleSuccess((ApiResponse) jsonData);
							}

							public void handleSuccess(
									ApiResponse apiResponse) {
								requesting = false;
								postResult(50, apiResponse);
								
							}

							public void handleFailure(ApiResponse apiResponse) {
								requesting = false;
								postResult(-50, apiResponse);
							}

							public ApiResponse fetchOwnedCard() {
								// The tapped card's status is looked up by merchantId alone, while
								// the list request below also passes membercardId.
								return MemberCardService
										.getInstance().getShopCardInfo(merchantId);
							}
						});
	}
	
	private void loadCardList() {		
		if (requesting) {
			LogUtil.logDebug(TAG, "中断获取会员卡列表数据......");
			return;
		} 
		requesting = true;		
		if (null != loadingDialog && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog.show();
		new AsyncTaskRunner()
				.execute(ShopMemberCardActivity.this,
						new PushResultListener() {

							@Override
							public ItemData onAsyncRun() {
								return fetchCardList();
							}

							@Override
							public void onError(ItemData jsonData) {
								handleFailure((ApiResponse) jsonData);
							}

							@Override
							public void onSuccess(ItemData jsonData) {
								handleSuccess((ApiResponse) jsonData);
							}

							public void handleSuccess(
									ApiResponse apiResponse) {
								requesting = false;
								postResult(100, apiResponse);
								
							}

							public void handleFailure(ApiResponse apiResponse) {
								requesting = false;
								postResult(-100, apiResponse);
							}

							public ApiResponse fetchCardList() {
								return MemberCardService
										.getInstance().getShopMemberCardList(merchantId,membercardId);
							}
						});
	}
	private void postResult(int code, Object data) {		
		// Passes the outcome to the handler created with the activity, so handleMessage runs on
		// that thread's looper rather than on the worker.
		android.os.Message msg = handler.obtainMessage();
		msg.what = code;
		msg.obj = data;
		handler.sendMessage(msg);
	}
	/**
	 * 绑定已领会员卡信息
	 */
	private void bindCardInfo() {
		if(cardInfo!=null){
			switch (cardInfo.getApplicationStatus()) {
			case -1:
				openInfoActivity();
				break;
			case 0:
				if (!StringUtils
						.isEmpty(cardInfo.getFailureReason()))// 显示审核失败原因
					showToast(cardInfo.getFailureReason());
				else
					showToast(getString(R.string.shop_member_is_applying));
				// 重新加载所有会员卡列表
				loadCardList();
				// This reload is not blocked, because the request callback cleared requesting
				// before posting code 50.
				break;
			case 1:
				if (!StringUtils
						.isEmpty(cardInfo.getMemberCardId())){
					// When isObtaining is 0, the user is told they already have the card and the
					// detail opens with isobtained true; any other value opens it with false.
					if (0 == selectedCard.isObtaining) {
						showToast(getString(R.string.shop_membercard_has_the_card));
						openCardDetail(true);
					} else {
						openCardDetail(false);
					}
				}
				break;
			case 2:
				// The tapped row is marked with obtaining state 2 and redrawn before the card id
				// decides between opening the detail and showing the failure reason.
				selectedCard.isObtaining = 2;
				cardAdapter.notifyDataSetChanged();
				if (StringUtils
						.isEmpty(cardInfo.getMemberCardId())) {
					if (!StringUtils
							.isEmpty(cardInfo.getFailureReason())) {
						showToast(cardInfo.getFailureReason());
						// Only failure type 2 also sets shopObtain to 1 and redraws the row.
						if (cardInfo.getFailureType() == 2) {
							selectedCard.shopObtain = 1;
							cardAdapter.notifyDataSetChanged();
						}
					}
				} else {
					showToast(getString(R.string.shop_membercard_has_the_card));
					openCardDetail(true);
				}
				break;
			}
		}
	}
	@Override
	public void onClick(final View v) {
		int viewId = v.getId();
		// The tag must be an Integer row position; it is stored before the deduped action runs,
		// and that action reads it to pick selectedCard.
		clickedPosition = (Integer)v.getTag(); 
			postDedupedMessage(TAG, 500,
					new PdwActivityBase.ClickAction() {
						@Override
						public void execute() {
							selectedCard = memberCards.get(clickedPosition);
							switch (viewId) {
							case R.id.member_card_apply:
								// A card with applicationStatus 1 goes straight to the status
								// lookup; any other status needs a logged-in user first.
								if (1 == selectedCard.getApplicationStatus()) {
									loadOwnedCard();
								} else {
									if (!UserManager.isLoggedIn()) {	
										// Set before this screen is restarted with
										// FLAG_ACTIVITY_CLEAR_TOP, so that the following onResume
										// runs loadOwnedCard.
										is_login = true;	
										
										Intent cardIntent = new Intent(ShopMemberCardActivity.this,ShopMemberCardActivity.class);
										cardIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										new AsyncTaskRunner().startActivity(
												ShopMemberCardActivity.this, cardIntent);
									} else {
										loadOwnedCard();
									}
								}

								break;
							case R.id.shop_membercard_show_all:
								if(selectedCard.getIsShowAll()){
									selectedCard.setIsShowAll(false);
								} else {
									selectedCard.setIsShowAll(true);
								}
								cardAdapter.notifyDataSetChanged();
								break;
							}
						}
					});
	}
	private void openInfoActivity() {
		Intent infoIntent = new Intent(ShopMemberCardActivity.this, ShopMemberInfomationActivity.class);
		infoIntent.putExtra("shop_id", shopId);
		infoIntent.putExtra("CardTypeId", selectedCard.getCardTypeId());
		
        startActivityForResult(infoIntent, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// A result code of 1 from the form sets the selected card to status 0, the status
		// bindCardInfo answers with the applying message.
		if(requestCode == 0 && resultCode == 1){
			selectedCard.setApplicationStatus(0);
			cardAdapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
		
		
	}
	private void openCardDetail(boolean isObtained) {
		// 打开会员卡
		Intent infoIntent = new Intent(ShopMemberCardActivity.this,MemberCardDetailActivity.class);
		// The card id comes from the last status reply in cardInfo, not from selectedCard;
		// jumpshopservice is true unless the screen was opened from home.
		infoIntent.putExtra("KEY_JUMP_MEMBERCARD_ID", cardInfo.getMemberCardId());
		infoIntent.putExtra("Merchant_Id", merchantId);
		infoIntent.putExtra("jumpshopservice", !fromHome);
		infoIntent.putExtra("isobtained", isObtained);
		startActivity(infoIntent);
	}
	

}
