/*
 * Shows a shop's detail page from a ShopDetailViewModel passed in the Intent: name, logo, opening
 * hours, service features, an expandable description and a list of table types. onCreate reads the
 * model and builds the views, showing a network error view instead when offline. onResume and the
 * refresh button load the table list asynchronously when none is loaded yet. The result is posted
 * to messageHandler with what 100 or -100. The handler closes the dialog, swaps the error view
 * back to the content view and fills the table list, either as a three-item preview or in full.
 */
package com.rallefen.pmh.ui.activity.shop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import com.rallefen.pmh.model.viewmodel.ShopDetailViewModel;
import com.rallefen.pmh.model.viewmodel.TableTypeInfo;
import com.rallefen.pmh.ui.activity.ActivityBase;
import com.rallefen.pmh.widget.EllipsizingTextView;
import com.rallefen.pmh.widget.MListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AsyncTaskRunner;
import unnamed.CachedImageLoader;
import unnamed.ImageLoader;
import unnamed.ItemData;
import unnamed.LoadingDialog;
import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.PushResultListener;
import unnamed.ApiResponse;
import unnamed.ShopService;
import unnamed.StringUtils;
import unnamed.TableInfoAdapter;

/**
 * Taps from the refresh button and the detail toggles arrive in onClick. The title back buttons
 * use their own listeners that call finish.
 */
public class OrderShopDetailActivity extends ActivityBase implements View.OnClickListener{
	private LinearLayout titleBackLayout;
	private TextView titleText;
	private TextView shopNameText;
	private View contentView;
	private ShopDetailViewModel shopDetail;
	private ImageView shopLogoView;
	private RelativeLayout openTimeLayout;//营业时间
	private TextView openTimeText;
	private View serviceSpecialLayout;//服务特色
	private TextView serviceSpecialText;
	private RelativeLayout introduceContainer;
	private EllipsizingTextView descriptionText;
	private TextView showAllButton;
	private ScrollView detailScroll;
	private LoadingDialog loadingDialog;//加载动画
	private View networkErrorView;//网络异常view
	private boolean isLoadingTables;// 桌位数据加载
	
	
	private RelativeLayout tableContainer;
	private MListView tableListView;
	private TableInfoAdapter tableAdapter;
	/**
	 * Replaced wholesale by the response data in the handler. Until then it is empty, and that
	 * empty state is what onResume and refresh check before loading.
	 */
	private List<TableTypeInfo> allTables = new ArrayList<TableTypeInfo>();//全部的餐台信息
	/**
	 * Either the same list as allTables, when there are at most three tables, or the first three
	 * of them appended.
	 */
	private List<TableTypeInfo> previewTables = new ArrayList<TableTypeInfo>();//三个预览餐台
	/**
	 * When true, the adapter is given previewTables. It starts true, so the first fill shows at
	 * most three rows, and each tap on the show-all row flips it.
	 */
	private boolean showAllTables = true;
	
	
	/**
	 * Used as the log tag, the image loader tag and the dedupe key for taps.
	 */
	private static String TAG = "OrderShopDetailActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Tables load only when the network is up and none are loaded yet. Otherwise the current
		// view stays as it is.
		if (NetworkUtil.isNetworkAvailable()) {
			if (allTables == null || allTables.size() == 0) {
				loadTables();
			}
		}

	}
	

	/**
	 * Results are sent through messageHandler, which is built on the main thread during field
	 * setup, so the view changes in handleMessage run on the UI thread.
	 */
	private void postMessage(int what, Object obj) {
		Message msg = messageHandler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		messageHandler.sendMessage(msg);
	}
	
	private void loadTables() {
		// A second call while a request is running returns here after logging.
		if (this.isLoadingTables) {
			LogUtil.logDebug(TAG, "中断获取餐台列表数据......");
			return;
		}
		
		this.isLoadingTables = true;
		// The dialog is shown here on the UI thread (a dialog can't be shown from the worker).
		if(loadingDialog!=null&&loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
		loadingDialog.show();
		// fetchTables runs in onAsyncRun, and both outcomes are forwarded to the handler with a
		// message code.
		new AsyncTaskRunner().execute(this, new PushResultListener() {
			
			@Override
			public ItemData onAsyncRun() {
				return fetchTables();
			}
			
			
			@Override
			public void onSuccess(ItemData result) {
				onSuccessResult((ApiResponse) result);
			}
			
			@Override
			public void onError(ItemData result) {
				onErrorResult((ApiResponse) result);
			}

			public void onSuccessResult(ApiResponse result) {
				// The flag is cleared before posting, so a refresh handled after this message can
				// start a new load.
				isLoadingTables = false;
				postMessage(100, result);
			}

			public ApiResponse fetchTables() {
				// shopDetail is never null here, because readShopFromIntent falls back to an empty
				// model.
				return ShopService.getInstance().getShopTableInfo(shopDetail.getShopId());
			}

			public void onErrorResult(ApiResponse result) {
				isLoadingTables = false;
				postMessage(-100, result);
			}
		
			
		});

	}
	
	private void initLoadingDialog() {
		loadingDialog = new LoadingDialog(this, true);
	}
	
	private void initData() {
		initLoadingDialog();
		//读取序列化的信息
		readShopFromIntent();
	}

	/**
	 * 从前一个Activity传入的信息中获取餐厅信息
	 */
	private void readShopFromIntent() {
		Intent intent = this.getIntent();
		if(intent != null)
		{
			shopDetail = (ShopDetailViewModel)intent.getSerializableExtra("key_shop_service");
		}

        // The empty model lets initViews call its getters without a null check. The empty strings
        // and lists then hide the matching sections.
        if(shopDetail==null){
            shopDetail=new ShopDetailViewModel();
        }
	}
	
	
	
	/**
	 * 创建网络异常的View
	 */
	private View createNetworkErrorView() {
		// The local variable shadows the field. initViews assigns the returned view to the field.
		View	networkErrorView = LayoutInflater.from(this).inflate(
				R.layout.network_is_disabled, null);
		LinearLayout titleLayout = (LinearLayout) networkErrorView
				.findViewById(R.id.title_with_back_title_btn_left);
		
		TextView titleBackTv = (TextView) networkErrorView
				.findViewById(R.id.tv_title_with_back_left);		
		titleBackTv.setBackgroundResource(R.drawable.back_btn_bk);
		titleLayout.setVisibility(View.VISIBLE);
		titleLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView titleTv = (TextView) networkErrorView
				.findViewById(R.id.title_with_back_title_btn_mid);
		titleTv.setText(R.string.shop_detail);
		titleTv.setVisibility(View.VISIBLE);
		Button refreshButton = (Button) networkErrorView
				.findViewById(R.id.btn_refresh);
		// The refresh button uses this activity's onClick, which reaches the btn_refresh case.
		refreshButton.setOnClickListener(this);
		return networkErrorView;
	}
	/**
	 * 初始化各个控件
	 */
	private void initViews() {
		// contentView is inflated even when offline, because every later lookup and the handler's
		// swap back depend on it.
		contentView = LayoutInflater.from(this).inflate(
                R.layout.order_shop_detail_view, null);
		if (!NetworkUtil.isNetworkAvailable()) {
			networkErrorView = createNetworkErrorView();
			setContentView(networkErrorView);
		} else {
			setContentView(contentView);
		}
		
		initTitleBar();
		detailScroll=(ScrollView)contentView.findViewById(R.id.order_shop_detailScrollView);
		shopNameText= (TextView)contentView.findViewById(R.id.order_shop_detail_name);
		String shopName = StringUtils.isEmpty(shopDetail.getShopName()) ? ""
				: shopDetail.getShopName();
		shopNameText.setText(shopName);
		shopLogoView = (ImageView)contentView.findViewById(R.id.order_shop_detail_shop_logo);
		loadShopLogo();
	
		openTimeLayout = (RelativeLayout) contentView.findViewById(R.id.order_shop_opentime);
		openTimeText = (TextView) contentView.findViewById(R.id.tv_order_shop_detail_opentime);
		
		if (StringUtils.isEmpty(shopDetail.getOpenTime())) {
			openTimeLayout.setVisibility(View.GONE);
		} else {
			openTimeLayout.setVisibility(View.VISIBLE);
			openTimeText.setText(shopDetail.getOpenTime());
		}
		
		tableContainer=(RelativeLayout) contentView.findViewById(R.id.ll_order_shop_detail_table);
		//桌位信息
		
		
    if (allTables != null && allTables.size() > 0) {
        tableContainer.setVisibility(View.VISIBLE);
    } else {
        tableContainer.setVisibility(View.GONE);
    }

    tableListView = (MListView) contentView.findViewById(R.id.table_listview);
		
		serviceSpecialLayout=contentView.findViewById(R.id.ll_order_shop_detail_service_special);
		
		serviceSpecialText=(TextView)contentView.findViewById(R.id.order_shop_detail_service_special_info);
		String serviceDesc= null;
		// Service features are shown joined by two spaces. With no entries, the section is hidden.
		if(shopDetail.getServiceInfo()==null||shopDetail.getServiceInfo().size()<=0)
		{
			serviceSpecialLayout.setVisibility(View.GONE);
		}
		else
		{
			serviceSpecialLayout.setVisibility(View.VISIBLE);
			serviceDesc = StringUtils.join(shopDetail.getServiceInfo(),
			"  ");
			serviceSpecialText.setText(serviceDesc);
		}
		
		introduceContainer = (RelativeLayout) contentView.findViewById(R.id.ll_order_shop_detail_introduce);
		descriptionText = (EllipsizingTextView) contentView.findViewById(R.id.tv_shop_detail_description);
		// The description starts collapsed to two lines. The show-all toggle in onClick changes
		// this.
		descriptionText.setMaxLines(2);
		
		if (!StringUtils.isEmpty(shopDetail.getShopDesc())) {
			descriptionText.setText(shopDetail.getShopDesc());
			introduceContainer.setVisibility(View.VISIBLE);
		} else {
			introduceContainer.setVisibility(View.GONE);
		}
		
		showAllButton = (TextView) contentView.findViewById(R.id.tv_shop_detail_description_show_all);
		
		// This listener stays registered, so the button's visibility is re-evaluated on every
		// layout pass, including after an expand or collapse.
		descriptionText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				updateDescriptionButton();
			}
		});
	}
	
	
	//显示全部按钮
	private void updateDescriptionButton() {
		// 描述超过两行才显示全部按钮
		if (descriptionText.getMyTextLayout() != null && descriptionText.getMyTextLayout().getLineCount()>2) {
			showAllButton.setVisibility(View.VISIBLE);
		}else {
			showAllButton.setVisibility(View.GONE);
		}
	}
	
	public void updateTableAdapter() {
		// hasMore is true when the list is null or has more than three entries. For example, 5
		// tables give true and 3 give false.
		Boolean hasMore = (allTables == null || allTables.size() > 3);
		if (showAllTables) {
			tableAdapter = new TableInfoAdapter(this, previewTables, hasMore, showAllTables);
		} else {
			tableAdapter = new TableInfoAdapter(this, allTables, hasMore, showAllTables);
		}
		
		// A new adapter is built on every call rather than swapping data in the old one.
		tableListView.setAdapter(tableAdapter);
		tableAdapter.notifyDataSetChanged();
	}
	
	


	@Override
	public void onClick(final View v) {
		
		// The id is read now, because the action runs later through postDedupedMessage.
		final int viewId = v.getId();
		final PdwActivityBase.ClickAction action = new PdwActivityBase.ClickAction() {
			
			@Override
			public void execute() {
				switch(viewId){
					case R.id.btn_refresh:
						// Refresh reloads only when online and only if no tables are loaded yet.
						// Offline it shows a toast.
						if (NetworkUtil.isNetworkAvailable()) {
							if (allTables == null || allTables.size() == 0) {
								loadTables();
							}
						} else {
							showToast(getResources()
									.getString(R.string.network_is_not_available));
						}
					break;
					case R.id.tv_shop_detail_description_show_all:
						OrderShopDetailActivity.this.showToast(R.string.ana_id_shop_detail_description);
						String showButtonMessage = showAllButton
								.getText().toString();
						// The toggle state is read from the button text. The else branch sets
						// R.string.show_all, which makes the next tap expand again.
						if (showButtonMessage.equals(getResources().getString(R.string.show_all))) {
							showAllButton.setText(getResources().getString(R.string.show_notall_table));
							// Turning off single-line mode lets the full description show. The
							// else branch puts the two-line cap back.
							descriptionText.setSingleLine(false);
						} else {
							showAllButton.setText(getResources().getString(R.string.show_all));
							descriptionText.setMaxLines(2);
						}
						
						break;
					case R.id.table_list_tablesshowall:
						// Flips between the preview list and the full list, then rebuilds the
						// adapter.
						showAllTables = !showAllTables;
						updateTableAdapter();
						break;
					default:
						break;
				}
				
			}
		};
		
		postDedupedMessage(TAG, 500, action);
		
	}
	
	/**
	 * Init title bar
	 */
	private void initTitleBar() {
		//标题
    	titleText = (TextView) contentView
        	.findViewById(R.id.title_with_back_title_btn_mid);
    	titleBackLayout = (LinearLayout) contentView
        	.findViewById(R.id.title_with_back_title_btn_left);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(R.string.shop_detail);
		titleBackLayout.setVisibility(View.VISIBLE);
		titleBackLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
	}
	
	
	/**
	 * 加载商家Logo图片
	 */
	private void loadShopLogo()
	{
		// Shows the shop logo with R.drawable.tongyong_morentupian_f as the default image. The
		// callback sets the loaded bitmap, or the default when the bitmap is null.
		ImageLoader.getInstance(OrderShopDetailActivity.this)
		.display(0, shopLogoView, null, shopDetail.getShopLogo(), R.drawable.tongyong_morentupian_f, TAG, new CachedImageLoader.ImageCallback() {
			
			@Override
			public void onLoaded(String imageUri, final Bitmap loadedBitmap) {
				// The view is updated through runOnUiThread, whatever thread the loader calls back
				// on.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (loadedBitmap != null){ 
							Drawable drawable = new BitmapDrawable(loadedBitmap);
							shopLogoView.setImageDrawable(drawable);
						} else {
							shopLogoView.setImageResource(R.drawable.tongyong_morentupian_f);
						}
					}
				});
			}
		});

	}

	
	/**
	 * Receives 100 for a loaded table list and -100 for a failure. loadTables posts only these two
	 * codes.
	 */
	private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
	 		ApiResponse result = (ApiResponse)msg.obj;
	 		
	 		if(loadingDialog != null && loadingDialog.isShowing()){
	 			loadingDialog.dismiss();
	 		}
	 		// Any result, including an error, replaces the network error view with the content
	 		// view. Clearing the field makes this happen only once.
	 		if (networkErrorView != null) {
	 			setContentView(contentView);
	 			networkErrorView = null;
	 		}

	 		switch (msg.what) {
	 		
	 		case 100:{


	 			// The response data is taken as the full list of table types.
	 			allTables = (List<TableTypeInfo>) result.data;
	 			if (allTables != null && allTables.size() > 0) {
	 				tableContainer.setVisibility(View.VISIBLE);
					
					

					
					// For example, 2 tables make previewTables the same list as allTables, while 5
					// tables append indexes 0, 1 and 2 to it.
					if (allTables.size() <= 3) {
						previewTables = allTables;
	 				} else {
						for (Integer i = 0; i < 3; i++) {
							previewTables.add(allTables.get(i));
						}
					}
	 				 
	 				updateTableAdapter();
					
	 				// Scrolls back to the top, since the table section has just been added to the
	 				// scroll content.
	 				detailScroll.smoothScrollTo(0, 0);
	 			} else {
	 				tableContainer.setVisibility(View.GONE);
	 			}
	 			break;
	 		}
	 		case -100:{

	 			// An error message is shown only when the response and its data are both non-null.
	 			if(result != null && result.data != null)
	 			{
	 				showResultError((ApiResponse)msg.obj);
	 			}
	 			// On failure, the table section keeps showing any tables loaded earlier.
	 			if (allTables != null && allTables.size() > 0) {
	 				tableContainer.setVisibility(View.VISIBLE);
	 			} else {
	 				tableContainer.setVisibility(View.GONE);
	 			}
	 			break;
	 		}
	 		default:
	 			if (allTables != null && allTables.size() > 0) {
	 				tableContainer.setVisibility(View.VISIBLE);
	 			} else {
	 				tableContainer.setVisibility(View.GONE);
	 			}
	 			break;
	 		}
	 		
	    }  
	};
	
}
