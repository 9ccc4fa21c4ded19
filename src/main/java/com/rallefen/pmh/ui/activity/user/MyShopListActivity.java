/*
 * Lists shops in a pull-to-refresh list with paging, opens a shop's detail screen on tap, and
 * falls back to a network-error view or a no-data view when nothing can be shown. loadShops gets a
 * page from ShopModelConverter through AsyncTaskRunner and posts the ApiResponse to
 * messageHandler. Message 1 goes to showShops and message 2 to the error handling, where status
 * "5" instead replaces the list. showShops hands off to showFetchedShops when the network is up
 * and to showCachedShops when it is not, then works out from the list size and pageNo whether
 * load-more stays on. isLoading, pageNo and shopList are shared by all of these. A change
 * broadcast from the shop detail screen resets pageNo and loads again.
 */
package com.rallefen.pmh.ui.activity.user;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.framework.widget.pulltorefresh.PullToRefreshBase;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshListView;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.ShopListViewModel;
import com.rallefen.pmh.ui.activity.ActivityBase;
import com.rallefen.pmh.ui.activity.shop.ShopDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AsyncTaskRunner;
import unnamed.HttpClientUtil;
import unnamed.ItemData;
import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.PreferenceUtil;
import unnamed.PushResultListener;
import unnamed.ApiResponse;
import unnamed.ShopListAdapter;
import unnamed.ShopModelConverter;
import unnamed.TitleBarHelper;

public class MyShopListActivity extends ActivityBase {

    /**
     * Set by loadShops and cleared only in showShops, showReplacedShops and the error branch of
     * messageHandler. Both refresh callbacks and the error screen's refresh button check it before
     * doing anything.
     */
    private boolean isLoading;
    // 页面控件

    private PullToRefreshListView shopListView;
    private ListView listView;
    private ShopListAdapter shopAdapter;
    /**
     * Shared with ShopListAdapter, so every change is made in place and followed by
     * notifyDataSetChanged.
     */
    private List<ShopListViewModel> shopList;
    private View contentView;

    private View networkErrorView;
    private TextView titleView;
    /**
     * Next page to request. showFetchedShops advances it when a page returns rows and
     * showCachedShops leaves it alone. Pull-down, the status "5" path and the detail broadcast set
     * it back to 1.
     */
    private int pageNo = 1;

    private View noDataView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initList must run before initPage, because createContentView builds the adapter around
        // shopList.
        initList();
        initPage();
        // No load starts here. onResume finds the list empty and calls setHeaderVisible(true) on
        // the list, the same call the error screen's refresh button makes.
        setContentView(contentView);

    }
    
    private void initList(){
        shopList = new ArrayList<ShopListViewModel>();
    }

    private void initPage() {

        TitleBarHelper.setTitle(this, getString(R.string.chain_shop_activity_name));
        createContentView();
    }

    private void createContentView() {
        contentView = View.inflate(this, R.layout.detail_chain_shoplist, null);
        
        LinearLayout leftView = (LinearLayout) contentView
                .findViewById(R.id.title_with_back_title_btn_left);        
        leftView.setVisibility(View.VISIBLE);
        leftView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        
        TextView titleView =  (TextView) contentView.findViewById(R.id.title_with_back_title_btn_mid);
        titleView.setText(R.string.my_paidui_merchant);

        shopListView = (PullToRefreshListView) contentView.findViewById(R.id.lv_chain_shoplist);
        shopListView.setMode(PullToRefreshBase.Mode.BOTH);

        listView = shopListView.getRefreshableView();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                // Reads through the ListView's own adapter. If header views are present, the
                // position counts them, and ListView's wrapping adapter still maps it to the right
                // row.
                ShopListViewModel model = (ShopListViewModel) listView.getAdapter().getItem(arg2);

                Intent intent = new Intent(MyShopListActivity.this, ShopDetailActivity.class);
                // The detail screen gets the id, the name and the smart-dish flag of the tapped
                // row.
                intent.putExtra("jump_shop_id", model.getShopId());
                intent.putExtra("jump_shop_name", model.getShopName());
                intent.putExtra("JUMP_IS_SUPPORT_SMART_DISH", model.isIntelligentDish());

                // 标示从收藏店铺节点出来的
                intent.putExtra("key_jump_from_my_shop", true);

                startActivity(intent);
            }
        });

        shopAdapter = new ShopListAdapter(this, shopList, listView, 6);
        listView.setAdapter(shopAdapter);

        shopListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // This check also keeps pageNo and the mode from being reset while a load is
                // running, not only the request itself.
                if( !isLoading ) {
                    // Restores load-more, which showShops turns off while the list is empty.
                    shopListView.setMode(PullToRefreshBase.Mode.BOTH);
                    pageNo = 1;
                    loadShops();
                }
            }

            @Override
            public void onLoadMore() {
                if( !isLoading ) {
                    loadShops();
                }
            }
        });

    }


    private void createNetworkErrorView() {
        networkErrorView = View.inflate(this, R.layout.network_is_disabled, null);
        titleView = (TextView) networkErrorView
                .findViewById(R.id.title_with_back_title_btn_mid);
        titleView.setText("");
        Button refreshBtn = (Button) networkErrorView.findViewById(R.id.btn_refresh);
        
        titleView.setText(R.string.my_paidui_merchant);
        
        LinearLayout leftView = (LinearLayout) networkErrorView
                .findViewById(R.id.title_with_back_title_btn_left);
        leftView.setVisibility(View.VISIBLE);
        leftView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        
        

        refreshBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Does nothing when offline or while a load runs. Otherwise it returns to the list
                // view first and then calls setHeaderVisible(true) on the list.
                if( NetworkUtil.isNetworkAvailable() && !isLoading ) {

                    setContentView(contentView);
                    shopListView.setHeaderVisible(true);
                }
            }
        });

    }

    private void showNetworkError() {
        if( networkErrorView == null ) {
            createNetworkErrorView();
        }

        setContentView(networkErrorView);
    }

    private void loadShops() {
        if( !isLoading ) {
            isLoading = true;
            new AsyncTaskRunner(true).execute(this, true, new PushResultListener() {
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

                public void handleSuccess(ApiResponse result) {
                    // Results go through messageHandler, which belongs to the thread that built
                    // the activity. A null result posts no message.
                    if( result != null ) {
                        Message message = messageHandler.obtainMessage(1, result);
                        messageHandler.sendMessage(message);
                    }
                }

                public ApiResponse loadData() {
                    // Asks for pageNo as it stands when this runs. The second argument is always
                    // null here.
                    return ShopModelConverter.getShopListResult(pageNo, null);
                }

                public void handleError(ApiResponse item) {
                    if( item != null ) {
                        Message message = messageHandler.obtainMessage(2, item);
                        messageHandler.sendMessage(message);
                    }
                }
            });
        }
    }

    private void showShops(List<ShopListViewModel> tempShopList) {

        // Load-more is switched on first; the checks below may turn it off again.
        shopListView.setMode(PullToRefreshBase.Mode.BOTH);

        // The network state at display time picks the branch. Fetched rows advance pageNo, cached
        // rows do not.
        if( NetworkUtil.isNetworkAvailable() ) {
            showFetchedShops(tempShopList);
        } else {
            showCachedShops(tempShopList);
        }

        // tempPageNo is the page just shown. Online, page 1 with 15 rows moves pageNo to 2, so
        // tempPageNo is 1 and 15 >= 15 keeps load-more on. 14 rows hit the 15 - 1 case and also
        // keep it on. 8 rows fall to the last branch and turn it off. No rows leave pageNo and
        // tempPageNo at 1 with an empty list, which gives pull-down only. Offline, pageNo is not
        // advanced, so on page 1 tempPageNo is 0 and any non-empty list passes the first check.
        int tempPageNo = pageNo;
        if( tempShopList != null && tempShopList.size() > 0 ) {
            tempPageNo = pageNo - 1;
        }
        
        if( shopList.size() >= tempPageNo * 15 ) {
            shopListView.setHasMoreData(true);
        } else if( shopList.size() == tempPageNo * 15 - 1 ) {
            shopListView.setHasMoreData(true);
            shopListView.setMode(PullToRefreshBase.Mode.BOTH);
        } else if( shopList.size() == 0 ) {
            shopListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        } else {
            shopListView.setHasMoreData(false);
            shopListView.onRefreshComplete();
            shopListView.setMode(PullToRefreshBase.Mode.BOTH);
        }

        shopAdapter.notifyDataSetChanged();
        if( shopListView.getVisibility() != View.VISIBLE ) {
            shopListView.setVisibility(View.VISIBLE);
        }

        // Ends the load started by loadShops. On the success path this is the only place the flag
        // is cleared.
        isLoading = false;
    }

    private void showCachedShops(List<ShopListViewModel> tempShopList) {

        // A first page replaces the list, so the list is cleared and redrawn before the new rows
        // are checked.
        if( pageNo == 1 ) {
            shopList.clear();
            shopAdapter.notifyDataSetChanged();
        }
        // With no cached rows, the error screen appears only if nothing is left to show; otherwise
        // rows from earlier pages stay and an offline toast appears. On page 1 the list was just
        // cleared, so this case always leads to the error screen.
        if( tempShopList == null || tempShopList.size() == 0 ) {
            if( shopList.size() == 0 ) {
                showNetworkError();
            } else {
                showToast(getString(R.string.off_line_toast));
            }

            shopListView.onRefreshComplete();
            // Load-more stays on so the user can try again.
            shopListView.setHasMoreData(true);
            return;
        }

        shopList.addAll(tempShopList);

        shopAdapter.notifyDataSetChanged();
        shopListView.setHasMoreData(true);

        // Cached rows are always marked with the offline toast.
        showToast(getString(R.string.off_line_toast));
    }

    private void showFetchedShops(List<ShopListViewModel> tempShopList) {
        if( pageNo == 1 ) {
            shopList.clear();
            shopAdapter.notifyDataSetChanged();
        }
        if( tempShopList == null || tempShopList.size() == 0 ) {
            if( !HttpClientUtil.enabled ) {
                if( shopList.size() == 0 ) {
                    showNetworkError();
                } else {
                    showToast(getString(R.string.off_line_toast));
                }
            } else {
                // An empty list offers pull-down only. Load-more is switched off because the
                // server returned no further rows.
                if( shopList.size() == 0 ) {
                    shopListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                }
                shopListView.onRefreshComplete();
                shopListView.setHasMoreData(false);
                setContentView(contentView);
            }
            // Whenever the list ends up empty, in either branch above, the no-data view is set as
            // the list's empty view.
            if( shopList != null && shopList.size() == 0 ) {
                showNoData();
            }
            return;
        }

        // Advanced before the rows are added, so showShops sees pageNo as the next page and
        // subtracts one from it.
        pageNo++;

        shopList.addAll(tempShopList);
        shopAdapter.notifyDataSetChanged();
        shopListView.setHasMoreData(true);
        setContentView(contentView);

        if( !HttpClientUtil.enabled ) {
            showToast(getString(R.string.off_line_toast));
        }

    }
    
    
    /**
     * Handles status "5" from messageHandler. The response's rows replace the whole list, pageNo
     * goes back to 1, the load ends and the offline toast is shown.
     */
    private void showReplacedShops(List<ShopListViewModel> replacedShops) {
        
        shopList.clear();
        
        shopList.addAll(replacedShops);
        shopAdapter.notifyDataSetChanged();
        shopListView.setHasMoreData(true);
        setContentView(contentView);
        
        showToast(getString(R.string.off_line_toast));
        
        isLoading = false;
        pageNo = 1;
        
    }

    /**
     * Built with no explicit looper, so it handles messages on the looper of the thread that
     * created the activity. Message 1 carries a success result and message 2 an error result.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch( msg.what ) {
                case 1:
                    ApiResponse result1 = (ApiResponse) msg.obj;
                    @SuppressWarnings("unchecked")
                    List<ShopListViewModel> tempShopList = (List<ShopListViewModel>) result1.data;
                    showShops(tempShopList);
                    break;
                case 2:
                    LogUtil.logDebug("MyShopListActivity", "提交失败");
                    ApiResponse result2 = (ApiResponse) msg.obj;
                    
                    // Status "5" carries a list in data and is treated as a replacement, not an
                    // error. The return skips the flag and mode resets below because
                    // showReplacedShops does its own.
                    if(result2.status.equals("5")){
                        @SuppressWarnings("unchecked")
                        List<ShopListViewModel> replacedShops = (List<ShopListViewModel>) result2.data;
                        showReplacedShops(replacedShops);
                        return;
                    }

                    isLoading = false;
                    shopListView.setHasMoreData(true);
                    shopListView.setMode(PullToRefreshBase.Mode.BOTH);
                    // Status "100", or any failure on the first page, replaces the screen with the
                    // error view. A failure on a later page keeps the rows and reports through
                    // showResultError.
                    if( "100".equals(result2.status) || pageNo == 1 ) {
                        showNetworkError();
                    } else {
                        shopAdapter.notifyDataSetChanged();
                        showResultError(result2);
                    }
                    break;
                default:
                    break;
            }
        }

    };
    
    
    private void showNoData() {
        // Built once and reused; each call sets it again as the list's empty view.
        if( noDataView == null ) {
            noDataView = LayoutInflater.from(this).inflate(R.layout.no_data, null);
            
            ImageView iv = (ImageView) noDataView.findViewById(R.id.iv_no_data);
            iv.setVisibility(View.GONE);

            TextView tvNoData = (TextView) noDataView.findViewById(R.id.tv_no_data);
            shopList.clear();
            shopAdapter.notifyDataSetChanged();
            tvNoData.setText(R.string.favorable_merchant_null);
        }
        shopListView.setEmptyView(noDataView);
    }
    
    
    @Override
    protected void registerFilters(IntentFilter filter) {
        // Lets onBroadcastReceived receive the shop detail screen's change notice.
        filter.addAction("SHOP_DETAIL_BIND_USER_DATA_CHANGE");
    }

    @Override
    protected void onBroadcastReceived(String action, Object data) {

        super.onBroadcastReceived(action, data);

        if( "SHOP_DETAIL_BIND_USER_DATA_CHANGE".equals(action) ) {
            if( data != null ) {
                // pageNo is reset as soon as data arrives, even when the flag below is missing or
                // the load is skipped because one is already running.
                pageNo = 1;
                @SuppressWarnings("unchecked")
                HashMap<String, Object> params = (HashMap<String, Object>) data;

                Object object = params.get("shop_detail_is_collect");

                if( object != null ) {
                    int isCollect = (Integer) object;
                    // A value of 0 or 1 reloads from the first page; any other value leaves the
                    // list as it is.
                    if( isCollect == 0
                            || isCollect == 1 ) {
                        loadShops();
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag acts once: it is removed right after setHeaderVisible(true) is called.
        if( PreferenceUtil.getBoolean(this, "com.rallefen.system.config",
                "KEY_FAVOURITE_SHOP") ) {
            shopListView.setHeaderVisible(true);
            PreferenceUtil.remove(this, "com.rallefen.system.config",
                    "KEY_FAVOURITE_SHOP");
        }

        // On every resume with an empty list, including the first one after onCreate, the list
        // view goes back over any error screen and setHeaderVisible(true) is called.
        if( shopList == null || shopList.size() <= 0 ) {
            setContentView(contentView);
            shopListView.setHeaderVisible(true);
        }

    }

}
