/*
 * Shows the user's own dish menus in a pull-to-refresh list, loading them page by page through
 * DishMenuDataSource and handing each outcome to the UI thread as a Message to messageHandler.
 * loadDishMenus is the only place a request starts. The refresh, retry, delete-broadcast and
 * load-more paths set or keep pageIndex before calling it, and isLoading keeps a second request
 * from starting. messageHandler either merges a page into dishMenus or falls back to showContent,
 * which swaps in networkDisabledView when nothing is loaded yet. viewState records which page is
 * showing so a later successful load can swap back. The back key and both back buttons end in
 * finish, which reopens MainActivity.
 */
package com.rallefen.pmh.ui.activity.user;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshBase;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshListView;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.DishMenuJsonViewModel;
import com.rallefen.pmh.ui.activity.ActivityBase;
import com.rallefen.pmh.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.AsyncTaskRunner;
import unnamed.ApiResponse;
import unnamed.DishMenuDataSource;
import unnamed.PushResultListener;
import unnamed.ItemData;
import unnamed.DishMenuAdapter;

public class MyDishMenuListActivity extends ActivityBase implements View.OnClickListener {

    private PullToRefreshListView dishListView;
    /**
     * 1-based page number passed to getMyDishMenus. It is reset to 1 before a full reload and
     * advanced only after a page with non-null data is handled, so a failed load-more asks for the
     * same page again.
     */
    private int pageIndex = 1;
    /**
     * Passed to DishMenuAdapter when the adapter is built; each change to this list is followed by
     * notifyDataSetChanged.
     */
    private List<DishMenuJsonViewModel> dishMenus = new ArrayList<DishMenuJsonViewModel>();
    private DishMenuAdapter adapter;
    /**
     * Blocks overlapping requests. It is cleared in messageHandler when the result of the request
     * is handled.
     */
    private boolean isLoading;
    private TextView titleText;
    private LinearLayout titleBackLayout;
    private View noDataView;
    private View networkDisabledView;
    /**
     * 当前的填充View
     */
    private View contentView;
    /**
     * Holds 5 while contentView is set (inflateMainLayout, handleLoadResult) and 4 after
     * showContent switched to networkDisabledView; handleLoadResult checks for 4 to switch back.
     */
    private int viewState;
    /**
     * Last tapped item, kept so the ACTION_DEL_MY_DISH broadcast can drop it from the list before
     * the reload.
     */
    private DishMenuJsonViewModel selectedDish;
    
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // The item comes from the list's own adapter, so the position is resolved the same way
            // the row was drawn.
            selectedDish = (DishMenuJsonViewModel) parent.getAdapter().getItem(position);

            if (selectedDish == null) {
                showToast(getString(R.string.off_line_toast));
            } else {
                // The detail screen receives only the id, under the extra key "DishMenuId".
                startActivity(new Intent(MyDishMenuListActivity.this, MyDishDetailActivity.class).putExtra("DishMenuId", selectedDish.DishMenuId));
            }
        }
    };

    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            LogUtil.logDebug("MyDishMenuListActivity", "handleMessage, " + msg.what);
            // Message codes come from loadDishMenus: 1 from onError, 2 from onAsyncRun when the
            // code is "100", 3 from onSuccess.
            switch (msg.what) {
                case 1: {
                    // 获取数据失败
                    LogUtil.logErrorWithToast("MyDishMenuListActivity", "\u83b7\u53d6\u6570\u636e\u5931\u8d25", false);
                    ApiResponse apiResult = (ApiResponse) msg.obj;
                    isLoading = false;

                    // A "100" code takes the same showContent path as message 2 instead of the
                    // error toast below.
                    if ("100".equals(apiResult.code)) {
                        showContent();
                        break;
                    }

                    // The toast is shown only for a non-null message other than the generic error
                    // string.
                    stopRefreshing(msg.arg1);
                    if (apiResult.data != null && !apiResult.data.equals(getString(R.string.error))) {
                        showToast(apiResult.data.toString());
                    }

                    break;
                }

                case 2:

                    showContent();
                    break;
                case 3: {

                    ApiResponse result = (ApiResponse) msg.obj;
                    isLoading = false;

                    // Null data is handled like a failure: showContent runs and pageIndex stays,
                    // so the same page is requested next time.
                    if (result.data == null) {
                        showContent();
                        break;
                    }
                    handleLoadResult(msg);
                    // Advanced only after the page is merged; after a refresh page 1 is loaded and
                    // pageIndex becomes 2, which the next load-more requests.
                    pageIndex++;
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void stopRefreshing(int mode) {
        dishListView.onRefreshComplete();
    }

    /**
     * 加载失败时，无数据则显示网络异常页面，否则提示网络异常
     */
    public void showContent() {
        // The pull indicator is ended first, whichever branch follows.
        dishListView.onRefreshComplete();
        if (dishMenus.isEmpty()) {
            // 显示网络错误
            viewState = 4;
            setContentView(networkDisabledView);
        } else {
            // 如果原来有数据，那就是设置好的mContent页面，显示一个网络异常toast
            showToast(getString(R.string.off_line_toast));
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.logDebug("MyDishMenuListActivity", "onCreate");
        super.onCreate(savedInstanceState);
        // contentView must be inflated and set before initViews. findViews reads from contentView.
        inflateMainLayout();
        setContentView(contentView);
        initViews();

    }

    private void initViews() {
        findViews();
        initNoDataView();
        setTitle();
        bindListeners();
        initNetworkDisabledView();
    }

    /**
     * 填充mContent的布局
     */
    private void inflateMainLayout() {
        contentView = LayoutInflater.from(this).inflate(
                R.layout.my_dish_menu_list, null);
        // Marks contentView as the page on screen, matching the check in handleLoadResult.
        viewState = 5;
    }

    private void updateRefreshMode() {
        // With nothing loaded, noDataView becomes the empty view and only pull-down is allowed,
        // since there is no page to continue from; once items exist, load-more is enabled too.
        if (dishMenus.size() <= 0) {
            dishListView.setEmptyView(noDataView);
            dishListView
                    .setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        } else {
            dishListView.setMode(PullToRefreshBase.Mode.BOTH);
        }

    }

    private void loadDishMenus() {
        // While a request is running the call does nothing, so one response at a time changes
        // dishMenus and pageIndex.
        if (!isLoading) {
            isLoading = true;
            AsyncTaskRunner dataRequest = new AsyncTaskRunner();
            // None of the callbacks touch views; each posts a Message to messageHandler, which was
            // created on the main thread and handles it there.
            dataRequest.execute(this, true, new PushResultListener() {

                @Override
                public ApiResponse onAsyncRun() {
                    LogUtil.logDebug("MyDishMenuListActivity", "RESULT_CODE_NOLOGIN");
                    DishMenuDataSource dataSource = DishMenuDataSource
                            .getInstance();
                    ApiResponse apiResult = dataSource
                            .getMyDishMenus(pageIndex);

                    // For a "100" code message 2 is posted from here, and the response is still
                    // returned to the runner.
                    if ("100".equals(apiResult.code)) {

                        Message msg = messageHandler
                                .obtainMessage(2);
                        msg.obj = apiResult;
                        messageHandler.sendMessage(msg);
                    }

                    return apiResult;
                }

                @Override
                public void onSuccess(ItemData apiResult) {
                    LogUtil.logDebug("MyDishMenuListActivity", "RESULT_CODE_SUCCESS");
                    // The result rides in Message.obj; handleMessage casts it back to ApiResponse.
                    Message msg = messageHandler.obtainMessage(
                            3,
                            apiResult);
                    messageHandler.sendMessage(msg);
                }

                @Override
                public void onError(ItemData apiResult) {
                    LogUtil.logDebug("MyDishMenuListActivity", "RESULT_CODE_ERROR");
                    Message msg = messageHandler.obtainMessage(
                            1,
                            apiResult);
                    messageHandler.sendMessage(msg);

                }

            });
        }
    }

    @SuppressWarnings("unchecked")
    private void handleLoadResult(Message msg) {

        if (msg != null) {
            ApiResponse result = (ApiResponse) msg.obj;

            // The data of a successful response is expected to be a list of DishMenuJsonViewModel.
            List<DishMenuJsonViewModel> results = (List<DishMenuJsonViewModel>) result.data;

            // Page 1 replaces the whole list (refresh, retry, delete, connectivity change); later
            // pages are appended.
            if (pageIndex == 1) {
                // 下拉刷新
                dishMenus.clear();
            }

            dishMenus.addAll(results);

            adapter.notifyDataSetChanged();

            updateRefreshMode();

            // A successful load after the network page was shown restores the list page.
            if (viewState == 4 && contentView != null) {
                viewState = 5;
                setContentView(contentView);
            }

            // A page shorter than 15 items is taken as the last: 15 items leave load-more on, 7
            // items turn it off and end the refresh.
            if (results.size() < 15) {
                // 无更多数据
                dishListView.setHasMoreData(false);
                dishListView.onRefreshComplete();
            } else {
                dishListView.setHasMoreData(true);
            }
        }
    }

    /**
     * Also used by onLoadMore when offline, leaving load-more available so the user can try again.
     */
    private void setPullLoadEnabled(boolean enabled) {
        dishListView.setHasMoreData(enabled);
    }

    private void bindListeners() {
        titleBackLayout.setOnClickListener(this);

        dishListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        LogUtil.logDebug("MyDishMenuListActivity", "\u672a\u6d88\u8d39\u4e0b\u62c9\u5237\u65b0");

                        // Offline pull-down skips the request; showContent ends the refresh and
                        // shows either the network page or a toast.
                        if (!NetworkUtil.isNetworkAvailable()) {
                            showContent();
                        } else {
                            pageIndex = 1;
                            loadDishMenus();
                        }

                    }

                    @Override
                    public void onLoadMore() {
                        // pageIndex is not reset here; after the last successful page it already
                        // points to the next one.
                        LogUtil.logDebug("MyDishMenuListActivity", "\u672a\u6d88\u8d39\u4e0a\u62c9\u52a0\u8f7d\u66f4\u591a");
                        if (!NetworkUtil.isNetworkAvailable()) {
                            showToast(getString(R.string.off_line_toast));
                            setPullLoadEnabled(true);
                        } else {
                            loadDishMenus();
                        }

                    }
                });
    }

    private void findViews() {
        titleText = (TextView) contentView
                .findViewById(R.id.title_with_back_title_btn_mid);
        titleBackLayout = (LinearLayout) contentView
                .findViewById(R.id.title_with_back_title_btn_left);
        dishListView = (PullToRefreshListView) contentView
                .findViewById(R.id.my_dish_listview);
        // Both directions to start with; updateRefreshMode narrows this once a result arrives.
        dishListView.setMode(PullToRefreshBase.Mode.BOTH);

        // Runs inside findViews because the adapter needs dishListView to be found first.
        initListAdapter();
    }

    private void initNoDataView() {
        // This view reaches the screen only when updateRefreshMode sets it as the list's empty
        // view.
        noDataView = LayoutInflater.from(this).inflate(R.layout.no_data, null);
        TextView noDataTv = (TextView) noDataView
                .findViewById(R.id.tv_no_data);
        // The text is set once here; updateRefreshMode reuses this view as it is.
        noDataTv.setText(getString(R.string.my_dish_menu_data));
    }

    private void setTitle() {
        titleText.setText(R.string.my_paidui_item_my_dish_menu_list);
        titleBackLayout.setVisibility(View.VISIBLE);
    }

    private void initListAdapter() {
        ListView listView = dishListView.getRefreshableView();
        adapter = new DishMenuAdapter(this, dishMenus, listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    private void initNetworkDisabledView() {
        networkDisabledView = LayoutInflater.from(this).inflate(
                R.layout.network_is_disabled, null);

        // Looked up in networkDisabledView, so the back button on that page gets its own listener.
        LinearLayout contentTitleBackLayout = (LinearLayout) networkDisabledView.findViewById(R.id.title_with_back_title_btn_left);
        TextView lefttext = (TextView) networkDisabledView.findViewById(R.id.tv_title_with_back_left);

        lefttext.setBackgroundResource(R.drawable.back_btn_bk);
        contentTitleBackLayout.setVisibility(View.VISIBLE);
        contentTitleBackLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyDishMenuListActivity.this.finish();
            }
        });

        TextView contentTitleMid = (TextView) networkDisabledView
                .findViewById(R.id.title_with_back_title_btn_mid);
        // The network page repeats the list page's title and hides the right-hand title button.
        contentTitleMid.setText(R.string.my_paidui_item_my_dish_menu_list);
        contentTitleMid.setVisibility(View.VISIBLE);
        LinearLayout contentTitleRight = (LinearLayout) networkDisabledView
                .findViewById(R.id.title_with_back_title_btn_right);
        contentTitleRight.setVisibility(View.INVISIBLE);

        Button retry = (Button) networkDisabledView
                .findViewById(R.id.btn_refresh);
        retry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click action is passed to postDedupedMessage under the button's id as a
                // string, with 6000 as its second argument.
                postDedupedMessage(v.getId() + "", 6000, new PdwActivityBase.ClickAction() {

                    @Override
                    public void execute() {
                        // When still offline the retry does nothing and the network page stays.
                        if (NetworkUtil.isNetworkAvailable()) {

                            // The list page is set back before the request, so the result lands in
                            // a visible list.
                            setContentView(contentView);
                            // 重试后
                            pageIndex = 1;
                            // The header is hidden so this reload does not appear as a pull-down
                            // refresh.
                            dishListView.setHeaderVisible(false);
                            loadDishMenus();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onBroadcastReceived(String action, Object obj) {
        if (action.equals("ACTION_DEL_MY_DISH")) {

            // Removing the tapped item first updates the list before the server reload completes.
            if (selectedDish != null) {
                dishMenus.remove(selectedDish);

                adapter.notifyDataSetChanged();
            }

            // Offline, only the local removal happens and a toast is shown.
            if (!NetworkUtil.isNetworkAvailable()) {
                showToast(getString(R.string.off_line_toast));

            } else {
                // 删除后重新加载
                pageIndex = 1;
                loadDishMenus();
            }
        } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)
                && (dishMenus.size() <= 0)) {
            // 网络发生变化
            pageIndex = 1;
            dishListView.setHeaderVisible(false);
            loadDishMenus();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here (true is returned) because finish already handled it; other keys
        // go to the base class.
        boolean returnVal = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                finish();
                break;
            }
            default: {
                returnVal = super.onKeyDown(keyCode, event);
                break;
            }
        }

        return returnVal;
    }

    /**
     * [Summary] onClick 点击事件监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_with_back_title_btn_left:
                finish();
                break;
        }

    }

    @Override
    public void finish() {
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and closes the
        // activities above it before this one finishes.
        Intent intent_toMain = new Intent(this, MainActivity.class);
        intent_toMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent_toMain);
        super.finish();
    }

}
