/*
 * Shows a shop's hot-selling dishes inside a parent DishListActivityGroup and keeps a bottom bar
 * with the selected count and total price in step with the group's selection. onCreate resolves
 * the group first and stops if there is none. It then reads the shop id, takes the selection list
 * from the group and builds the list. onResume starts one async load of hot dishes, and the result
 * is matched against the group's dish list into shopDishes. Checking a dish defers to the group
 * and unchecking removes it; both paths end in refreshSelectedDishes. onPause saves the selection
 * unless the group is in order edit mode.
 */
package com.rallefen.pmh.ui.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.DishViewModel;
import com.rallefen.pmh.model.viewmodel.HotDishViewModel;
import com.rallefen.pmh.model.viewmodel.PortionsViewModel;
import com.rallefen.pmh.ui.activity.ActivityBase;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import unnamed.AsyncTaskRunner;
import unnamed.DishListAdapter;
import unnamed.DishUtil;
import unnamed.DishOrderUtils;
import unnamed.DishService;
import unnamed.DensityUtil;
import unnamed.ItemData;
import unnamed.LoadingDialog;
import unnamed.PushResultListener;
import unnamed.ApiResponse;
import unnamed.StringUtils;

/**
 *
 * 热销菜单页面
 *
 *
 */
public class OrderHotDishesActivity extends ActivityBase implements
        View.OnClickListener {

    /** 显示已点菜品数量信息TextView **/
    private TextView propertyInfoText;

    /** 底部显示已点菜品总价TextView **/
    private TextView totalPriceText;

    /** ListView **/
    private ListView dishListView;

    /**
     * Inflated once in onCreate and kept. showContentView and showDishResult put it back after the
     * network error view has replaced it.
     */
    private View contentView;

    /** 网络异常View **/
    private View networkErrorView;

    /** Loading Dialog **/
    private LoadingDialog loadingDialog;

    /** 已选菜品集合 **/
    private List<DishViewModel> selectedDishes;

    /**
     * 上一个界面传入的商家ID, 该值不能为空
     */
    private String shopId;

    /**
     * 菜品列表Adapter
     */
    private DishListAdapter dishAdapter;

    /**
     * 菜品列表,（合并热销等菜品后）
     */
    private List<DishViewModel> shopDishes;

    /**
     * 所有菜品所在的Activity Group
     */
    private DishListActivityGroup parentGroup;

    /**
     * 底部下有价格的那一栏布局
     */
    private View selectInfoLayout;

    /**
     * 是否获取过菜品列表数据
     */
    private boolean hasLoaded;

    /**
     * 菜品是否加载中
     */
    private boolean isLoading;

    // 热销菜品
    private RadioButton hotDishRadio;

    /**
     * Made visible after a load that leaves shopDishes empty, and hidden otherwise.
     */
    private View emptyView;

    /**
     * Called by the adapter when a dish row is checked or unchecked. A check is only a request:
     * the group decides through handleDishClick, and the dish joins selectedDishes only inside the
     * onDishChosen callback. An uncheck takes effect at once.
     */
    private final  DishListAdapter.OnSelectionChangedListener dishActionListener = new DishListAdapter.OnSelectionChangedListener() {

		@Override
		public void onSelectionChanged(boolean isChecked, final DishViewModel dish) {
			
			if (isChecked) {
				
				if (null != parentGroup) {
					
					parentGroup.handleDishClick(dish, false, new DishListActivityGroup.DishChosenListener() {
						
						@Override
						public void onDishChosen(DishViewModel dish) {
							// 验证如果最后的选中状态还是选中的话，需要把dish加入到列表中
							parentGroup.validateDishSelection(dish,
									selectedDishes);
							// A dish the group marks as temporary is not added, but the bar is
							// still refreshed by the call at the end of onSelectionChanged.
							if (!dish.isTemporary()) {
								DishOrderUtils.addDishToList(selectedDishes, dish);
								dishAdapter.notifyDataSetChanged();
								refreshSelectedDishes();
							}
						}
					});
				}

			} else {
				// 取消选中
				for (DishViewModel selectedDish : selectedDishes) {
					// The match is by DishId, and only the first matching entry is handled.
					if (!selectedDish.DishId.equals(dish.DishId)) {
						continue;
					}

					// The count is zeroed and the dish is saved through the group before the entry
					// leaves the list.
					selectedDish.DishNum = 0;
					parentGroup.saveSelectedDish(dish);
					// Removing inside a for-each is only workable because of the break below.
					// Letting the loop advance after a removal throws
					// ConcurrentModificationException in the standard java.util lists.
					selectedDishes.remove(selectedDish);

					PortionsViewModel portionsModel = null;
					if (parentGroup != null) {
						portionsModel = dish.getSelectedPortionsModel(true);
					}

					// The special-price branch runs only when the portion model is special-price
					// and the dish has no promotion detail id. In that case the group's special
					// limit is switched off.
					if (portionsModel != null) {
						if (portionsModel.isSpecialPrice()
								&& StringUtils.isEmpty(dish.getPromotionDetailId())) {
							// 在取消选中时，针对特价菜的情况，加载可以点的“更多活动”
							parentGroup.setSpecialLimitEnabled(false);
						}
					}
					break;
				}
				// Only the uncheck path refreshes the adapter here. The check path refreshes it
				// inside the group's callback, because the list does not change until then.
				dishAdapter.notifyDataSetChanged();
			}

			// This runs for both branches. For a check it runs before the group's callback may
			// fire, so the bar can update twice.
			refreshSelectedDishes();
		}
	};

    /**
     * Switch all dishes and hot dishes.
     */
    private RadioGroup.OnCheckedChangeListener radioCheckedListener =
            new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Tapping "all dishes" pops this activity off the group. The hot radio is then
                    // re-checked, which fires this listener again with the hot id and falls into
                    // default, so the hot tab is still selected if this view shows again.
                    switch (group.getCheckedRadioButtonId()) {
                        case R.id.rbtn_all_dish:
                            if (parentGroup != null) {
                                parentGroup.popActivity();
                            }
                            hotDishRadio.setChecked(true);
                            break;
                        default:
                            break;
                    }
                }
            };

    private void showContentView() {
        setContentView(contentView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters. The group is resolved before readIntentData, which takes its selection
        // list from the group, and before initViews, which reads the group's cooking list.
        // finish() only schedules closing, so setup stops here when there is no group.
        super.onCreate(savedInstanceState);
        // The layout is inflated with no parent and kept in a field so it can be swapped back in
        // with setContentView.
        contentView = LayoutInflater.from(this).inflate(
                R.layout.ordering_hot_dish, null);
        showContentView();
        initParentGroup();
        // Without a group, readIntentData and initViews would dereference parentGroup, so setup
        // ends here.
        if (parentGroup == null) {
            return;
        }
        readIntentData();
        initViews();
        refreshSelectedDishes();
    }

    /**
     * finish() for an empty shop id does not stop onCreate. initViews and refreshSelectedDishes
     * still run after it.
     */
    private void readIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            this.finish();
            return;
        }

        this.shopId = intent.getStringExtra("jump_shop_id");
        // onCreate only calls this after a group is found, so the group branch is the one taken
        // there. The empty list is a fallback for other callers.
        if (this.parentGroup != null) {
            selectedDishes = this.parentGroup.getDishes();
        } else {
            selectedDishes = new ArrayList<DishViewModel>();
        }

        if (StringUtils.isEmpty(this.shopId)) {
            this.finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 初始化（DishListActivityGroup）父级
     */
    private void initParentGroup() {
        // The host must be a DishListActivityGroup. Any other parent type makes the cast throw
        // ClassCastException, and no parent gives null.
        parentGroup = (DishListActivityGroup) getParent();
        if (parentGroup == null) {
            this.finish();
        }

        // The dialog and the dish list are created even when the group is null, so onDestroy can
        // always pass loadingDialog to stopCallback.
        loadingDialog = new LoadingDialog(this, true);
        loadingDialog.setCancelable(true);

        // This list instance is handed to the adapter. showDishResult clears and refills it rather
        // than replacing it, so the adapter keeps seeing the current data.
        shopDishes = new ArrayList<DishViewModel>();
    }

    /**
     * 初始化界面组件
     */
    private void initViews() {

        LinearLayout titleLayout = (LinearLayout) findViewById(R.id.title_with_back_title_btn_left);
        titleLayout.setVisibility(View.VISIBLE);
        titleLayout.setOnClickListener(this);
        propertyInfoText = (TextView) contentView
                .findViewById(R.id.tv_select_dish_property_info);
        totalPriceText = (TextView) contentView
                .findViewById(R.id.tv_select_dish_total_price);
        // Caps the count text at 40% of the screen width minus 75dp. For example, at 1080px wide
        // and density 3, (1080 - 225) * 0.4 = 342px.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int maxPropertyTextWidth = (int) ((screenWidth - DensityUtil.dip2px(
                this, 75.0F)) * 0.4);
        propertyInfoText.setMaxWidth(maxPropertyTextWidth);

        selectInfoLayout = contentView.findViewById(R.id.ll_select_dish_info);
        selectInfoLayout.setVisibility(View.VISIBLE);

        dishListView = (ListView) contentView
                .findViewById(R.id.listview_hot_dish);
        View footView = View.inflate(this, R.layout.dish_list_foot_view, null);
        dishListView.addFooterView(footView);
        // 显示所有点菜与热销点菜切换
        initRadioGroup(contentView);

        emptyView = contentView.findViewById(R.id.empty_view);

        // The adapter starts on the empty shopDishes and the group's cooking list. It also
        // receives the group itself.
        dishAdapter = new DishListAdapter(this, dishListView, shopDishes,
                parentGroup.getDishJsonModel().getCookingList(), parentGroup);
        dishAdapter.setListener(dishActionListener);
        dishListView.setAdapter(dishAdapter);
    }

    @Override
    public void onClick(final View v) {
        // Every tap is wrapped in a ClickAction and posted through postDedupedMessage under this
        // activity's name.
        postDedupedMessage("OrderHotDishesActivity", 500, new PdwActivityBase.ClickAction() {
            @Override
            public void execute() {
                switch (v.getId()) {
                    // This button exists only in the network error view, where
                    // createNetworkErrorView wires it to this listener.
                    case R.id.btn_refresh:
                        // 点击刷新按钮
                        loadDishes();
                        break;
                    case R.id.title_with_back_title_btn_left:
                        finish();
                        break;
                    case R.id.btn_ok:
                        showMessage(OrderHotDishesActivity.this,
                                getString(R.string.btn_order_dish_ok));
                        // With nothing selected, only a toast is shown. Otherwise the group's
                        // launch intent gets JUMP_FROM_SMART_DISH=false before the selected-dish
                        // activity opens.
                        if (selectedDishes == null || selectedDishes.isEmpty()) {
                            showToast(getString(R.string.select_have_not_dish_info));
                        } else if (parentGroup != null) {
                            parentGroup.getLaunchIntent().putExtra("JUMP_FROM_SMART_DISH", false);
                            parentGroup.openActivity("selected_dish_activity", true);
                        }
                        break;
                    case R.id.btn_add_dish_ensure:
                        showMessage(OrderHotDishesActivity.this,
                                getString(R.string.btn_smart_add_dish_ok));

                        if (parentGroup != null) {
                            parentGroup.popActivity();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 创建网络异常的View
     */
    private void createNetworkErrorView() {
        // Built lazily on first need and reused afterwards. It has its own title, refresh button
        // and radio group wired to this activity.
        networkErrorView = LayoutInflater.from(this).inflate(
                R.layout.network_is_disabled_dish, null);

        LinearLayout titleLayout = (LinearLayout) networkErrorView
                .findViewById(R.id.title_with_back_title_btn_left);
        titleLayout.setVisibility(View.VISIBLE);
        titleLayout.setOnClickListener(this);

        Button refreshButton = (Button) networkErrorView
                .findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(this);

        // This reassigns hotDishRadio to the error view's button, so the radio listener re-checks
        // whichever view was initialised last.
        initRadioGroup(networkErrorView);
    }

    /**
     * 显示网络不可用的界面
     */
    private void showNetworkErrorView() {
        if (networkErrorView == null) {
            createNetworkErrorView();
        }
        setContentView(networkErrorView);
    }

    /**
     * A null view is ignored. The hot button is checked before the listener is attached, so the
     * initial check does not trigger a pop.
     */
    private void initRadioGroup(View view) {

        if (view != null) {
            RadioGroup viewRadioGroup = (RadioGroup) view
                    .findViewById(R.id.radio_group);
            hotDishRadio = (RadioButton) view
                    .findViewById(R.id.rbtn_hot_dish);
            hotDishRadio.setChecked(true);
            viewRadioGroup.setOnCheckedChangeListener(radioCheckedListener);
        }
    }

    /**
     * 刷新或更新已选择菜品及信息
     */
    private void refreshSelectedDishes() {

        // Merges the selection into the group's dish model, then redraws the bar. Nothing happens
        // when either the list or the group is missing.
        if (selectedDishes != null && parentGroup != null) {
            DishOrderUtils.mergeDishSelection(parentGroup.getDishJsonModel(),
                    selectedDishes);
            updateSelectInfo();
        }
    }

    /**
     * 加载菜品列表数据
     */
    private void loadDishes() {

        // isLoading blocks overlapping requests. Both the success and error callbacks clear it.
        if (!isLoading) {
            startCallback(loadingDialog);
            isLoading = true;

            // The hot-dish request runs in onAsyncRun, and its ApiResponse is routed to onSuccess
            // or onError.
            new AsyncTaskRunner(true).execute(this, true, true, new PushResultListener() {

                @Override
                public ItemData onAsyncRun() {
                    return fetchDishes();

                }

                @Override
                public void onError(ItemData result) {
                    onErrorResult((ApiResponse) result);
                }

                @Override
                public void onSuccess(ItemData result) {
                    onSuccessResult((ApiResponse) result);
                }


                public void onSuccessResult(ApiResponse result) {

                    // On success the dialog is closed before the list is rebuilt and the loading
                    // flag is cleared.
                    stopCallback(loadingDialog);
                    showDishResult(result);
                    isLoading = false;

                }

                public ApiResponse fetchDishes() {
                    return DishService.getInstance().getHotDishes(shopId);
                }


                // On failure the status is handled first, then the flag is cleared and the dialog
                // closed.
                public void onErrorResult(ApiResponse result) {
                    handleLoadResult(result);
                    isLoading = false;
                    stopCallback(loadingDialog);
                }

            });

        }
    }

    /**
     * 显示数据加载结果
     */
    private void showDishResult(ApiResponse result) {
        // A null result leaves hasLoaded false, so the next onResume tries again.
        if (result == null) {
            return;
        }

        // The response data is expected to be a list of HotDishViewModel.
        List<HotDishViewModel> hotDishes = (List<HotDishViewModel>) result.data;
        if (parentGroup == null) {
            showNetworkErrorView();
        } else {
            setContentView(contentView);
            // hasLoaded is set even when the response is empty. With an empty list, onResume
            // therefore does not reload it.
            hasLoaded = true;
            if (shopDishes != null) {

                shopDishes.clear();
                if (hotDishes != null && !hotDishes.isEmpty()) {
                    // 热销菜品
                    shopDishes.addAll(DishUtil.getHotDishes(parentGroup.getDishJsonDishList(), hotDishes));
                }

                if (dishAdapter != null) {
                    dishAdapter.notifyDataSetChanged();
                }

                if (shopDishes.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * 处理错误信息
     *
     * @param result 结果
     */
    private void handleLoadResult(ApiResponse result) {
        if (result == null) {
            return;
        }

        // Status "100" shows the network error view with its refresh button. Any other status goes
        // to showResultError.
        if ("100".equals(result.status)) {
            // 请求失败，网络不可用
            showNetworkErrorView();
        } else {
            showResultError(result);
        }
    }

    private void updateSelectInfo() {

        // 已选菜品条数
        int selectNum = 0;

        // The total is computed from the selected list and the group's cooking list, passing null
        // for the list when no dish JSON is present.
        double totalPrice = DishUtil.calcTotalPrice(
                selectedDishes, (parentGroup != null && parentGroup.getDishJson() != null) ? parentGroup
                        .getDishJson().getCookingList() : null,
                parentGroup.getDishJson());

        // Prints at most two decimals and drops trailing zeros. For example, 12.0 becomes "12",
        // 12.5 becomes "12.5" and 0.456 becomes "0.46".
        DecimalFormat format = new DecimalFormat("#0.##");
        String formattedPrice = format.format(totalPrice);

        if (null != selectedDishes) {
            selectNum = selectedDishes.size();
        }
        // selectNum counts list entries, not the sum of each dish's DishNum.
        if (selectNum > 0) {
            // 显示
            propertyInfoText.setVisibility(View.VISIBLE);
            propertyInfoText.setText(getString(
                    R.string.order_dish_select_length, selectNum));
            totalPriceText.setVisibility(View.VISIBLE);
            totalPriceText.setText("¥" + formattedPrice);

            // The bar slides in only when it was hidden. The static flag is shared with
            // OrderDishesActivity, so the slide plays once across both pages until the bar is
            // hidden again.
            if (selectInfoLayout.getVisibility() == View.GONE
                    || selectInfoLayout.getVisibility() == View.INVISIBLE) {
                selectInfoLayout.setVisibility(View.VISIBLE);

                if (!OrderDishesActivity.isOrderBarAnimated) {

                    Animation animDish = AnimationUtils.loadAnimation(this,
                            R.anim.push_buttom_in);
                    selectInfoLayout.startAnimation(animDish);
                    OrderDishesActivity.isOrderBarAnimated = true;
                }
            }
        } else {
            // 隐藏
            propertyInfoText.setVisibility(View.GONE);
            totalPriceText.setVisibility(View.GONE);

            selectInfoLayout.setVisibility(View.GONE);

            // Resetting the shared flag lets the next appearance of the bar animate.
            OrderDishesActivity.isOrderBarAnimated = false;
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Selections are saved per shop id on every pause, except while the group is in order edit
        // mode.
        if (parentGroup != null) {
            if (!parentGroup.isOrderEditModeActive()) {
                DishUtil.saveSelectedDishes(shopId,
                        selectedDishes);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The selection is re-merged on every resume, so the bar shows the group's current state
        // after returning from another page.
        refreshSelectedDishes();
        // The first load happens here, and only while nothing has been shown yet and no load has
        // completed.
        if (shopDishes == null || shopDishes.isEmpty()) {
            // 首次进入页面加载数据
            if (!hasLoaded) {
                loadDishes();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 响应返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes this activity directly and returns true, so the default back handling
            // is skipped.
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is stopped before teardown so it does not outlive the activity.
        stopCallback(loadingDialog);

        super.onDestroy();
    }
}
