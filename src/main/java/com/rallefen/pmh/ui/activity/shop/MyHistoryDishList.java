/*
 * Shows the dishes previously ordered at the current shop inside a parent dish-list activity
 * group, and lets the user add them to or remove them from the group's selection. onCreate builds
 * the title, takes the dish JSON model, the selected-dish list and the shop id from the parent
 * group, then fetches the history list on a background runner. The content area switches between a
 * no-data view, the list view and an error view, chosen by an integer state. Adding a dish goes
 * through the group's dish-click handler. After a dish is added or removed, the selection is
 * merged into the dish JSON model and the summary texts are rebuilt.
 */
package com.rallefen.pmh.ui.activity.shop;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.CookingTypeModel;
import com.rallefen.pmh.model.viewmodel.DishJsonViewModel;
import com.rallefen.pmh.model.viewmodel.DishViewModel;
import com.rallefen.pmh.model.viewmodel.PortionsViewModel;
import com.rallefen.pmh.ui.activity.ActivityBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ApiResponse;
import unnamed.AsyncTaskRunner;
import unnamed.DishOrderUtils;
import unnamed.DishUtil;
import unnamed.ItemData;
import unnamed.LoadingDialog;
import unnamed.MyHistoryDishAdapter;
import unnamed.OrderDishAdapter;
import unnamed.OrderService;
import unnamed.PushResultListener;
import unnamed.StringUtils;

public class MyHistoryDishList extends ActivityBase implements View.OnClickListener {

	private RelativeLayout contentView;
	private ListView listView;
	private TextView propertyInfoText;
	private TextView totalPriceText;

	private MyHistoryDishAdapter adapter;
	/**
	 * Maps a state code to its inflated view, so each state's view is inflated only once; the list
	 * and summary fields are set only when the normal view is first built.
	 */
	private @SuppressLint("UseSparseArrays") HashMap<Integer, View> viewCache;
	/**
	 * Set true just before handing a dish to the group and cleared when the group reports the dish
	 * as chosen.
	 */
	protected boolean dishSelectPending;
	private DishListActivityGroup activityGroup;
	/**
	 * Stops loadData from starting a second request while one is running; it is reset on both
	 * success and error.
	 */
	private boolean loading;
	private LoadingDialog loadingDialog;
	private List<DishViewModel> dishes;
	private DishJsonViewModel dishJson;
	private List<DishViewModel> selectedDishes;
	private String contextKey;
	private final List<CookingTypeModel> cookingTypes = new ArrayList<CookingTypeModel>();

	public MyHistoryDishList() {
		// Replaced in initData by the group's model, which may be null; refreshDishInfo checks for
		// that.
		this.dishJson = new DishJsonViewModel();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_history_dish_list);
		// Order matters: loadData needs the loading dialog from initViews and the adapter, shop id
		// and group from initData.
		initViews();
		initData();
		loadData();
	}

	private void initData() {
		viewCache = new HashMap<Integer, View>();
		dishes = new ArrayList<DishViewModel>();
		// Assumes this activity is hosted by a DishListActivityGroup; any other parent makes this
		// cast throw.
		activityGroup = (DishListActivityGroup) getParent();
		dishJson = activityGroup.getDishJsonModel();

		if (dishJson != null) {
			// The final list is filled in place before it goes to the adapter.
			cookingTypes.addAll(dishJson.getCookingList());
		}

		adapter = new MyHistoryDishAdapter(MyHistoryDishList.this, dishes,
				cookingTypes, activityGroup);

		selectedDishes = activityGroup.getDishes();

		contextKey = activityGroup.getShopId();

	}

	private void initViews() {
		loadingDialog = new LoadingDialog(this, true);
		loadingDialog.setCancelable(true);
		contentView = (RelativeLayout) findViewById(R.id.rl_content_view);
		LinearLayout ll_title = (LinearLayout) findViewById(R.id.title_with_back_title_btn_left);
		ll_title.setOnClickListener(this);
		((TextView) findViewById(R.id.title_with_back_title_btn_mid))
				.setText(getString(R.string.my_history_dish_list));

	}

	// 0: 无数据, 1: 正常列表, 其他: 网络错误
	private void showState(int state) {
		// Any state other than 0 or 1 gets an error view, cached under its own key. For example, a
		// second showState(2) reuses the view built by the first.
		View stateView = viewCache.get(state);
		if (null == stateView) {
			switch (state) {
			case 0:
				stateView = createNoDataView();
				break;
			case 1:
				stateView = createNormalView();
				break;
			default:
				stateView = createNetworkErrorView();
				break;
			}
			viewCache.put(state, stateView);
		}
		// Clearing first detaches the current child, so a cached view that is already attached can
		// be added again without a second parent.
		contentView.removeAllViews();
		contentView.addView(stateView);
	}

	private View createNetworkErrorView() {
		View view = View.inflate(this,
				R.layout.network_is_disable_without_title, null);
		Button btn = (Button) view.findViewById(R.id.btn_refresh);
		btn.setOnClickListener(this);

		return view;
	}

	private View createNoDataView() {
		View view = View.inflate(this, R.layout.no_data_just_text, null);
		TextView textView = (TextView) view
				.findViewById(R.id.tv_no_data_just_text);
		textView.setText(getString(R.string.my_history_dish_no_data_text));
		return view;
	}

	private View createNormalView() {
		View view = View.inflate(this, R.layout.my_history_dish_normal_view,
				null);
		listView = (ListView) view.findViewById(R.id.lv_my_history_dish_list);
		propertyInfoText = (TextView) view
				.findViewById(R.id.tv_select_dish_property_info);
		totalPriceText = (TextView) view
				.findViewById(R.id.tv_select_dish_total_price);
		// 添加列表底部视图
		@SuppressWarnings("InflateParams")
		View footView_v = View.inflate(this, R.layout.dish_list_foot_view, null);
		// The footer is added before setAdapter, which older ListView versions require.
		listView.addFooterView(footView_v);

		listView.setAdapter(adapter);
		adapter.setSelectListener(new OrderDishAdapter.OnDishSelectListener() {
			@Override
			public void onSelectChanged(boolean isSelected, DishViewModel dish) {
				if (!isSelected) {
					// The loop breaks right after the first match by DishId, so the list is not
					// changed during further iteration.
					for (DishViewModel selectedDish : selectedDishes) {
						if (selectedDish.DishId.equals(dish.DishId)) {
							selectedDishes.remove(selectedDish);
							break;
						}
					}
					refreshDishInfo();
					adapter.notifyDataSetChanged();
				} else {
					if (activityGroup != null) {
						dishSelectPending = true;
						activityGroup.handleDishClick(dish, false, new DishListActivityGroup.DishChosenListener() {
							@Override
							public void onDishChosen(DishViewModel dish) {
								dishSelectPending = false;
								// The selected portion's id is copied onto the dish before it
								// joins the selection.
								PortionsViewModel portion = dish
										.getSelectedPortionsModel(true);
								if (portion != null) {
									dish.setPortionsId(portion
											.getPortionsId());
								}
								selectedDishes.add(dish);

								// A dish that needs weight confirmation gets that toast even if
								// its price is also random.
								if (dish.isConfirmWeight()) {
									showToast(getString(R.string.dish_selected_toast));
								} else if (dish.isRandomPrice()) {
									showToast(getString(R.string.dish_selected_ismarket_price_toast));
								}
								refreshDishInfo();
								adapter.notifyDataSetChanged();
							}
						});

					}
				}
			}

		});
		return view;
	}

	private void loadData() {
		if (!loading) {

			loading = true;

			startCallback(loadingDialog);
			new AsyncTaskRunner().execute(this, true, false, new PushResultListener() {

				@Override
				public ItemData onAsyncRun() {
					return requestData();
				}

				@Override
				public void onError(ItemData result) {
					handleError((ApiResponse) result);
				}

				@Override
				public void onSuccess(ItemData result) {
					handleSuccess((ApiResponse) result);
				}

				public void handleSuccess(ApiResponse result) {
					@SuppressWarnings("unchecked")
					List<DishViewModel> items = (List<DishViewModel>) result.data;
					// A null or empty result shows the no-data view and leaves the current dishes
					// list untouched.
					if (null == items || items.size() == 0) {
						showState(0);
					} else {
						showState(1);
						dishes.clear();
						dishes.addAll(items);
						adapter.notifyDataSetChanged();
						refreshDishInfo();

					}

					loading = false;
					stopCallback(loadingDialog);
				}

				public void handleError(ApiResponse result) {
					// Status "3" leaves the screen; any other error shows the view with the refresh
					// button.
					if ("3".equals(result.status)) {
						activityGroup.popActivity();
					} else {
						showState(2);
					}

					// Clearing the flag here lets the refresh button start a new load.
					loading = false;
					stopCallback(loadingDialog);
				}

				public ApiResponse requestData() {
					// Sends the shop id together with the group's dish list.
					return OrderService.getInstance()
							.getMyHistoryDishList(contextKey,
									activityGroup.getDishJsonDishList());
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is redrawn here so selections made on other screens of the group appear on
		// return.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		refreshDishInfo();
	}

	@Override
	public void onClick(final View v) {
		// Clicks are passed to the base-class helper under this screen's key and the value 200;
		// the switch below runs inside its action.
		postDedupedMessage("MyHistoryDishList", 200, new PdwActivityBase.ClickAction() {
			@Override
			public void execute() {
				switch (v.getId()) {
				case R.id.btn_refresh:
					MyHistoryDishList.this.loadData();
					break;

				case R.id.title_with_back_title_btn_left:
					MyHistoryDishList.this.activityGroup.popActivity();
					break;
				case R.id.ll_select_dish_info:
					showMessage(MyHistoryDishList.this,
							getString(R.string.btn_order_dish_ok));
					Intent selectedDishIntent = activityGroup
							.getLaunchIntent();
					// The extra is set on the group's launch intent before the selected-dish
					// activity is opened.
					selectedDishIntent.putExtra("JUMP_FROM_SMART_DISH", false);
					activityGroup.openActivity(
							"selected_dish_activity",
							true);

					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back pops this screen from the group rather than finishing the activity. Returning true
		// consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			activityGroup.popActivity();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}


	private void refreshDishInfo() {
		// This can run from onResume before the list view exists. In that case the merge still
		// happens, but the summary update waits until the text views have been inflated.
		if (selectedDishes != null && dishJson != null) {
			DishOrderUtils.mergeDishSelection(dishJson, selectedDishes);
			if (propertyInfoText != null && totalPriceText != null) {
				updatePriceInfo();
			}
		}
	}

	private void updatePriceInfo(){
		// The result holds the property text at index 0 and the price text at index 1. An empty
		// entry hides its view.
		String[] texts = DishUtil.buildDishSummary(
				activityGroup.getDishJson(), selectedDishes,
				dishJson.getDishPropertyList(),
				dishJson.getCookingList(),
				dishJson.getIsAllDishNoProperty());
		if (null != texts) {
			if (!StringUtils.isEmpty(texts[0])) {
				propertyInfoText.setVisibility(View.VISIBLE);
				propertyInfoText.setText(texts[0]);
			} else {
				propertyInfoText.setVisibility(View.GONE);
			}

			if (!StringUtils.isEmpty(texts[1])) {
				totalPriceText.setVisibility(View.VISIBLE);
				totalPriceText.setText(texts[1]);
			} else {
				totalPriceText.setVisibility(View.GONE);
			}
		}

		// The summary bar is enabled only while at least one of its two texts is visible, and it
		// is left unchanged while the bar itself is hidden.
		LinearLayout layout =  (LinearLayout) propertyInfoText.getParent();
		if ( layout != null && layout.getVisibility() == View.VISIBLE) {
			if (propertyInfoText.getVisibility() == View.VISIBLE || totalPriceText.getVisibility() == View.VISIBLE){
				layout.setEnabled(true);
			}else{
				layout.setEnabled(false);
			}
		}
	}
}
