/*
 * Shows the user's coupons in four swipeable tabs (待使用, 待支付, 待退款, 已使用). Each tab has its own
 * pull-to-refresh list, adapter, coupon list, next-page counter and loading flag, keyed by type
 * code 1, 4, 5 and 3. A tab's list page is built the first time switchTab selects it, and that
 * same call sends the tab's first request. The radio buttons and the ViewPager pages drive each
 * other through tabCheckedListener and pageChangeListener, and both end in switchTab.
 * requestCoupons lets each tab have only one load at a time, loadCoupons hands the service call to
 * AsyncTaskRunner, and the reply goes to handleCouponResult or handleRequestError, which merge
 * pages, move the page counter and swap in empty or network-error views.
 */
package com.rallefen.pmh.ui.activity.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshBase;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshListView;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.datamodel.CouponListDataModel;
import com.rallefen.pmh.ui.activity.ActivityBase;
import com.rallefen.pmh.ui.activity.coupon.MyCouponDetailActivity;
import com.rallefen.pmh.ui.activity.order.PaymentActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AsyncTaskRunner;
import unnamed.CouponListAdapter;
import unnamed.CouponPagerAdapter;
import unnamed.CouponService;
import unnamed.ItemData;
import unnamed.NetworkUtil;
import unnamed.PushResultListener;
import unnamed.ApiResponse;
import unnamed.TitleBarHelper;

/**
 * 我的优惠券页
 * 
 */
@SuppressLint("CutPasteId")
public class MyCouponActivity extends ActivityBase implements OnClickListener {

    /** 错误提示View 未使用 */
    private View notUseErrorView;

    /** 错误提示View 待支付 */
    private View needPayErrorView;

    /** 错误提示View 待退款 */
    private View drawBackErrorView;

    /** 错误提示View 已使用 */
    private View hasUseErrorView;

    /** 待使用优惠券页 */
    private PullToRefreshListView notUseListView;

    /** 待使用优惠券列表适配器 */
    private CouponListAdapter notUseAdapter;

    /** 待使用优惠券页下一页 */
    private int notUsePage = 1;

    /** 待使用优惠券数据列表 */
    private List<CouponListDataModel> notUseCoupons;

    /** 已使用优惠券页 */
    private PullToRefreshListView hasUseListView;

    /** 已使用优惠券列表适配器 */
    private CouponListAdapter hasUseAdapter;

    /** 已使用优惠券页下一页 */
    private int hasUsePage = 1;

    /** 已使用优惠券数据列表 */
    private List<CouponListDataModel> hasUseCoupons;

    /** 待支付优惠券页 */
    private PullToRefreshListView needPayListView;

    /** 待支付优惠券列表适配器 */
    private CouponListAdapter needPayAdapter;

    /** 待支付优惠券页下一页 */
    private int needPayPage = 1;

    /** 待支付优惠券数据列表 */
    private List<CouponListDataModel> needPayCoupons;

    /** 待退款优惠券页 */
    private PullToRefreshListView drawBackListView;

    /** 待退款优惠券列表适配器 */
    private CouponListAdapter drawBackAdapter;

    /** 待退款优惠券页下一页 */
    private int drawBackPage = 1;

    /** 是否直接跳转到待退款优惠券页面 */
    private boolean jumpToDrawBack;

    /** 待退款优惠券数据列表 */
    private List<CouponListDataModel> drawBackCoupons;

    /** 当前显示的优惠券列表类型（1 待使用，3 已使用，4 待支付，5 待退款） */
    private int currentType = 1;

    /** 待使用优惠券正在获取数据 */
    private boolean isLoadingNotUse;

    /** 已使用优惠券正在获取数据 */
    private boolean isLoadingHasUse;

    /** 待支付正在获取数据 */
    private boolean isLoadingNeedPay;

    /** 待退款优惠券正在获取数据 */
    private boolean isLoadingDrawBack;

    /**
     * Holds the four pages in a fixed order: 0 待使用, 1 待支付, 2 待退款, 3 已使用; switchTab and
     * tabCheckedListener both depend on this index mapping.
     */
    private ViewPager viewPager;

    /**
     * Mirrors the pager: checking a button moves the pager, and switchTab checks the matching
     * button when the pager moves.
     */
    private RadioGroup radioGroup;

    private RadioButton rbtnHasUse;

    private RadioButton rbtnNotUse;

    private RadioButton rbtnNeedPay;

    private RadioButton rbtnDrawBack;

    /**
     * Supplies the page views; createListPage looks up each tab's list inside the view returned by
     * getPage(index).
     */
    private CouponPagerAdapter pagerAdapter;

    /**
     * 页面初始化
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initData runs before the layout is set because it only reads the intent and creates the
        // four coupon lists, which must exist before createListPage hands them to adapters.
        super.onCreate(savedInstanceState);

        // 初始化数据
        initData();
        setContentView(R.layout.my_coupon_list);
        // switchTab later replaces this title when it selects the 待使用 or 已使用 tab.
        TitleBarHelper.setTitle(this, getResources().getString(R.string.my_coupon));
        // 初始化控件
        initViews();

        // When the caller passed jump_draw_back=true, the 待退款 tab (pager index 2) opens first;
        // otherwise 待使用 (index 0) opens. Calling switchTab directly, instead of waiting for a
        // page-change event, builds that tab's list and starts its first request.
        if (jumpToDrawBack) {
            currentType = 5;
            switchTab(2);
        } else {
            switchTab(0);
        }
    }

    /**
     * <p>
     * Function: 初始化控件
     * </p>
     */
    private void initViews() {

        // Must run before switchTab, which needs pagerAdapter and the radio buttons found here.
        bindViews();

        // 标题展示
        initTitleBar();

    }

    /**
     * <p>
     * Function: 初始化数据
     * </p>
     */
    private void initData() {
        Intent intent = getIntent();
        // A missing intent leaves jumpToDrawBack false, so the page opens on 待使用.
        if (intent != null) {
            // 是否直接跳转到待退款优惠券页面
            jumpToDrawBack = intent.getBooleanExtra("jump_draw_back",
                    false);
        }

        // 待使用优惠券数据列表
        notUseCoupons = new ArrayList<CouponListDataModel>();
        // 已使用优惠券数据列表
        hasUseCoupons = new ArrayList<CouponListDataModel>();
        // 待支付优惠券数据列表
        needPayCoupons = new ArrayList<CouponListDataModel>();
        // 待退款优惠券数据列表
        drawBackCoupons = new ArrayList<CouponListDataModel>();
    }

    /**
     * <p>
     * Function: 绑定View，注册监听器
     * </p>
     */
    private void bindViews() {

        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        rbtnHasUse = (RadioButton) findViewById(R.id.rbtn_has_use);
        rbtnNotUse = (RadioButton) findViewById(R.id.rbtn_not_use);
        rbtnNeedPay = (RadioButton) findViewById(R.id.rbtn_needpay);
        rbtnDrawBack = (RadioButton) findViewById(R.id.rbtn_drawback);

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // The adapter is created before any list exists; the list inside each of its pages is
        // wired up later, one tab at a time, by createListPage.
        pagerAdapter = new CouponPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);

        // 注册ViewPager监听器
        viewPager.setOnPageChangeListener(pageChangeListener);

        // 注册RadioGroup监听器
        radioGroup.setOnCheckedChangeListener(tabCheckedListener);
    }

    /**
     * 优惠券项单击监听器
     */
    private OnItemClickListener couponItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {

            // The item is read from the adapter of the list that was clicked, so this one listener
            // serves all four tabs.
            CouponListDataModel couponItem = (CouponListDataModel) parent
                    .getAdapter().getItem(position);
            if (couponItem != null) {

                showToast(R.string.coupon_detail);

                Intent intent = null;
                // 状态4为待支付，跳转到支付页
                if (couponItem.getCouponStatus() == 4) {
                    // A status-4 coupon opens the payment screen with the order id, a display name
                    // built as shop name + ":" + coupon name (shop "A" and coupon "B" give "A:B"),
                    // shop id, quantity, trade number and price.
                    intent = new Intent(MyCouponActivity.this,
                            PaymentActivity.class);
                    intent.putExtra("orderId",
                            couponItem.getOrderId());
                    intent.putExtra("conuponName",
                            couponItem.getShopName() + ":"
                                    + couponItem.getCouponName());
                    intent.putExtra("jump_shop_id",
                            couponItem.getShopId());
                    // The quantity is turned into text and parsed back, so the extra is always put
                    // as a Double; parsing throws NumberFormatException if that text is not
                    // numeric.
                    intent.putExtra("conuponNum",
                            Double.valueOf(String.valueOf(couponItem
                                    .getNumber())));
                    intent.putExtra("jump_pay_out_trade_no",
                            couponItem.getTradeNo());
                    intent.putExtra("conuponPrice",
                            couponItem.getPrice());
                } else {
                    // Every other status opens the detail screen with only the coupon id and order
                    // id.
                    intent = new Intent(MyCouponActivity.this,
                            MyCouponDetailActivity.class);
                    intent.putExtra("conuponID", couponItem.getCouponId());
                    intent.putExtra("orderId",
                            couponItem.getOrderId());
                }
                startActivity(intent);
            }
        }
    };

    /**
     * <p>
     * Function: 切换优惠券列表
     * </p>
     */
    private OnCheckedChangeListener tabCheckedListener = new OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (viewPager != null) {
                // Maps each radio button to its pager index; when the page actually changes,
                // onPageSelected calls switchTab for that index.
                switch (group.getCheckedRadioButtonId()) {
                case R.id.rbtn_not_use:
                    viewPager.setCurrentItem(0, true);
                    break;
                case R.id.rbtn_needpay:
                    viewPager.setCurrentItem(1, true);
                    break;
                case R.id.rbtn_drawback:
                    viewPager.setCurrentItem(2, true);
                    break;
                case R.id.rbtn_has_use:
                    viewPager.setCurrentItem(3, true);
                    break;
                default:
                    break;
                }
            }
        }
    };

    /**
     * <p>
     * Function: ViewPager监听器，ViewPage切换的时候发生
     * </p>
     */
    private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // The pager index goes straight to switchTab, so swiping and tapping a tab end in the
            // same code path.
            switchTab(arg0);

        }

    };

    /**
     * <p>
     * Function: 切换Tab
     * </p>
     * 
     * @param index
     */
    private void switchTab(int index) {

        // Each case checks the matching radio button and records the type code. On the first visit
        // only, it also builds the list page and sends the first request; later visits reuse the
        // existing list without reloading. Only cases 0 and 3 show a toast and change the title.
        switch (index) {
        case 0:
            showToast(R.string.coupon_no_use);

            TitleBarHelper.setTitle(this, getResources().getString(
                    R.string.coupon_no_use));

            // Checking only an unchecked button avoids firing tabCheckedListener again for a tab
            // that is already selected.
            if (rbtnNotUse != null && !rbtnNotUse.isChecked()) {
                rbtnNotUse.setChecked(true);
            }

            currentType = 1;
            // A null list view marks a tab that was never built. If createListPage cannot build
            // it, the field stays null and the next visit tries again.
            if (notUseListView == null) {
                Pair<PullToRefreshListView, CouponListAdapter> pair = createListPage(
                        index, currentType, notUseCoupons);
                notUseListView = pair.first;
                notUseAdapter = pair.second;
                requestCoupons(currentType);
            }

            break;
        case 1:

            if (rbtnNeedPay != null && !rbtnNeedPay.isChecked()) {
                rbtnNeedPay.setChecked(true);
            }

            // The 待支付 tab uses type 4 both for its own bookkeeping and in the service request.
            currentType = 4;
            if (needPayListView == null) {
                Pair<PullToRefreshListView, CouponListAdapter> pair = createListPage(
                        index, currentType, needPayCoupons);
                needPayListView = pair.first;
                needPayAdapter = pair.second;
                requestCoupons(currentType);
            }

            break;
        case 2:

            if (rbtnDrawBack != null && !rbtnDrawBack.isChecked()) {
                rbtnDrawBack.setChecked(true);
            }

            // The 待退款 tab uses type 5 for its bookkeeping and for the request.
            currentType = 5;
            if (drawBackListView == null) {
                Pair<PullToRefreshListView, CouponListAdapter> pair = createListPage(
                        index, currentType, drawBackCoupons);
                drawBackListView = pair.first;
                drawBackAdapter = pair.second;
                requestCoupons(currentType);
            }

            break;
        case 3:
            showToast(R.string.coupon_has_use);

            TitleBarHelper.setTitle(this,
                    getResources().getString(R.string.coupon_has_use));

            if (rbtnHasUse != null && !rbtnHasUse.isChecked()) {
                rbtnHasUse.setChecked(true);
            }

            // 已使用 is tracked as type 3 here, but fetchCoupons sends 2 to the service for it.
            currentType = 3;
            if (hasUseListView == null) {
                Pair<PullToRefreshListView, CouponListAdapter> pair = createListPage(
                        index, currentType, hasUseCoupons);
                hasUseListView = pair.first;
                hasUseAdapter = pair.second;
                requestCoupons(currentType);
            }

            break;
        default:
            break;
        }

    }

    /**
     * <p>
     * Function: 设置优惠券列表界面
     * </p>
     * 
     * @param pageIndex
     *            ViewPager页序号
     * @param type
     *            优惠券类型
     * @param couponList
     *            数据列表
     * @return 列表组件与适配器
     */
    private Pair<PullToRefreshListView, CouponListAdapter> createListPage(
            int pageIndex, int type, List<CouponListDataModel> couponList) {
        PullToRefreshListView pullListView = null;
        CouponListAdapter listAdapter = null;

        // Without a pager adapter both halves of the pair are null, and switchTab stores them as
        // they are, so the tab stays unbuilt.
        if (pagerAdapter == null) {
            return new Pair<PullToRefreshListView, CouponListAdapter>(null,
                    null);
        }

        // Every page is expected to hold its list under the shared id listview_coupon.
        View page = pagerAdapter.getPage(pageIndex);
        if (page != null) {

            // 获取PullToRefreshListView
            pullListView = (PullToRefreshListView) page
                    .findViewById(R.id.listview_coupon);

            // BOTH turns on pull-down refresh and pull-up load-more; setEmptyNoData later narrows
            // it to pull-down only.
            pullListView.setMode(PullToRefreshBase.Mode.BOTH);

            if (pullListView != null) {

                ListView listView = pullListView.getRefreshableView();

                // The adapter receives the tab's coupon list, which handleCouponResult later
                // clears or fills before calling notifyDataSetChanged.
                listAdapter = new CouponListAdapter(this, couponList, type,
                        listView);

                listView.setAdapter(listAdapter);
                listView.setOnItemClickListener(couponItemClickListener);

            }

            // 设置下拉
            setRefreshListener(pullListView, type);

        }

        // Either half is null when the page or its list could not be found.
        return new Pair<PullToRefreshListView, CouponListAdapter>(pullListView,
                listAdapter);
    }

    /**
     * Pull-down resets the tab's page counter to 1, so the reply replaces the list; pull-up keeps
     * the counter, which already points at the next unread page. Both go through requestCoupons,
     * so a gesture made while that tab is still loading is ignored.
     */
    private void setRefreshListener(PullToRefreshListView pullLists,
            final int type) {
        if (pullLists != null) {
            // 设置下拉事件
            pullLists.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

                @Override
                public void onRefresh() {

                    switch (type) {
                    case 1:
                        notUsePage = 1;
                        break;
                    case 4:
                        needPayPage = 1;
                        break;
                    case 5:
                        drawBackPage = 1;
                        break;
                    case 3:
                        hasUsePage = 1;
                        break;
                    default:
                        break;
                    }

                    requestCoupons(type);
                }

                @Override
                public void onLoadMore() {

                    // No increment here: increasePage already moved the counter forward when the
                    // previous full page arrived.
                    requestCoupons(type);
                }
            });
        }
    }

    /**
     * 初始化标题
     */
    private void initTitleBar() {
        // Sets the title bar text and shows its back button, whose clicks reach onClick and finish
        // the activity.
        TextView title_tv = (TextView) findViewById(R.id.title_with_back_title_btn_mid);
        title_tv.setText(this.getString(R.string.my_paidui_item_my_coupon));

        View btn_title_left = findViewById(R.id.title_with_back_title_btn_left);
        btn_title_left.setVisibility(View.VISIBLE);
        btn_title_left.setOnClickListener(this);
    }

    /**
     * <p>
     * Title: createNetworkErrorView
     * </p>
     * <p>
     * Description: 创建无网络状态视图
     * </p>
     * 
     * @return
     */
    private View createNetworkErrorView() {
        // Inflated without a parent; its refresh button goes to onClick, where btn_refresh calls
        // showHeaderIfEmpty.
        View networkErrorView = LayoutInflater.from(this).inflate(
                R.layout.network_is_disable_without_title, null);

        Button btnRefresh = (Button) networkErrorView
                .findViewById(R.id.btn_refresh);
        btnRefresh.setOnClickListener(this);
        return networkErrorView;
    }

    private View createEmptyView(int type) {
        // Reuses the network-error layout as the empty view, with a gray background and its
        // refresh text and button hidden; INVISIBLE keeps their space in the layout.
        View emptyView = LayoutInflater.from(this).inflate(
                R.layout.network_is_disable_without_title, null);

        emptyView.setBackgroundColor(getResources().getColor(
                R.color.bg_gray_color));

        TextView tvInfo = (TextView) emptyView.findViewById(R.id.tv_info);
        TextView tvRefresh = (TextView) emptyView.findViewById(R.id.tv_refresh);
        Button btnRefresh = (Button) emptyView.findViewById(R.id.btn_refresh);
        tvRefresh.setVisibility(View.INVISIBLE);
        btnRefresh.setVisibility(View.INVISIBLE);

        // Type 5 and any unknown type both show the 待退款 message.
        switch (type) {
        case 1:
            tvInfo.setText(R.string.not_used_coupon_info);
            break;
        case 4:
            tvInfo.setText(R.string.needpay_coupon_info);
            break;
        case 3:
            tvInfo.setText(R.string.has_used_coupon_info);
            break;
        case 5:
        default:
            tvInfo.setText(R.string.drawback_coupon_info);
            break;
        }

        return emptyView;
    }

    /**
     * <p>
     * Function: 设置无数据视图
     * </p>
     * 
     * @param pullListView
     */
    private void setEmptyNoData(PullToRefreshListView pullListView, int type) {

        if (pullListView != null) {

            View emptyView = null;
            // Each tab's empty view is created once and cached in its field, so later empty
            // results reuse the same view; any type other than 1, 3 or 5 shares the 待支付 view.
            switch (type) {
            case 1:
                if (notUseEmptyView == null) {
                    notUseEmptyView = createEmptyView(type);
                }
                emptyView = notUseEmptyView;
                break;
            case 4:
            default:
                if (needPayEmptyView == null) {
                    needPayEmptyView = createEmptyView(type);
                }
                emptyView = needPayEmptyView;
                break;
            case 5:
                if (drawBackEmptyView == null) {
                    drawBackEmptyView = createEmptyView(type);
                }
                emptyView = drawBackEmptyView;
                break;
            case 3:
                if (hasUseEmptyView == null) {
                    hasUseEmptyView = createEmptyView(type);
                }
                emptyView = hasUseEmptyView;
                break;
            }

            // Load-more is turned off while the tab is empty; handleCouponResult restores BOTH
            // when a non-empty page arrives.
            pullListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
            pullListView.setEmptyView(emptyView);
        }
    }

    /** 待使用优惠券无数据视图 */
    private View notUseEmptyView;

    /** 需付款优惠券无数据视图 */
    private View needPayEmptyView;

    /** 已使用优惠券无数据视图 */
    private View hasUseEmptyView;

    /** 退款中优惠券无数据视图 */
    private View drawBackEmptyView;

    /**
     * <p>
     * Function: 设置无网络错误
     * </p>
     * 
     * @param pullListView
     *            PullToRefreshListView
     */
    private void setEmptyNetworkError(PullToRefreshListView pullListView,
            int type) {
        if (pullListView != null) {

            View emptyView = null;
            // Error views are cached per tab like the empty views, and any type other than 1, 3 or
            // 5 uses the 待支付 one.
            switch (type) {
            case 1:
                if (notUseErrorView == null) {
                    notUseErrorView = createNetworkErrorView();
                }
                emptyView = notUseErrorView;
                break;
            case 4:
            default:
                if (needPayErrorView == null) {
                    needPayErrorView = createNetworkErrorView();
                }
                emptyView = needPayErrorView;
                break;
            case 5:
                if (drawBackErrorView == null) {
                    drawBackErrorView = createNetworkErrorView();
                }
                emptyView = drawBackErrorView;
                break;
            case 3:
                if (hasUseErrorView == null) {
                    hasUseErrorView = createNetworkErrorView();
                }
                emptyView = hasUseErrorView;
                break;
            }

            pullListView.setEmptyView(emptyView);
        }
    }

    /**
     * <p>
     * Function: 请求优惠券
     * </p>
     * 
     * @param type
     *            优惠券类型
     */
    private void requestCoupons(int type) {
        // Returns early if the tab's loading flag is already set, and otherwise sets it before
        // starting the load, so each tab has at most one request in flight. handleCouponResult or
        // handleRequestError clears the flag. Unknown types share the 待支付 flag.
        switch (type) {
        case 1:
            if (isLoadingNotUse) {
                return;
            } else {
                isLoadingNotUse = true;
            }
            break;
        case 4:
        default:
            if (isLoadingNeedPay) {
                return;
            } else {
                isLoadingNeedPay = true;
            }

            break;
        case 3:
            if (isLoadingHasUse) {
                return;
            } else {
                isLoadingHasUse = true;
            }
            break;
        case 5:
            if (isLoadingDrawBack) {
                return;
            } else {
                isLoadingDrawBack = true;
            }

            break;
        }

        loadCoupons(type);

    }

    /**
     * <p>
     * Function: 加载优惠券
     * </p>
     * 
     * @param type
     */
    private void loadCoupons(final int type) {
        // The type is captured as a final value, so the fetch and every callback act on the tab
        // that started the request, even if the user switches tabs in the meantime.
        AsyncTaskRunner taskRunner = new AsyncTaskRunner(true);
        taskRunner.execute(this, true, true, new PushResultListener() {

            public void handleSuccess(ApiResponse serviceResult) {

                handleCouponResult(serviceResult, type);
            }

            @Override
            public ItemData onAsyncRun() {

                // The ApiResponse built here comes back through onSuccess or onError, which cast
                // it and pass it to the activity's handlers.
                return fetchCoupons();
            }

            /**
             * <p>
             * Function: 获取优惠券数据
             * </p>
             * 
             * @return ApiResponse
             */
            public ApiResponse fetchCoupons() {
                // The page counter is read when the fetch runs, and an unknown type falls back to
                // page 1. For example, after two full pages of 待使用, notUsePage is 3, so the
                // service is asked for page 3 with type 1.
                int page = 1;
                switch (type) {
                case 1:
                    page = notUsePage;
                    break;
                case 4:
                    page = needPayPage;
                    break;
                case 5:
                    page = drawBackPage;
                    break;
                case 3:
                    page = hasUsePage;
                    break;
                default:
                    break;
                }
                CouponService couponService = CouponService.getInstance();

                // 已使用优惠券按类型2请求
                return couponService.getMyCouponList(page,
                        (type == 3) ? 2
                                : type);
            }

            // Written as MyCouponActivity.this because an unqualified call would resolve to this
            // listener's own one-argument method of the same name.
            public void handleRequestError(ApiResponse serviceResult) {

                MyCouponActivity.this.handleRequestError(serviceResult, type);

            }

            @Override
            public void onError(ItemData result) {

                // The result is cast to ApiResponse; any other ItemData subtype would throw
                // ClassCastException.
                handleRequestError((ApiResponse) result);
            }

            @Override
            public void onSuccess(ItemData result) {

                handleSuccess((ApiResponse) result);
            }

        });
    }

    /**
     * <p>
     * Function: 处理获取优惠券的响应
     * </p>
     * 
     * @param serviceResult
     * @param type
     */
    private void handleCouponResult(ApiResponse serviceResult, int type) {
        if (null != serviceResult) {
            // Code "100" only adds an offline toast; the data are still merged below.
            if ("100".equals(serviceResult.code)) {
                showToast(this.getString(R.string.off_line_toast));
            }

            // Unchecked cast of the payload; a null payload on page 1 is treated as an empty
            // result.
            List<CouponListDataModel> couponList = (List<CouponListDataModel>) serviceResult.data;
            int page = 1;
            PullToRefreshListView pullRefresh = null;
            List<CouponListDataModel> coupons = null;
            CouponListAdapter dateAdapter = null;
            // Picks the tab's state by type and clears its loading flag so a new request can
            // start; unknown types update the 待支付 tab.
            switch (type) {
            case 1:
                isLoadingNotUse = false;
                page = notUsePage;
                pullRefresh = notUseListView;
                coupons = notUseCoupons;
                dateAdapter = notUseAdapter;
                break;
            case 4:
            default:
                isLoadingNeedPay = false;
                page = needPayPage;
                pullRefresh = needPayListView;
                coupons = needPayCoupons;
                dateAdapter = needPayAdapter;
                break;
            case 5:
                isLoadingDrawBack = false;
                page = drawBackPage;
                pullRefresh = drawBackListView;
                coupons = drawBackCoupons;
                dateAdapter = drawBackAdapter;
                break;
            case 3:
                isLoadingHasUse = false;
                page = hasUsePage;
                pullRefresh = hasUseListView;
                coupons = hasUseCoupons;
                dateAdapter = hasUseAdapter;
                break;
            }

            if (pullRefresh != null && dateAdapter != null) {
                // An empty first page shows the tab's empty view and empties the list, for example
                // when the user pulls down after the tab's last coupon is gone.
                if (page == 1 && (couponList == null || couponList.size() <= 0)) {
                    setEmptyNoData(pullRefresh, type);

                    coupons.clear();
                    dateAdapter.notifyDataSetChanged();
                    pullRefresh.setHasMoreData(true);
                } else {

                    // Page 1 replaces the list (first load or pull-down); later pages append.
                    if (page == 1) {
                        coupons.clear();
                    }

                    coupons.addAll(couponList);
                    dateAdapter.notifyDataSetChanged();
                    // Restores load-more in case setEmptyNoData had limited the list to pull-down.
                    pullRefresh.setMode(PullToRefreshBase.Mode.BOTH);

                    // 每页15条，不足一页时不再加载更多
                    if (couponList.size() < 15) {
                        // A short page, for example 7 of 15, is the last one: the spinner stops,
                        // load-more is turned off and the page counter stays where it is.
                        pullRefresh.onRefreshComplete();
                        pullRefresh.setHasMoreData(false);
                    } else {
                        // A full page of 15 moves the counter forward, so with notUsePage at 1 the
                        // next load-more asks for page 2.
                        increasePage(type);
                        pullRefresh.setHasMoreData(true);
                    }
                }
            }
        }

    }

    /**
     * Moves forward only the counter of the given type; unknown types change nothing here, unlike
     * the other switches, which fall back to 待支付.
     */
    private void increasePage(int type) {
        switch (type) {
        case 1:
            notUsePage++;
            break;
        case 4:
            needPayPage++;
            break;
        case 5:
            drawBackPage++;
            break;
        case 3:
            hasUsePage++;
            break;
        default:
            break;
        }
    }

    /**
     * <p>
     * Function: 处理优惠券请求的错误
     * </p>
     * 
     * @param serviceResult
     * @param type
     */
    private void handleRequestError(ApiResponse serviceResult, int type) {

        int page = 1;
        List<CouponListDataModel> coupons = null;
        PullToRefreshListView pullRefresh = null;

        // Uses the same type-to-tab mapping as handleCouponResult, including the 待支付 default, and
        // clears that tab's loading flag.
        switch (type) {
        case 1:
            page = notUsePage;
            pullRefresh = notUseListView;
            coupons = notUseCoupons;
            isLoadingNotUse = false;
            break;
        case 4:
        default:
            page = needPayPage;
            pullRefresh = needPayListView;
            coupons = needPayCoupons;
            isLoadingNeedPay = false;
            break;
        case 5:
            page = drawBackPage;
            pullRefresh = drawBackListView;
            coupons = drawBackCoupons;
            isLoadingDrawBack = false;
            break;
        case 3:
            page = hasUsePage;
            pullRefresh = hasUseListView;
            coupons = hasUseCoupons;
            isLoadingHasUse = false;
            break;
        }

        // Stops the refresh spinner before the null check, so it stops even when no response came
        // back.
        pullRefresh.onRefreshComplete();

        if (serviceResult == null) {
            return;
        }

        // Status "100" on the first page shows the network-error view when the tab has nothing
        // listed, or only a toast when earlier coupons are still shown; any other failure, or
        // "100" on a later page, goes to showResultError.
        if ("100".equals(serviceResult.status) && page == 1) {
            if (coupons == null || coupons.isEmpty()) {
                setEmptyNetworkError(pullRefresh, type);
            } else {
                showToast(this.getString(R.string.off_line_toast));
            }

        } else {
            showResultError(serviceResult);
        }

    }

    /**
     * Only when the network is available and the current tab's list is empty does it make the pull
     * header visible; currentType chooses the tab, with unknown values falling to 待支付.
     */
    private void showHeaderIfEmpty() {
        if (NetworkUtil.isNetworkAvailable()) {
            PullToRefreshListView pullRefresh;
            List<CouponListDataModel> coupons;

            switch (currentType) {
            case 1:
                pullRefresh = notUseListView;
                coupons = notUseCoupons;
                break;
            case 4:
            default:
                pullRefresh = needPayListView;
                coupons = needPayCoupons;
                break;
            case 5:
                pullRefresh = drawBackListView;
                coupons = drawBackCoupons;
                break;
            case 3:
                pullRefresh = hasUseListView;
                coupons = hasUseCoupons;
                break;
            }

            if (pullRefresh != null) {
                if (coupons == null || coupons.isEmpty()) {
                    pullRefresh.setHeaderVisible(true);
                }
            }
        }
    }

    /**
     * Only delegates to the superclass; no result from the payment or detail screens is handled
     * here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(final View v) {
        // The id is read now, and the switch runs later inside the action posted through
        // postDedupedMessage under the key "MyCouponActivity" with 1000.
        final int viewId = v.getId();
        postDedupedMessage("MyCouponActivity", 1000, new PdwActivityBase.ClickAction() {
            @Override
            public void execute() {
                switch (viewId) {
                case R.id.title_with_back_title_btn_left:
                    finish();
                    break;
                case R.id.btn_refresh:

                    // Retrying from the network-error view only shows the header when the tab is
                    // still empty; it sends no request here.
                    showHeaderIfEmpty();
                    break;
                default:
                    break;
                }
                // showMessage runs after every click, whichever branch was taken.
                MyCouponActivity.this.showMessage(MyCouponActivity.this, "");
            }
        });
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Each return to this screen, for example from PaymentActivity, shows the header again on
        // an empty tab while the network is available.
        showHeaderIfEmpty();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back always finishes the activity and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
