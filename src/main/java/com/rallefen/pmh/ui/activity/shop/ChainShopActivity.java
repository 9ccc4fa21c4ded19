/*
 * Lists shops reached from a shop detail or a coupon as a paged pull-to-refresh list, with an
 * error layout when nothing can be shown. The "jump" extra picks both the title and the data
 * source: 7 builds the list from the shop detail in the intent, and 8 builds it from the coupon in
 * the intent. Refresh and load-more both run LoadShopsTask, which asks ShopModelConverter for page
 * pageIndex off the main thread and hands the result to showShops on the main thread. The loading
 * flag allows one load at a time, pageIndex advances after each non-empty page, and for jump 7 the
 * current shop is filtered out once.
 */
package com.rallefen.pmh.ui.activity.shop;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.framework.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshListView;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.datamodel.CouponDataModel;
import com.rallefen.pmh.model.viewmodel.ShopDetailViewModel;
import com.rallefen.pmh.model.viewmodel.ShopListViewModel;
import com.rallefen.pmh.ui.activity.ActivityBase;

import java.util.ArrayList;
import java.util.List;

import unnamed.HttpClientUtil;
import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.PreferenceUtil;
import unnamed.ShopListAdapter;
import unnamed.ShopModelConverter;
import unnamed.TitleBarHelper;

/**
 * @description 连锁分店
 *
 */
public class ChainShopActivity extends ActivityBase {
    private static final String TAG = "ChainShopActivity";
    /**
     * Taken from the "jump" extra, 0 when absent; it picks the title and the data source, and 7
     * also turns on filtering of the current shop.
     */
    private int jumpType;
    /**
     * When true, the title bars are hidden and an empty result installs the no-data view.
     */
    private boolean hideTitle;

    // 数据加载类
    private boolean shopRemoved;
    /**
     * Page to request next, starting at 1; it goes up after each non-empty page, and returns to 1
     * on refresh, where the list is cleared when that page arrives.
     */
    private int pageIndex = 1;
    private String areaId;
    private ShopDetailViewModel shopDetail;
    private CouponDataModel coupon;

    // UI
    private View listContentView;
    private View networkErrorView;
    private TextView titleView;
    private TextView offlineTitleView;

    // 分店列表
    private ListView listView;
    private List<ShopListViewModel> shops;
    private PullToRefreshListView shopListView;
    private ShopListAdapter shopAdapter;
    private boolean lastLoadEmpty;
    private View emptyView;
    /**
     * True from the start of a refresh or load-more until showShops finishes. A gesture that
     * arrives meanwhile only completes the refresh animation, and onResume and the error view's
     * refresh button leave the layout alone while it is set.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: shops must exist before initContentView builds the adapter on it, and
        // listContentView exists only after initContentView.
        readIntentParams();
        initShopList();
        initContentView();
        setContentView(listContentView);
    }

    private void readIntentParams() {
        if (getIntent() == null) {
            finish();
        }

        jumpType = getIntent().getIntExtra("jump", 0);
        areaId = getIntent().getStringExtra("KEY_JUMP_AREA_ID");
    }

    private void initShopList() {
        shops = new ArrayList<>();
    }

    private void initContentView() {
        TitleBarHelper.setTitle(this, getString(R.string.chain_shop_activity_name));
        listContentView = View.inflate(this, R.layout.detail_chain_shoplist, null);
        initTitleBar();

        shopListView = (PullToRefreshListView) listContentView.findViewById(R.id.lv_chain_shoplist);
        shopListView.setMode(Mode.BOTH);
        listView = shopListView.getRefreshableView();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View arg1, int position,
                    long arg3) {
                if (!NetworkUtil.isNetworkAvailable()) {
                    showToast(getString(R.string.network_is_not_available));
                } else {
                    LogUtil.logDebug(TAG, "当前进入listview点击事件" + position);
                    // Looked up through the list view's adapter by the raw click position.
                    ShopListViewModel item = (ShopListViewModel) listView.getAdapter().getItem(position);
                    openShopDetail(item);
                }
            }
        });
        shopAdapter = new ShopListAdapter(this, shops, listView);
        listView.setAdapter(shopAdapter);
        shopListView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!loading) {
                    loading = true;
                    // Refresh starts over: both modes come back, page 1 is requested, which clears
                    // the list when it arrives, and the own-shop filter is armed again.
                    shopListView.setMode(Mode.BOTH);
                    pageIndex = 1;
                    shopRemoved = false;
                    loadNextPage();
                } else {
                    shopListView.onRefreshComplete();
                }
            }

            @Override
            public void onLoadMore() {
                // Load-more sets loading; it is cleared again in showShops.
                if (!loading) {
                    loading = true;
                    // Load-more keeps pageIndex, so the page after the last loaded one is fetched.
                    loadNextPage();
                } else {
                    shopListView.onRefreshComplete();
                }
            }
        });
    }

    private void initErrorView() {
        networkErrorView = View.inflate(this, R.layout.network_is_disabled, null);
        offlineTitleView = (TextView) networkErrorView
                .findViewById(R.id.title_with_back_title_btn_mid);
        if (hideTitle) {
            ((RelativeLayout) networkErrorView.findViewById(R.id.title_with_back_title_btn_bk))
                    .setVisibility(View.GONE);
        }
        offlineTitleView.setText(""); // 设置为空，不显示标题
        Button refresh = (Button) networkErrorView.findViewById(R.id.btn_refresh);
        LinearLayout titleBack = (LinearLayout) networkErrorView
                .findViewById(R.id.title_with_back_title_btn_left);
        setTitleText(networkErrorView);
        titleBack.setVisibility(View.VISIBLE);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.isNetworkAvailable() && !loading) {
                    // Only switches back to the list layout and shows the refresh header; nothing
                    // is fetched directly here.
                    setContentView(listContentView);
                    shopListView.setHeaderVisible(true);
                }
            }
        });
    }

    private void showErrorView() {
        if (networkErrorView == null) {
            initErrorView();
        }
        setContentView(networkErrorView);
    }

    private void initTitleBar() {
        LinearLayout titleBack = (LinearLayout) listContentView
                .findViewById(R.id.title_with_back_title_btn_left);
        titleBack.setVisibility(View.VISIBLE);
        titleBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitleText(listContentView);
        if (hideTitle) {
            listContentView.findViewById(R.id.title_shop_list).setVisibility(View.GONE);
        }
    }

    private void setTitleText(View contentView) {
        titleView = (TextView) contentView.findViewById(R.id.title_with_back_title_btn_mid);

        String title = "";
        // Any other jump value leaves the title empty, and 9 has a title but no data source in
        // fetchShopsFromIntent.
        switch (jumpType) {
            case 7:
                title = getString(R.string.shop_detail_other_chainshop);
                break;
            case 8:
                title = getString(R.string.shop_list_support_shop);
                break;
            case 9:
                title = getString(R.string.find_search_find_result);
                break;
        }
        titleView.setText(title);
    }

    private List<ShopListViewModel> fetchShopsFromIntent() {
        List<ShopListViewModel> models = null;
        // Runs on the LoadShopsTask worker thread and reads the current pageIndex and areaId; jump
        // values other than 7 and 8 return null, which showShops treats as an empty page.
        switch (jumpType) {
            case 7:
                shopDetail = (ShopDetailViewModel) getIntent().getSerializableExtra("SHOP_INFO_DATA_MODEL");
                models = ShopModelConverter.getShopListByBase(pageIndex,areaId,ShopModelConverter.toShopBaseModel(shopDetail));
                break;
            case 8:
                coupon = (CouponDataModel) getIntent().getSerializableExtra("KEY_JUMP_COUPON");
                models = ShopModelConverter.getShopListByCoupon(pageIndex,areaId,coupon);
                break;
        }
        return models;
    }

    private void loadNextPage() {
        loadShops(false);
    }

    private void loadShops(boolean state) {
        LogUtil.logDebug("ChainShopActivity", "从我的券进入，开始下载分店信息");
        new LoadShopsTask().execute();
    }

    private void showShops(List<ShopListViewModel> shops) {
        shopListView.setMode(Mode.BOTH);

        // Three cases. Online, the page is shown normally. Offline with an empty list, it goes
        // through the offline path. Offline with rows already shown, the page is dropped and only
        // a toast appears.
        if (NetworkUtil.isNetworkAvailable()) {
            showOnlineShops(shops);
            lastLoadEmpty = false;
        } else if ((this.shops != null && this.shops.size() <= 0)) {
            // 如何也没有数据，加载离线缓存数据
            showOfflineShops(shops);
        } else {
            showToast(getString(R.string.off_line_toast));
        }
        // This becomes the number of pages loaded so far, because pageIndex was already advanced
        // for a non-empty page. With 15 rows per full page, a first load of 15 rows gives
        // pageIndex 2, count 1 and 15 >= 15, so load-more stays on. A first load of 9 rows gives 9
        // < 15 and turns it off.
        int currentPageItemCount = pageIndex;
        if (shops != null && shops.size() > 0) {
            currentPageItemCount--;
        }
        if (this.shops.size() >= currentPageItemCount * 15) {
            shopListView.setHasMoreData(true);
        } else if (shopRemoved
                && this.shops.size() == currentPageItemCount * 15 - 1) {
            // 删除了自己，假设还有下一页
            shopListView.setHasMoreData(true);
            shopListView.setMode(Mode.BOTH);
        } else if (this.shops.size() == 0) {
            // An empty list keeps only pull-down refresh, so load-more cannot be triggered.
            shopListView.setMode(Mode.PULL_DOWN_TO_REFRESH);
        } else {
            shopListView.setHasMoreData(false);
            shopListView.onRefreshComplete();
            shopListView.setMode(Mode.BOTH);
        }

        shopAdapter.notifyDataSetChanged();
        if (shopListView.getVisibility() != View.VISIBLE) {
            shopListView.setVisibility(View.VISIBLE);
        }
        // Clearing the flag here ends the busy state set by onRefresh or onLoadMore, and each
        // branch above reaches this line.
        loading = false;
    }

    private void showOfflineShops(List<ShopListViewModel> shops) {
        // Page 1 means a fresh start, so old rows are dropped before any new ones are added.
        if (pageIndex == 1) {
            this.shops.clear();
            shopAdapter.notifyDataSetChanged();
        }
        if (shops == null || shops.size() == 0) {
            if (this.shops.size() == 0) {
                showErrorView();
            } else {
                showToast(getString(R.string.off_line_toast));
            }
            shopListView.onRefreshComplete();
            // Load-more stays on even though nothing arrived.
            shopListView.setHasMoreData(true);
        } else {
            filterOwnShop(shops);
            pageIndex++;
            this.shops.addAll(shops);
            shopAdapter.notifyDataSetChanged();
            shopListView.setHasMoreData(true);
            showToast(getString(R.string.off_line_toast));
        }
    }

    // 过滤自己，从分店进来才过滤自己，其他进来不需要过滤
    private void filterOwnShop(List<ShopListViewModel> shopList) {
        // Only jump 7 filters, and only until the shop has been removed once.
        if (jumpType != 7 || shopRemoved) {
            return;
        }
        for (int i = 0; i < shopList.size(); i++) {
            // Compares against the shop detail that fetchShopsFromIntent stored for jump 7; the
            // list passed in is changed in place before it is appended.
            if (shopList.get(i).getShopId().equals(shopDetail.getShopId())) {
                shopList.remove(i);
                shopRemoved = true;
            }
        }
    }

    private void showOnlineShops(List<ShopListViewModel> shops) {
        if (pageIndex == 1) {
            this.shops.clear();
            shopAdapter.notifyDataSetChanged();
        }
        if (shops == null || shops.size() == 0) {
            // HttpClientUtil.enabled splits an empty result. When it is false, an empty list shows
            // the error layout and a non-empty list gets a toast. When it is true, the data has
            // ended, so load-more is turned off and the list layout is shown.
            if (!HttpClientUtil.enabled) {
                if (this.shops.size() == 0) {
                    showErrorView();
                } else {
                    showToast(getString(R.string.off_line_toast));
                }
            } else {
                if (this.shops.size() == 0) {
                    shopListView.setMode(Mode.PULL_DOWN_TO_REFRESH);
                }
                shopListView.onRefreshComplete();
                shopListView.setHasMoreData(false);
                setContentView(listContentView);
            }
            // The no-data view is installed only when hideTitle is set.
            if ((this.shops != null && this.shops.size() == 0) || lastLoadEmpty) {
                if (hideTitle) {
                    showEmptyView();
                }
            }
        } else {
            filterOwnShop(shops);
            pageIndex++;
            this.shops.addAll(shops);
            shopAdapter.notifyDataSetChanged();
            shopListView.setHasMoreData(true);

            setContentView(listContentView);
            // Rows are shown even when HttpClientUtil.enabled is false, with a toast added.
            if (!HttpClientUtil.enabled) {
                showToast(getString(R.string.off_line_toast));
            }
        }
    }

    private void showEmptyView() {
        // Built once; its text depends on hideTitle at that moment, and with hideTitle the list is
        // also cleared.
        if (emptyView == null) {
            emptyView = LayoutInflater.from(this).inflate(R.layout.no_data, null);
            TextView tvNoData = (TextView) emptyView.findViewById(R.id.tv_no_data);
            ImageView ivNoData = (ImageView) emptyView.findViewById(R.id.iv_no_data);
            if (hideTitle) {
                this.shops.clear();
                shopAdapter.notifyDataSetChanged();
                tvNoData.setText(R.string.favorable_merchant_null);
            } else {
                ivNoData.setVisibility(View.GONE);
                tvNoData.setTextColor(Color.BLACK);
                tvNoData.setGravity(Gravity.CENTER);
                tvNoData.setText(R.string.not_find_match_data);

            }

        }
        shopListView.setEmptyView(emptyView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // KEY_FAVOURITE_SHOP is a one-shot flag: seeing it shows the refresh header and removes
        // it, so the next resume does not react to it again.
        if (PreferenceUtil.getBoolean(this, "com.rallefen.system.config",
                "KEY_FAVOURITE_SHOP")) {
            shopListView.setHeaderVisible(true);
            PreferenceUtil
                    .remove(this, "com.rallefen.system.config", "KEY_FAVOURITE_SHOP");
        } else if (hideTitle && lastLoadEmpty && !loading) {
            shopListView.setHeaderVisible(true);
        }
        // While a load runs, the current layout is kept so showShops can choose it; otherwise the
        // list layout comes back, and an empty list gets the refresh header.
        if (!loading) {
            setContentView(listContentView);
            if (this.shops.size() == 0) {
                shopListView.setHeaderVisible(true);
            }
        }
    }

    private void openShopDetail(ShopListViewModel item) {
        Intent intent = new Intent(this, ShopDetailActivity.class);
        intent.putExtra("jump_shop_id", item.getShopId());
        intent.putExtra("jump_shop_name",  item.getShopName());
        startActivity(intent);
    }

    /**
     * doInBackground runs fetchShopsFromIntent on a worker thread, and onPostExecute on the main
     * thread passes the list to showShops, which is the only place loading is cleared.
     */
    class LoadShopsTask extends AsyncTask<Void, Void, List<ShopListViewModel>> {

        @Override
        protected List<ShopListViewModel> doInBackground(Void... params) {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(List<ShopListViewModel> data) {
            deliverResult(data);
        }

        protected List<ShopListViewModel> loadInBackground(Void... params) {
            return fetchShopsFromIntent();
        }

        /**
         * Called on the main thread to deliver the result.
         */
        protected void deliverResult(List<ShopListViewModel> data) {
            // AsyncTask's own onPostExecute does nothing, so this call only keeps the super chain.
            super.onPostExecute(data);
            showShops(data);
        }
    }

}
