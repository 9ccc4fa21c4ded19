/*
 * Drives a dish-ordering page that lives inside a DishListActivityGroup parent and shares its
 * selected-dish list with that group. It shows a dish-type list beside a dish list and keeps the
 * two in step while scrolling. Dish data comes either from the group's cached model or from an
 * async fetch whose result reaches the UI as handler message 3, or message 4 on failure. Each
 * selection change goes through refreshSelectedDishes, which merges the selection into the dish
 * data and redraws the order bar with count and total. An accelerometer shake and a menu entry
 * both send message 52, which opens the people-eat page. onCreate must run initFields, then
 * initIntentData, then initViews, because each step uses objects the step before it created.
 */
package com.rallefen.pmh.ui.activity.shop;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.datamodel.SelectPromotionList;
import com.rallefen.pmh.model.viewmodel.CookingTypeModel;
import com.rallefen.pmh.model.viewmodel.DishJsonViewModel;
import com.rallefen.pmh.model.viewmodel.DishTypeViewModel;
import com.rallefen.pmh.model.viewmodel.DishViewModel;
import com.rallefen.pmh.ui.activity.ActivityBase;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import unnamed.PushResultListener;
import unnamed.ApiResponse;
import unnamed.AsyncTaskRunner;
import unnamed.DensityUtil;
import unnamed.DishOrderUtils;
import unnamed.DishTypeAdapter;
import unnamed.DishUtil;
import unnamed.ItemData;
import unnamed.KeyedCache;
import unnamed.LoadingDialog;
import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.OrderDishAdapter;
import unnamed.OrderService;
import unnamed.StringUtils;
import unnamed.TitleBarHelper;

@SuppressLint("HandlerLeak")
public class OrderDishesActivity
    extends ActivityBase
    //第一步,实现onSensorChangedListener
    implements SensorEventListener, View.OnClickListener
{
    
    /**
     * Static, so the value is shared by every instance of this class; onDestroy resets this field
     * and the two below it to null.
     */
    public static String pendingDishId;
    
    public static String pendingDishName;
    
    public static String pendingDishRemark;
    
    /**
     * The parent group, read in initFields. Almost every group call below is guarded against null
     * because initFields only calls finish() and keeps running when there is no parent.
     */
    private DishListActivityGroup activityGroup;
    
    /**
     * True while a dish chooser started through handleDishClick is open; onSensorChanged ignores
     * shakes until the chooser reports back.
     */
    private boolean isWaitingForResult;
    
    private String shopId;
    
    private String shopName;
    
    private View rootView;
    
    private ListView dishListView;
    
    private ListView dishTypeListView;
    
    /**
     * Dish-list index where each dish type starts, one entry per type in type-list order; a type
     * click scrolls to its entry, and onScroll maps a list position back to a type.
     */
    private List<Integer> dishTypeOffsets;
    
    private View orderBarView;
    
    private TextView totalPriceView;
    
    private TextView selectedCountView;
    
    /**
     * Normally the group's own list object from getDishes, so changes made here and by the group
     * affect the same list; onBroadcastReceived clears and refills it in place to keep that link.
     */
    private List<DishViewModel> selectedDishes;
    
    private List<DishViewModel> dishes;
    
    private List<DishTypeViewModel> dishTypes;
    
    private List<CookingTypeModel> cookingTypes;
    
    private LoadingDialog loadingDialog;
    
    /**
     * Type-list row currently highlighted; onScroll compares it against the computed row so the
     * adapter is only updated when the row changes.
     */
    private int currentTypeIndex;
    
    /**
     * Last first-visible dish-list position seen, either from onScroll or set directly by a type
     * click; refreshDishList falls back to it when no idle scroll offset has been recorded.
     */
    private int listScrollPosition;
    
    private OrderDishAdapter dishAdapter;
    
    private DishTypeAdapter dishTypeAdapter;
    
    private View activityInfoLayout;
    
    private TextView activityInfoView;
    
    private View networkErrorView;
    
    /**
     * Static, so the slide-in animation of the order bar plays only once across instances until
     * the selection count drops back to zero.
     */
    public static boolean isOrderBarAnimated;
    
    private PopupWindow popMenu;
    
    /**
     * Starts as an empty model, so createPopMenu and mergeDishSelection have a non-null object
     * before the first load finishes.
     */
    private DishJsonViewModel dishJson = new DishJsonViewModel();
    
    /**
     * -1 means not measured yet; onScroll fills it once with the number of type rows that fit on
     * screen and reuses it after that.
     */
    private int lastVisibleOffset = -1;
    
    private Vibrator vibrator; //声明一个振动器对象  
    
    private SensorManager sensorManager;
    
    //记录与拖拽相关的坐标信息
    private int firstVisibleItem;
    
    /**
     * Together with firstVisibleItem, these hold the dish list's first visible row and its pixel
     * top, captured when scrolling stops, so refreshDishList can restore the exact scroll
     * position.
     */
    private int firstItemTop;
    
    private String consumptionPointDesc; //关于消费点的描述信息
    
    //允许重新加载菜品列表
    private final boolean isRefreshable = true;
    
    //是否同步滚动
    private boolean suppressScrollSync;
    
    /**
     * Runs UI work posted by the async loader, the type-click and broadcast paths, the menu and
     * the shake listener. Codes: 3 load succeeded, 4 load failed, 5 hide the activity tip, 106 pop
     * this page from the group, 52 open the people-eat page.
     */
    private Handler messageHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // 获取菜品列表失败
                case 4:
                    // The error view replaces rootView as content; its refresh button leads back
                    // to loadDishJson through onClick.
                    showNetworkError();
                    refreshOrderBar();
                    break;
                
                // 获取菜品列表成功
                case 3:
                    // applyDishJson has already filled the shared lists in onSuccess; here only
                    // the model is bound and the views are redrawn. If response.data is null,
                    // dishJson becomes null too.
                    ApiResponse response = (ApiResponse)msg.obj;
                    dishJson = (DishJsonViewModel)response.data; //绑定数据
                    refreshSelectedDishes();
                    // Recounts per-type totals from the whole selection, not incrementally, so
                    // counts stay correct after a reload.
                    dishTypeAdapter.refreshCounts(selectedDishes);
                    if (null != dishAdapter)
                    {
                        dishAdapter.notifyDataSetChanged();
                    }
                    // Needed because an earlier failure may have left the network error view as
                    // the content view.
                    showRootView();
                    refreshOrderBar();
                    break;
                
                
                //移除活动提醒信息
                case 5:
                    hideActivityInfo();
                    break;
                
                // 默认情况下移除当前的Activity
                case 106:
                    if (activityGroup != null)
                    {
                        activityGroup.popActivity();
                    }
                    break;
                
                // 摇一摇
                case 52:
                    // Closes the menu and any enlarged dish image first so neither stays on top of
                    // the page being opened.
                    dismissPopMenu();
                    if (null != dishAdapter)
                    {
                        dishAdapter.dismissImagePopup();
                    }
                    if (activityGroup != null)
                    {
                        // The next page reads the shop id from the group's launch intent, so it is
                        // written before openActivity.
                        activityGroup.getLaunchIntent().putExtra("jump_shop_id", shopId); //传递商户ID
                        activityGroup.openActivity("people_eat_activity", true);
                    }
                    break;
                
                default:
                    break;
            }
            
        }
        
    };
    
    //显示根View
    private void showRootView()
    {
        // Content can switch between rootView and networkErrorView, so this always re-sets
        // rootView before showing the tip.
        setContentView(rootView);
        showActivityInfo(); //显示消费点描述信息
    }
    
    // 显示及隐藏活动提示信息
    private void showActivityInfo()
    {
        // An empty or missing description hides the tip; otherwise the tip is shown and any touch
        // on the dish list or title bar hides it again.
        if (StringUtils.isEmpty(consumptionPointDesc))
        {
            hideActivityInfo();
        }
        else
        {
            activityInfoLayout.setVisibility(View.VISIBLE);
            activityInfoView.setText(consumptionPointDesc);
            // These lookups go through the activity's content view, which is rootView again after
            // the setContentView call in showRootView.
            findViewById(R.id.lv_dish_view).setOnTouchListener(touchListener);
            findViewById(R.id.title_view).setOnTouchListener(touchListener);
        }
    }
    
    // 触摸时关闭活动提示框
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            hideActivityInfo();
            // Returning false lets the touch go on to the list or title bar, so hiding the tip
            // doesn't swallow scrolling or taps.
            return false;
        }
    };
    
    private void hideActivityInfo()
    {
        // Null check covers calls that come before initViews has found the layout, such as a
        // scroll or selection very early on.
        if (activityInfoLayout != null && activityInfoLayout.getVisibility() != View.GONE)
        {
            activityInfoLayout.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        
        super.onCreate(savedInstanceState);
        
        // The view is inflated and kept in a field, not set by layout id, so it can be swapped out
        // for the error view and put back later.
        rootView = LayoutInflater.from(this).inflate(R.layout.ordering_dish, null);
        setContentView(rootView);
        
        initFields(); //初始化数据字段
        initIntentData();
        initViews();
        
        // Computes the order bar from whatever the group already holds; dishJson is still the
        // empty default at this point.
        refreshSelectedDishes();
        
    }
    
    //初始化意图传递的参数
    private void initIntentData()
    {
        Intent intent = getIntent();
        if (intent != null)
        {
            // An empty or missing shop id still builds the selection and type adapter below, then
            // finishes the page at the end of this method.
            shopId = intent.getStringExtra("jump_shop_id");
            // 标题设置
            TitleBarHelper.setTitle(this, getResources().getString(R.string.book_dish_name));
            if (activityGroup != null)
            {
                // Reuses the group's list so selections persist while pages inside the group are
                // switched.
                selectedDishes = activityGroup.getDishes();
            }
            else
            {
                selectedDishes = new ArrayList<DishViewModel>();
            }
            
            // Needs dishTypes from initFields and is handed to the type list in initViews, which
            // is why the three init calls run in this order.
            dishTypeAdapter = new DishTypeAdapter(this, dishTypes, selectedDishes);
            
            if (StringUtils.isEmpty(shopId))
            {
                finish();
            }
        }
        else
        {
            finish();
        }
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
    }
    
    /** 初始化字段 */
    private void initFields()
    {
        // 先执行
        activityGroup = (DishListActivityGroup)getParent();
        // finish() does not return from this method; the remaining fields are still created, so
        // later lifecycle code finds non-null lists.
        if (activityGroup == null)
        {
            finish();
        }
        dishTypes = new ArrayList<DishTypeViewModel>();
        cookingTypes = new ArrayList<CookingTypeModel>();
        dishes = new ArrayList<DishViewModel>();
        dishTypeOffsets = new ArrayList<Integer>();
        loadingDialog = new LoadingDialog(this, true);
        // With the retry button on, the dialog can be used to trigger a reload after a failed
        // fetch.
        loadingDialog.setShowRetry(true); //标识显示重试按钮
        vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
        sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        
        isWaitingForResult = false;
        
        shopName = getIntent().getStringExtra("jump_shop_name");//商户名
        
    }
    
    /** 结束加载提示 */
    private void refreshOrderBar()
    {
        // Only stops the loading dialog through stopCallback; no order bar view is touched here.
        stopCallback(loadingDialog);
    }
    
    /** 初始化界面 */
    private void initViews()
    {
        LinearLayout view = (LinearLayout)rootView.findViewById(R.id.title_with_back_title_btn_left);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(this);
        
        selectedCountView = (TextView)rootView.findViewById(R.id.tv_select_dish_property_info);
        totalPriceView = (TextView)rootView.findViewById(R.id.tv_select_dish_total_price);
        rootView.findViewById(R.id.ll_select_dish_info).setOnClickListener(this);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The count label is capped at 40 percent of the screen width minus 75dp. Example: 1080 px
        // screen at density 3 gives 1080 - 225 = 855, so the cap is 342 px.
        double parentWidth = screenWidth - DensityUtil.dip2px(this, 75F);
        int selectWidth = (int)(parentWidth * 0.4);
        
        selectedCountView.setMaxWidth(selectWidth);
        
        orderBarView = rootView.findViewById(R.id.ll_select_dish_info);
        dishTypeListView = (ListView)rootView.findViewById(R.id.lv_dish_type);
        dishTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> av, View v, int position, long id)
            {
                
                // Turns off type syncing so the scroll caused by setSelection below doesn't move
                // the highlight to a different type.
                suppressScrollSync = true;
                currentTypeIndex = position;
                dishTypeAdapter.setSelectedPosition(position);
                // Offsets must already exist for this row; before the first applyDishJson the list
                // is empty and there are no type rows to click.
                int action = dishTypeOffsets.get(position);
                listScrollPosition = action;
                dishListView.setSelection(action);
                // Hides the tip half a second after the jump, through handler code 5.
                messageHandler.sendEmptyMessageDelayed(5, 500L);
            }
        });
        
        dishTypeListView.setAdapter(dishTypeAdapter);
        
        orderBarView.setVisibility(View.VISIBLE);
        
        activityInfoLayout = rootView.findViewById(R.id.ll_activity_view);
        activityInfoView = (TextView)rootView.findViewById(R.id.tv_activity_info);
        
        dishListView = (ListView)rootView.findViewById(R.id.listview_ordering_dish);
        View footView = View.inflate(this, R.layout.dish_list_foot_view, null);
        // Footer is added before setAdapter in initDishAdapter, which older ListView versions
        // require.
        dishListView.addFooterView(footView);
        dishListView.setOnScrollListener(scrollListener);
        
        initDishAdapter();
        
        // 导航条设置
        bindTitleBar(rootView);
        
    }
    
    // 创建网络错误提示视图
    private void createNetworkErrorView()
    {
        // Inflated only once; later failures reuse the same view with its back and refresh
        // listeners already set.
        networkErrorView = LayoutInflater.from(this).inflate(R.layout.network_is_disabled_dish, null);
        LinearLayout view = (LinearLayout)networkErrorView.findViewById(R.id.title_with_back_title_btn_left);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(this);
        Button btn = (Button)networkErrorView.findViewById(R.id.btn_refresh);
        btn.setOnClickListener(this);
        bindTitleBar(networkErrorView);//添加没有网络时的导航条绑定
    }
    
    private void showNetworkError()
    {
        if (networkErrorView == null)
        {
            createNetworkErrorView();
        }
        setContentView(networkErrorView);
    }
    
    private void bindTitleBar(View view)
    {
        if (view != null)
        {
            TextView modelView = (TextView)view.findViewById(R.id.title_with_back_title_btn_mid);
            LinearLayout tt = (LinearLayout)view.findViewById(R.id.title_with_back_title_btn_left);
            
            modelView.setVisibility(View.VISIBLE);
            tt.setVisibility(View.VISIBLE);
            modelView.setText(shopName);
            // This listener replaces the click listener set earlier on the same view in initViews
            // and createNetworkErrorView, so the back button closes the page without the toast
            // that onClick shows.
            tt.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v)
                {
                    finish();
                }
            });
        }
    }
    
    private void initDishAdapter()
    {
        // The adapter gets the same list objects that applyDishJson later clears and refills, so
        // it sees new data after notifyDataSetChanged without being rebuilt.
        dishAdapter =
            new OrderDishAdapter(this, dishListView, dishes, dishTypes, cookingTypes, activityGroup);
        dishAdapter.setShowBackground(true);
        dishAdapter.setSelectListener(new OrderDishAdapter.OnDishSelectListener() {
            
            @Override
            public void onSelectChanged(boolean isSelect, final DishViewModel dish)
            {
                hideActivityInfo(); //隐藏活动信息
                // A new pick opens the group's chooser and waits for its callback; a quantity
                // change or removal is handled right away in the else branch.
                if (isSelect)
                {
                    if (activityGroup != null)
                    {
                        isWaitingForResult = true;
                        activityGroup.handleDishClick(dish, false, new DishListActivityGroup.DishChosenListener() {
                            
                            @Override
                            public void onDishChosen(DishViewModel selected)
                            {
                                // Re-enables shake handling once the chooser has returned.
                                isWaitingForResult = false;
                                activityGroup.validateDishSelection(selected, selectedDishes);
                                // A temporary result goes through validation but is not added to
                                // the selection and does not change any count.
                                if (selected.isTemporary())
                                {
                                    return;
                                }
                                else
                                {
                                    // Adds the dish, then bumps only its own type's count instead
                                    // of recounting every type.
                                    DishOrderUtils.addDishToList(selectedDishes, selected);
                                    String dishTypeId = selected.DishTypeId;
                                    dishTypeAdapter.increaseCount(dishTypeId);
                                    refreshSelectedDishes();
                                    // Package dishes change how list rows look, so only they force
                                    // a full redraw of the dish list.
                                    if (selected.isPackage())
                                    {
                                        dishAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        });
                    }
                }
                else
                {
                    // 菜品数量发生改变时处理菜品选择
                    if (null != activityGroup)
                    {
                        activityGroup.onDishSelected(selectedDishes, dish);
                    }
                    // Unlike the add path, counts are rebuilt from the whole selection because a
                    // removal or quantity change can affect any type.
                    dishTypeAdapter.refreshCounts(selectedDishes);
                    refreshSelectedDishes();
                    if (dish.isPackage())
                    {
                        dishAdapter.notifyDataSetChanged(); //通知重置数据
                    }
                }
                
            }
        });
        
        dishListView.setAdapter(dishAdapter);
    }
    
    private void refreshSelectedDishes()
    {
        // selectedDishes is null only when initIntentData found no intent, and then the page is
        // already finishing.
        if (selectedDishes != null)
        {
            DishOrderUtils.mergeDishSelection(dishJson, selectedDishes);
            refreshOrderSummary();
        }
    }
    
    private void applyDishJson(DishJsonViewModel data)
    {
        // Clears and refills the lists in place rather than replacing them, keeping the objects
        // the adapters were given.
        dishTypes.clear();
        cookingTypes.clear();
        dishes.clear();
        dishTypes.addAll(data.getDishTypeList());
        cookingTypes.addAll(data.getCookingList());
        // Offsets are rebuilt from the new data, so type clicks and scroll syncing match the new
        // list order.
        dishTypeOffsets = DishUtil.getTypeStartIndexes(data);
        dishes.addAll(data.DishList);
        consumptionPointDesc = data.getConsumptionPointDesc();//消费提示信息
        // Hot dish count, or 0 when the list is missing; the adapter uses it as its hot-dish
        // limit.
        int height =
            data.getHotDishList() != null ? data.getHotDishList().size() : 0;
        dishAdapter.setHotDishLimit(height);
        if (activityGroup != null)
        {
            // Hands the model to the group so a later onResume can reuse it through
            // getDishJsonModel instead of fetching again.
            activityGroup.setDishJson(data);
            //第一次进入時
            if (selectedDishes.size() == 0)
            {
                activityGroup.getDishes();
            }
        }
    }
    
    /** 获取菜品列表 */
    private void loadDishJson()
    {
        // Showing a dialog on a finishing activity can fail, so the loader only shows when the
        // page is still alive.
        if (!isFinishing())
        {
            loadingDialog.show();
        }
        new AsyncTaskRunner().execute(this, new PushResultListener() {
            
            @Override
            public ItemData onAsyncRun()
            {
                
                //获取数据
                return OrderService.getInstance().getShopDishList(shopId);
                
            }
            
            @Override
            public void onError(ItemData result)
            {
                ApiResponse response = (ApiResponse)result;
                Message msg = messageHandler.obtainMessage(4);
                msg.obj = response;
                messageHandler.sendMessage(msg);
            }
            
            @Override
            public void onSuccess(ItemData result)
            {
                // A null response posts nothing, so the loading dialog stays up. A null data field
                // still posts message 3 but skips applyDishJson.
                ApiResponse response = (ApiResponse)result;
                if (response != null)
                {
                    DishJsonViewModel data = (DishJsonViewModel)response.data;
                    if (data != null)
                    {
                        applyDishJson(data); //处理json数据
                    }
                    
                    Message msg = messageHandler.obtainMessage(3);
                    msg.obj = response;
                    messageHandler.sendMessage(msg);
                }
            }
        });
        
    }
    
    private void refreshOrderSummary()
    {
        // Prices come from the group's copy of the dish data, with null cooking list and model
        // when the group or its data is missing.
        double price = DishUtil.calcTotalPrice(selectedDishes, activityGroup != null && activityGroup.getDishJson() != null ? activityGroup.getDishJson().getCookingList() : null, activityGroup != null ? activityGroup.getDishJson() : null);
        // Up to two decimals with trailing zeros dropped: 12.50 prints as 12.5, 3.0 as 3, and
        // 0.456 as 0.46.
        DecimalFormat format = new DecimalFormat("#0.##");
        String money = format.format(price);
        
        int count = selectedDishes != null ? selectedDishes.size() : 0;
        if (count > 0)
        {
            selectedCountView.setVisibility(View.VISIBLE);
            selectedCountView.setText(getString(R.string.order_dish_select_length, count));
            totalPriceView.setVisibility(View.VISIBLE);
            totalPriceView.setText("¥" + money);
            
            // The bar only changes and animates when it goes from hidden to visible; further
            // selections just update the text.
            if (orderBarView.getVisibility() == View.GONE || orderBarView.getVisibility() == View.INVISIBLE)
            {
                orderBarView.setVisibility(View.VISIBLE);
                if (!isOrderBarAnimated)
                {
                    // 播放动画
                    Animation anim = AnimationUtils.loadAnimation(this, R.anim.push_buttom_in);
                    orderBarView.startAnimation(anim);
                    isOrderBarAnimated = true;
                }
            }
        }
        else
        {
            selectedCountView.setVisibility(View.GONE);
            totalPriceView.setVisibility(View.GONE);
            // Hiding the bar also resets the static flag, so the next first selection slides the
            // bar in again.
            orderBarView.setVisibility(View.GONE);
            isOrderBarAnimated = false;
        }
        
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        // Stops shake detection whenever this page is not in front; onResume registers it again.
        sensorManager.unregisterListener(this);
        // In order edit mode the selection is not saved for this shop.
        if (activityGroup != null && !activityGroup.isOrderEditModeActive()) //不是订单编辑操作
        {
            // 保存所有的已经选择好的菜品信息
            DishUtil.saveSelectedDishes(shopId, selectedDishes);
        }
    }
    
    /** 当页面恢复时刷新数据 */
    @Override
    protected void onResume()
    {
        super.onResume();
        // Shakes are heard only while this page is shown (onSensorChanged opens the people-eat page).
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        
        // 数据已经存在时
        DishJsonViewModel dishJsonLocal = null;
        // Three cases: lists already filled means a local redraw; the group has no model means a
        // network fetch, or the error view when offline; the group has a model means bind it and
        // show the page. With no group and empty lists, none of these run.
        if (dishTypes != null && dishTypes.isEmpty() == false)
        {
            //本地切换数据
            refreshDishList();
        }
        else if (activityGroup != null && activityGroup.getDishJsonModel() == null)
        {
            //判断网络连接情况
            if (NetworkUtil.isNetworkAvailable())
            {
                loadDishJson();
            }
            else
            {
                showNetworkError();
            }
        }
        else if (null != activityGroup &&
            (dishJsonLocal = activityGroup.getDishJsonModel()) != null)
        {
            this.dishJson = dishJsonLocal;
            applyDishJson(dishJson);
            refreshDishList();
            
            showRootView(); //显示界面
        }
        
    }
    
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            // 判断是否同步滚动
            suppressScrollSync = view.getFirstVisiblePosition() != listScrollPosition;
            // Only an idle list gives a final position worth saving for refreshDishList.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
            { // 当不滚动时  
                firstVisibleItem = view.getFirstVisiblePosition(); //当前第一个显示的Item的位置  
                if (view.getChildAt(0) != null)
                {
                    firstItemTop = view.getChildAt(0).getTop(); //记录当前第一个Item字段拖动到的距离  
                    
                }
            }
            hideActivityInfo(); //移动ListView则关闭提示框
        }
        
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int arg2, int arg3)
        {
            // Maps the first visible dish to the last type whose start offset is not above it.
            // Example: offsets [0, 5, 12] with first visible 7: index 0 sets 0, index 1 sets 1,
            // index 2 has 12 > 7 so position is 2 - 1 = 1. With first visible 20 the loop ends
            // with position 2.
            if (!suppressScrollSync && dishTypeOffsets != null && listScrollPosition != firstVisibleItem)
            {
                int position = 0;
                int length = dishTypeOffsets.size();
                for (int index = 0; index < length; index++)
                {
                    Integer offset = dishTypeOffsets.get(index);
                    if (firstVisibleItem >= offset.intValue())
                    {
                        position = index;
                        continue;
                    }
                    else
                    {
                        if (firstVisibleItem >= offset.intValue())
                        {
                            continue;
                        }
                        position = index - 1;
                        if (position < 0)
                        {
                            position = 0;
                        }
                        break;
                    }
                }
                
                if (currentTypeIndex != position)
                {
                    currentTypeIndex = position;
                    dishTypeAdapter.setSelectedPosition(position);
                    int lastVisiblePosition = dishTypeListView.getLastVisiblePosition();
                    int firstVisible = dishTypeListView.getFirstVisiblePosition();
                    // Measured once, on the first change, as the number of visible type rows: for
                    // example first 0 and last 6 give 6.
                    if (lastVisibleOffset == -1)
                    {
                        lastVisibleOffset = lastVisiblePosition - firstVisible;
                    }
                    // A type at or above the top of the type list is scrolled to the top. A type
                    // at or past the bottom is scrolled so it lands near the bottom: with offset
                    // 6, position 8 selects row 3.
                    if (position <= firstVisible)
                    {
                        dishTypeListView.setSelection(position);
                    }
                    else if (position >= lastVisiblePosition && position - lastVisibleOffset >= -1)
                    {
                        dishTypeListView.setSelection(position - lastVisibleOffset + 1);
                    }
                    else if (position == 0)
                    {
                        dishTypeListView.setSelection(0);
                    }
                }
            }
            // Updated even when syncing is suppressed, so onScrollStateChanged can tell when the
            // list has settled at this spot.
            listScrollPosition = firstVisibleItem;
            
        }
    };
    
    private void refreshDishList()
    {
        refreshSelectedDishes();
        
        if (dishAdapter != null)
        {
            dishAdapter.notifyDataSetChanged();
            
            // Stops the restore scroll below from moving the type highlight.
            suppressScrollSync = true;
            // Zero row and zero top means no idle scroll was recorded, so the last position from
            // onScroll or a type click is used instead.
            if (firstVisibleItem == 0 && firstItemTop == 0)
            {
                dishListView.setSelection(listScrollPosition);
            }
            else
            {
                dishListView.setSelectionFromTop(firstVisibleItem, firstItemTop);
            }
        }
        dishTypeAdapter.refreshCounts(selectedDishes);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back shows a toast and closes the page itself instead of passing the key on to the
        // group.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            showToast(R.string.btn_dish_back);
            // 直接关闭当前页面
            finish();
            LogUtil.logDebug("OrderDishesActivity", "onKeyDown");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onDestroy()
    {
        if (loadingDialog != null)
        {
            loadingDialog.dismiss();
        }
        // 清除获取验证码的缓存记录
        KeyedCache.remove("KEY_GET_VERIFY_CODE");
        pendingDishId = null;
        pendingDishName = null;
        pendingDishRemark = null;
        super.onDestroy();
    }
    
    @Override
    public void onClick(final View v)
    {
        
        // Any click hides the tip at once, before the action below runs.
        activityInfoLayout.setVisibility(View.GONE);
        
        // The id switch runs inside a ClickAction handed to postDedupedMessage with this class
        // name and 500, not directly in this method.
        postDedupedMessage("OrderDishesActivity", 500, new PdwActivityBase.ClickAction() {
            
            @Override
            public void execute()
            {
                
                switch (v.getId())
                {
                    case R.id.btn_close:
                        activityInfoLayout.setVisibility(View.GONE);
                        break;
                    case R.id.btn_refresh:
                        
                        loadDishJson();
                        break;
                    
                    case R.id.btn_ok:
                        showMessage(
                            OrderDishesActivity.this,
                            OrderDishesActivity.this.getString(R.string.btn_order_dish_ok));
                        // An empty selection only shows a hint; otherwise the selected-dish page
                        // opens with the flag saying it did not come from the smart dish menu.
                        if (selectedDishes == null || selectedDishes.isEmpty())
                        {
                            showMessage(getString(R.string.select_have_not_dish_info));
                        }
                        else // 个人选择下单
                        {
                            if (activityGroup != null)
                            {
                                activityGroup.getLaunchIntent()
                                    .putExtra("JUMP_FROM_SMART_DISH", false); //非智能菜单跳转
                                activityGroup.openActivity("selected_dish_activity", true);
                            }
                        }
                        break;
                    case R.id.tv_search_dish: //菜品搜索
                        if (activityGroup != null)
                        {
                            activityGroup.getLaunchIntent().putExtra("jump_shop_id", shopId); //传递商户ID
                            activityGroup.openActivity("SEARCH_DISH_ACTIVITY", true);
                            showMessage(
                                OrderDishesActivity.this,
                                OrderDishesActivity.this.getString(R.string.btn_dish_search));
                        }
                        break;
                    case R.id.title_with_back_title_btn_left:
                        showToast(R.string.btn_dish_back);
                        // 直接关闭当前页面
                        OrderDishesActivity.this.finish();
                        break;
                    case R.id.title_with_back_title_btn_right:
                        // 显示弹出层
                        if (rootView != null)
                        {
                            View pop = rootView.findViewById(R.id.title_with_back_title_btn_right);
                            showPopMenu(pop);
                        }
                        break;
                    case R.id.tv_orther_eat: // the menu's way to the page a shake opens
                        messageHandler.sendEmptyMessage(52);
                        break;
                    case R.id.tv_my_eated:
                        dismissPopMenu();
                        if (activityGroup != null)
                        {
                            activityGroup.openActivity("MY_HISTORY_DISH_ACTIVITY", true);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        
    }
    
    // 关闭弹出菜单
    private void dismissPopMenu()
    {
        if (popMenu != null && popMenu.isShowing())
        {
            popMenu.dismiss();
        }
    }
    
    // 显示弹出菜单
    private void showPopMenu(View anchor)
    {
        LogUtil.logDebug("OrderDishesActivity", "showPopMenu");
        if (popMenu == null)
        {
            popMenu = createPopMenu();
        }
        popMenu.showAsDropDown(anchor);
    }
    
    // 创建菜单
    private PopupWindow createPopMenu()
    {
        View view = LayoutInflater.from(this).inflate(R.layout.orderdish_pop_menu_layout, null);
        final LinearLayout menuContent = (LinearLayout)view.findViewById(R.id.ll_menu_content);
        LinearLayout myEatLayout = (LinearLayout)view.findViewById(R.id.ll_my_eated);
        TextView othterEated = (TextView)view.findViewById(R.id.tv_orther_eat);
        TextView myEated = (TextView)view.findViewById(R.id.tv_my_eated);
        
        // When dishJson is null or its flag equals 1, the ll_my_eated layout is shown and
        // tv_orther_eat gets a listener; otherwise that layout is hidden. The popup is built once
        // and cached, so this flag is read only on the first open.
        if (dishJson == null || dishJson.getIsViewOtherPeopleOrder().intValue() == 1)
        {
            myEatLayout.setVisibility(View.VISIBLE);
            othterEated.setOnClickListener(this);
        }
        else
        {
            myEatLayout.setVisibility(View.GONE);
        }
        
        myEated.setOnClickListener(this);
        
        // Fills the whole window over a translucent background, so the touch listener below can
        // tell touches inside the menu from touches outside it.
        final PopupWindow popup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        popup.setBackgroundDrawable(getResources().getDrawable(R.color.alpha_black));
        popup.setOutsideTouchable(true);
        popup.setAnimationStyle(R.style.shop_detail_tel_list_Popwindow_anim_style);
        popup.update();
        popup.setTouchable(true);
        popup.setFocusable(true);
        
        view.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                LogUtil.logDebug("OrderDishesActivity", "onTouch");
                // 点击菜单区域以外时关闭
                if (event.getX() > menuContent.getLeft() && event.getX() < menuContent.getRight()
                    && event.getY() < menuContent.getBottom() && event.getY() > menuContent.getTop())
                {
                }
                else
                {
                    popup.dismiss();
                }
                return false;
            }
        });
        
        return popup;
    }
    
    @Override
    public void onSensorChanged(SensorEvent sensorEvent)
    {
        //获取触发event的传感器类型  
        int sensorType = sensorEvent.sensor.getType();
        //声明一个浮点类型的数组values[]，是用于存放三个加速度方向上的数据的。  
        float[] values = sensorEvent.values;
        switch (sensorType)
        {
        //感应重力加速度变化  
        //数组value中三个元素分别表示了手机三个轴的数据变化。
        case Sensor.TYPE_ACCELEROMETER:
            // Accelerometer values are in m/s² and gravity alone is about 9.8, so the phone must
            // be shaken hard enough that one axis goes above 16.
            if (Math.abs(values[0]) > 16.0f ||
            //当任何一个轴上的变化率大于规定的值的时候，执行下面的语句。
                Math.abs(values[1]) > 16.0f || Math.abs(values[2]) > 16.0f)
            {
                // Shakes while the dish chooser is open are ignored. Otherwise the phone vibrates
                // for 500 ms and message 52 is sent, taking the same path as the menu entry.
                if (isWaitingForResult == false)
                {
                    vibrator.vibrate(500); //手机震动，需要权限VIBRATOR  
                    messageHandler.sendEmptyMessage(52);
                }
                LogUtil.logDebug("sensor x ", "============ values[0] = " + values[0]);
                LogUtil.logDebug("sensor y ", "============ values[1] = " + values[1]);
                LogUtil.logDebug("sensor z ", "============ values[2] = " + values[2]);
            }
            
            // Debug logging only: each axis gets a band label of the highest whole number from 13
            // to 20 that its absolute value exceeds. Example: -17.4 on x gives "x17"; values of 13
            // or less give an empty label, which is logged but skips the "band" line.
            for (int i = 0; i < 3; i++)
            {
                String tempX = "";
                String axis = i == 0 ? "x" : i == 1 ? "y" : "z";
                if (Math.abs(values[i]) > 20.0f)
                {
                    tempX = axis + 20;
                }
                else if (Math.abs(values[i]) > 19.0f)
                {
                    tempX = axis + 19;
                }
                else if (Math.abs(values[i]) > 18.0f)
                {
                    tempX = axis + 18;
                }
                else if (Math.abs(values[i]) > 17.0f)
                {
                    tempX = axis + 17;
                }
                else if (Math.abs(values[i]) > 16.0f)
                {
                    tempX = axis + 16;
                }
                else if (Math.abs(values[i]) > 15.0f)
                {
                    tempX = axis + 15;
                }
                else if (Math.abs(values[i]) > 14.0f)
                {
                    tempX = axis + 14;
                }
                else if (Math.abs(values[i]) > 13.0f)
                {
                    tempX = axis + 13;
                }
                LogUtil.logDebug("OrderDishesActivity", tempX);
                if (!StringUtils.isEmpty(tempX))
                {
                    LogUtil.logDebug("OrderDishesActivity", "band " + tempX);
                }
                
            }
            break;
        }
    }
    
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }
    
    @Override
    protected void onBroadcastReceived(String name, Object param)
    {
        if (name.equals("ACTION_NEW_DISH_ORDER"))
        {
            if (activityGroup != null)
            {
                if (this.selectedDishes != null)
                {
                    // Refilled in place so the group and the adapters keep pointing at the same
                    // list.
                    selectedDishes.clear();
                    selectedDishes.addAll(activityGroup.getDishesReloaded());
                    
                    if (activityGroup.getDishDataHelper() != null)
                    {
                        activityGroup.getDishDataHelper().notifyDataSetChanged();
                    }
                    
                    if (selectedDishes.isEmpty() && activityGroup.getDishListView() != null)
                    {
                        activityGroup.getDishListView().setVisibility(View.GONE);
                    }
                }
                // After a new order this page is popped from the group through handler code 106,
                // 600 ms later.
                messageHandler.sendEmptyMessageDelayed(106, 600L);
                activityGroup.generateSessionId();
                activityGroup.setSpecialLimitEnabled(true);//恢复默认状态
            }
            if (dishJson != null)
            {
                List<DishViewModel> dishViewModels = dishJson.getDishList();
                if (dishViewModels != null && !dishViewModels.isEmpty())
                {
                    // Resets every dish in the model: quantity to zero, and promotion, cooking,
                    // portion and package choices cleared, so the next order starts from a blank
                    // menu.
                    for (DishViewModel model : dishViewModels)
                    {
                        if (model != null)
                        {
                            model.setDishNum(0D);
                            model.setPromotionDetailId("");
                            model.setSelectPromotionList(new SelectPromotionList());
                            model.setCookingId("");
                            model.setPortionsId("");
                            model.setPromotionViewModel(null);
                            model.setPackageDishList(new ArrayList<>());
                        }
                    }
                }
            }
        }
    }
}
