/*
 * Searches a shop's dishes by typed text inside a DishListActivityGroup parent and lets the user
 * pick results into the group's dish list. onCreate builds the screen only when the parent group
 * and its dish JSON model exist; it then takes the shop id from the intent and the group's dishes
 * as allDishes. The title bar switches between input mode, with a cancel button, and result mode,
 * with a back arrow. A submitted query runs DishService through a background runner and refills
 * dishList, which was given to the adapter. Three state views (normal, network error, no data) are
 * registered in stateViews by code and shown one at a time by showStateView.
 */
package com.rallefen.pmh.ui.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.CookingTypeModel;
import com.rallefen.pmh.model.viewmodel.DishJsonViewModel;
import com.rallefen.pmh.model.viewmodel.DishViewModel;
import com.rallefen.pmh.ui.activity.ActivityBase;
import com.rallefen.pmh.ui.activity.shop.DishListActivityGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AsyncTaskRunner;
import unnamed.DishOrderUtils;
import unnamed.DishService;
import unnamed.ImeUtil;
import unnamed.ItemData;
import unnamed.LoadingDialog;
import unnamed.OrderDishAdapter;
import unnamed.PushResultListener;
import unnamed.ApiResponse;
import unnamed.StringUtils;
import unnamed.TitleBarHelper;

/** 
 * 按键搜索
 */
public class SearchDishActivity extends ActivityBase implements View.OnClickListener {

    /** 添加加载菜品对话框 */
    private LoadingDialog loadingDialog;

    /**
     * Each code doubles as the index into stateViews and as the tag stored on that state view.
     */
    private static final int SHOW_RESULT_STATE_NORMAL = 0;
    private static final int SHOW_RESULT_STATE_RV_NETWORK_ERROR = 1;
    private static final int SHOW_RESULT_STATE_RV_NO_DATA = 2;

    /** 正在搜索 */
    private boolean searching;
    /**
     * Set while a search request is in flight; searchDishes returns at once while it is true.
     */
    private boolean requesting;
    /** 是否进行了搜索操作 */
    private boolean hasSearched;

    /** 搜索布局 */
    private LinearLayout searchTitleLayout;
    /** 搜索框 */
    private EditText searchInput;
    /** 删除输入内容按钮 */
    private View clearButton;
    /** 取消按钮 */
    private Button cancelButton;

    /** 标题栏返回布局 */
    private LinearLayout titleLeftLayout;
    /** 标题栏标题布局 */
    private TextView titleLeftView;
    /**
     * Spacer shown on the left in input mode, in place of the back arrow.
     */
    private TextView paddingLeftView;
    
    /** 显示搜索菜品结果列表 */
    private ListView resultListView;

    /** 搜索到的菜品 */
    private List<DishViewModel> dishList;
    /** 点菜所有的菜品 */
    private List<DishViewModel> allDishes;

    /**
     * Filled by addAll from the group's JSON model in loadGroupData and handed to the adapter.
     */
    private List<CookingTypeModel> cookingTypes;

    /** 各状态显示的View（正常、网络异常、无数据） */
    private final View[] stateViews = new View[3];

    /** 添加选择菜品事件 */
    private final OrderDishAdapter.OnDishSelectListener dishSelectListener = new OrderDishAdapter.OnDishSelectListener() {

        @Override
        public void onSelectChanged(boolean isSelected, final DishViewModel dish) {
            // Selecting hands the dish to the group, which calls back with the chosen dish. The
            // group then validates it against allDishes, and the dish is added to allDishes unless
            // it is temporary. Only package dishes trigger a full adapter refresh.
            if (isSelected) {
                if (activityGroup != null) {
                    activityGroup.handleDishClick(dish, false, new DishListActivityGroup.DishChosenListener() {
                        @Override
                        public void onDishChosen(DishViewModel chosenDish) {
                            activityGroup.validateDishSelection(chosenDish, allDishes);
                            
                            if (!chosenDish.isTemporary()) {
                                DishOrderUtils.addDishToList(allDishes, chosenDish);
                                if (chosenDish.isPackage()) {
                                    dishAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                }
            } else {
                // Unselecting lets the group update allDishes for this dish; package dishes again
                // refresh the whole list.
                if (activityGroup != null) {
                    activityGroup.onDishSelected(allDishes, dish);
                }
                if (dish.isPackage()) {
                    dishAdapter.notifyDataSetChanged();
                }
            }

        }
    };

    private OrderDishAdapter dishAdapter;
    private DishListActivityGroup activityGroup;

    /**
     * Shop id from the jump_shop_id extra, passed with every search.
     */
    private String shopId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_dish_by_material);

        ImeUtil.toggleSoftInput(this);

        // Without a parent group or its dish JSON model, nothing below runs, so the layout gets no
        // adapter, listeners or title.
        if (loadGroupData()) {
            initIntentData();

            setupViews();
            
            TitleBarHelper.setTitle(this, getString(R.string.search_dish_activity_name));

            // After a 300 ms delay the search box takes focus on the UI thread. The task cancels
            // its own Timer, so the timer thread ends after this single run.
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            searchInput.requestFocus();
                        }
                    });
                }
            };

            timer.schedule(task, 300);
        }
    }
    
    private void initIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            shopId = intent.getStringExtra("jump_shop_id");
            // allDishes holds the list that getDishes returns, and selection changes in
            // dishSelectListener go to that list.
            allDishes = activityGroup.getDishes();
        }
    }

    /**
     * Must run before initIntentData and setupViews, since both use activityGroup, and the adapter
     * needs the dishList and cookingTypes lists created here.
     */
    private boolean loadGroupData() {
        activityGroup = (DishListActivityGroup) getParent();
        dishList = new ArrayList<DishViewModel>();
        cookingTypes = new ArrayList<CookingTypeModel>();

        if (activityGroup != null) {
            DishJsonViewModel jsonModel = activityGroup.getDishJsonModel();
            if (jsonModel != null) {
                cookingTypes.addAll(jsonModel.getCookingList());

                return true;
            }
        }
        return false;
    }
    
    /**
     * 为页面布局控件
     */
    private void setupViews() {
        // Each setup registers one state view. showStateView reads the tag of every slot, so all
        // three must be registered before it is called.
        setupNormalView();
        setupNetworkView();
        setupNoDataView();
    }
    
    /**
     * 设置显示没有数据
     */
    private void setupNoDataView() {
        View noDataView = findViewById(R.id.rv_no_data_content_view);
        setStateView(noDataView, SHOW_RESULT_STATE_RV_NO_DATA);
    }

    /**
     * 设置显示网络异常
     */
    private void setupNetworkView() {
        View rvNetworkContecnt = findViewById(R.id.rv_network_content_view);
        setStateView(rvNetworkContecnt, SHOW_RESULT_STATE_RV_NETWORK_ERROR);

        Button refreshBtn = (Button) findViewById(R.id.btn_refresh);
        refreshBtn.setOnClickListener(this);
    }
    
    /**
     * 设置显示正常页面
     */
    private void setupNormalView() {
        View rvNormalContecnt = findViewById(R.id.rv_normal_content_view);
        setStateView(rvNormalContecnt, SHOW_RESULT_STATE_NORMAL);
        rvNormalContecnt.setTag(SHOW_RESULT_STATE_NORMAL);

        // 初始化进度条对象
        loadingDialog = new LoadingDialog(this, true);
        loadingDialog.setCancelable(true);

        searchTitleLayout = (LinearLayout) findViewById(R.id.ll_search_title);
        searchInput = (EditText) findViewById(R.id.edt_search_dish);

        titleLeftView = (TextView) findViewById(R.id.tv_title_with_back_left);
        titleLeftLayout = (LinearLayout) findViewById(R.id.ll_title_width_balc_left);
        titleLeftLayout.setOnClickListener(this);
        paddingLeftView = (TextView) findViewById(R.id.tv_padding_left);
        
        cancelButton = (Button) findViewById(R.id.btn_cancel);

        clearButton = findViewById(R.id.ll_del);

        // 显示根据按键搜索的菜品列表
        resultListView = (ListView) findViewById(R.id.lv_search_result);
 
        dishAdapter = new OrderDishAdapter(this, resultListView, dishList, cookingTypes,
                activityGroup);
        resultListView.setAdapter(dishAdapter);

        // 默认显示标题栏取消按钮
        setSearchMode(false);

        // 设置事件监听
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A Done action, an unspecified action or an Enter key event starts the search.
                // Returning false leaves the event to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    onSearch(v);
                } else if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    onSearch(v);
                }
                return false;
            }
        });

        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the box are ignored while a search runs. Otherwise the screen returns to
                // input mode with the result list hidden and the normal view shown.
                if (searching) {
                    return;
                }
                setSearchMode(false);
                
                searchInput.setCursorVisible(true);
                resultListView.setVisibility(View.GONE);
                showStateView(SHOW_RESULT_STATE_NORMAL);
            }
        });

        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
           
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Focus changes are ignored while a search runs. Gaining focus at any other time
                // resets the screen to input mode, the same as a tap.
                if (searching) {
                    return;
                }

                if (hasFocus) {
                    setSearchMode(false);
                    searchInput.setCursorVisible(true);
                    resultListView.setVisibility(View.GONE);
                    showStateView(SHOW_RESULT_STATE_NORMAL);
                }
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button is visible only while the box holds text.
                if (editable != null && !StringUtils.isEmpty(editable.toString())) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        dishAdapter.setSelectListener(dishSelectListener);
    }

    private void onSearch(TextView v) {
        String inputText = v.getText().toString().trim();
        // 输入字符为空，直接返回
        if (StringUtils.isEmpty(inputText)) {
            return;
        }
        
        // Focus moves to the title layout so the search box can give it up. searching is set
        // before clearFocus, so the focus listener makes no changes while the search runs.
        searchTitleLayout.setFocusable(true);
        searchTitleLayout.requestFocus();
        searchTitleLayout.setFocusableInTouchMode(true);
        
        searching = true;
        // hasSearched never goes back to false, so from here on Cancel returns to the results
        // instead of leaving the page.
        hasSearched = true;
        
        // 隐藏软键盘
        ImeUtil.setSoftInputHidden(this);
        ImeUtil.hideSoftInput(SearchDishActivity.this, searchInput);

        searchInput.clearFocus();
        searchInput.setCursorVisible(false);

        // 切换标题栏为搜索结果状态
        setSearchMode(true);

        // 进行相关搜索，并将结果显示在下面的控件中
        if (!StringUtils.isEmpty(inputText)) {
            searchDishes(shopId, inputText);
        }
    }

    /**
     * Result mode shows the back arrow and title and hides the spacer and cancel button; input
     * mode is the reverse.
     */
    private void setSearchMode(boolean isSearch) {
        if (isSearch) {          
            paddingLeftView.setVisibility(View.GONE);
            titleLeftLayout.setVisibility(View.VISIBLE);
            titleLeftView.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
        } else {
            titleLeftLayout.setVisibility(View.GONE);            
            titleLeftView.setVisibility(View.GONE);
            paddingLeftView.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * 根据键入字符，搜索相关菜品
     * 
     * @param shopId
     * @param inputText
     */
    private void searchDishes(final String shopId, final String inputText) {
        // A second query while one is running is dropped, not queued.
        if (requesting) {
            return;
        }
        requesting = true;
        
        loadingDialog.show();
        
        // 启动线程进行菜品搜索操作
        new AsyncTaskRunner().execute(this, true, false, new PushResultListener() {

            @Override
            public ItemData onAsyncRun() {
                return requestSearch();
            }

            @Override
            public void onSuccess(ItemData result) {
                onSearchSuccess((ApiResponse) result);
            }

            @Override
            public void onError(ItemData result) {
                onSearchError((ApiResponse) result);
            }

            
            /** 请求接口搜索菜品列表 */
            protected ApiResponse requestSearch() {    
                // The group's JSON dish list and its current dishes are passed along with the text
                // and the shop id.
                ApiResponse result = DishService.getInstance().searchDishes(activityGroup.getDishJsonDishList(), activityGroup.getDishes(), inputText, shopId);
                return result;
            }
            
            /** 搜索接口调用成功 */
            protected void onSearchSuccess(ApiResponse result) {
                loadingDialog.dismiss();
                
                // Both flags are cleared in the success and error paths, so the input listeners
                // and the next search work again.
                searching = false;
                requesting = false;

                List<DishViewModel> resultList = (List<DishViewModel>) result.data;

                // A null list leaves the previous results and state view untouched, and the
                // adapter is not reset.
                if (resultList != null) {
                    // For example, three results clear dishList, add all three, make the list
                    // visible and show the normal view. Zero results clear dishList and show the
                    // no-data view. Either way resetData(true) follows.
                    dishList.clear();
                    // 如果没有返回任何搜索结果
                    if (resultList.size() == 0) {
                        // 显示没有搜索结果的提示
                        showStateView(SHOW_RESULT_STATE_RV_NO_DATA);
                    } else {
                        // 保存搜索结果
                        dishList.addAll(resultList);

                        resultListView.setVisibility(View.VISIBLE);
                        // 显示搜索结果容器控件
                        showStateView(SHOW_RESULT_STATE_NORMAL);
                    }

                    // 通知数据已经修改，提醒适配器进行调整
                    dishAdapter.resetData(true);
                }
            }

            /** 搜索菜品接口调用失败 */
            protected void onSearchError(ApiResponse result) {
                loadingDialog.dismiss();

                searching = false;
                requesting = false;

                // 显示用户网络请求错误
                if ("100".equals(result.status)) {
                    // Status "100" shows the network error view with its refresh button. Any other
                    // failure goes to showResultError and leaves the current view showing.
                    showStateView(SHOW_RESULT_STATE_RV_NETWORK_ERROR);
                } else {
                    // 显示错误信息
                    showResultError(result);
                }
            }
        });

    }
    
    /**
     * 设置数据显示视图
     */
    private void setStateView(View v, int code) {
        // Null views and codes at or past the array length are ignored, and the slot stays empty.
        if (v == null || code >= stateViews.length) {
            return;
        }
        
        v.setTag(code);
        stateViews[code] = v;
    }
    
    /**
     * 隐藏显示View
     * @param code
     */
    private void showStateView(int code) {
        if (stateViews == null || stateViews.length < 3) {
            return;
        }
        
        for (View view : stateViews) {
            // Each view's tag is its code, unboxed from Integer here. The matching view becomes
            // visible and the other two are hidden; showing code 2, for example, hides the normal
            // and network views.
            if (code == (Integer) view.getTag()) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean success = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && activityGroup != null) {
            // With a parent group, Back pops this page from the group and consumes the event, so
            // super never sees it.
            activityGroup.popActivity();
            success = true;
        } else {
            success = super.onKeyDown(keyCode, event);
        }

        return success;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_title_width_balc_left:
            // The back arrow pops this page from the group without hiding the keyboard.
            activityGroup.popActivity();
            break;
        case R.id.btn_cancel:
            // 已经查询过了，则返回到搜索结果
            if (hasSearched) {
                // After a search, Cancel returns to result mode instead of leaving. The no-data
                // view is shown again only when dishList is empty; otherwise the state views keep
                // what input mode set.
                searchTitleLayout.setFocusable(true);
                searchTitleLayout.requestFocus();
                searchTitleLayout.setFocusableInTouchMode(true);

                // 设置title显示
                setSearchMode(true);
                
                resultListView.setVisibility(View.VISIBLE);
                
                // 隐藏软键盘
                ImeUtil.setSoftInputHidden(this);
                ImeUtil.hideSoftInput(SearchDishActivity.this, searchInput);
                
                // 如果搜索结果为空，则显示没有搜索结果
                if (dishList.size() == 0) {
                    showStateView(SHOW_RESULT_STATE_RV_NO_DATA);
                }
            } else {
                // 隐藏软键盘
                ImeUtil.setSoftInputHidden(this);
                ImeUtil.hideSoftInput(SearchDishActivity.this, searchInput);

                // Before any search, Cancel hides the keyboard and leaves the page through the
                // group.
                activityGroup.popActivity();
            }

            break;
        case R.id.btn_refresh:
            // Refresh calls searchDishes directly with the current trimmed text. It does not go
            // through onSearch, so searching stays false and the title bar mode is unchanged.
            String inputText = searchInput.getText().toString().trim();

            searchDishes(shopId, inputText);
            break;
        case R.id.ll_del:
            //将输入框内容清空
            searchInput.setText("");
            break;
        default:
            break;
        }
    } 
}
