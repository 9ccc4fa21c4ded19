/*
 * Shows the shops taking part in a point activity as a pull-to-refresh list. Pages of five are
 * fetched from ShopService on a background runner, and the result goes back to the base list
 * activity as handler messages. onCreate reads the activity id from the intent and shows either
 * the list or the network error layout, and createListView builds the adapter and the click
 * handling. While the list is empty, onResume registers an address listener whose callback stores
 * the located position and shows the refresh header; onPause removes it. Tapping a shop opens
 * DishListActivityGroup for it.
 */
package com.rallefen.pmh.ui.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.rallefen.framework.business.model.AreaModel;
import com.rallefen.framework.location.Address;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshListView;
import com.rallefen.pmh.R;
import com.rallefen.pmh.library.PMHApplication;
import com.rallefen.pmh.model.viewmodel.ShopListViewModel;
import com.rallefen.pmh.ui.activity.ListRefreshActivity;

import unnamed.ApiResponse;
import unnamed.AsyncTaskRunner;
import unnamed.BaseDataService;
import unnamed.ItemData;
import unnamed.LocationService;
import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.PushResultListener;
import unnamed.ShopListAdapter;
import unnamed.ShopModelConverter;
import unnamed.ShopService;
import unnamed.TitleBarHelper;

public class ActivityShopListActivity extends ListRefreshActivity<ShopListViewModel> {
    private static final String TAG = "DishShopListActivity";
    private String categoryId;
    private String keyword;
    /**
     * Overwritten before each request with the current city's area id when BaseDataService has
     * one; otherwise the previous value, null at first, is sent.
     */
    private String areaId;
    /**
     * Read once in onCreate from the "PointActivityId" extra and sent with every shop request; it
     * stays null when there is no intent.
     */
    private String pointActivityId;
    private LocationService.AddressListener cityListener;
    private PullToRefreshListView refreshListView;
    private ShopListAdapter adapter2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle(R.string.activity_shop_list_title);
        // The listener must exist before onResume registers it, so it is built here rather than
        // lazily.
        initCityListener();
        readPointActivityId();

        if (NetworkUtil.isNetworkAvailable()) {
            showListLayout();
        } else {
            showNetworkError();
        }
        TitleBarHelper.setTitle(this, getString(R.string.activity_shop_list_activity_name));
    }

    private void readPointActivityId() {
        Intent intent = getIntent();
        if (intent != null) {
            pointActivityId = intent.getStringExtra("PointActivityId");
        }
    }

    private void initCityListener() {
        cityListener = new LocationService.AddressListener() {
            @Override
            public void onAddressLocated(final Address address, AreaModel cityModel) {
                LogUtil.logDebug(TAG, "onReceiveCity");

                // Storing the location and showing the header are posted to the UI thread, so the
                // list view is touched there whatever thread delivers the address.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (address != null) {
                            PMHApplication.persistLocation(address.getLatitude(), address.getLongitude(), address.getAddress());
                        }

                        // refreshListView is assigned only in createListView, so a callback that
                        // arrives before then stores the location but shows no header.
                        if (refreshListView != null) {
                            refreshListView.setHeaderVisible(true);
                        }
                    }
                });
            }
        };
    }

    @Override
    protected void createListView() {
        super.createListView();
        // Must follow super.createListView(), which supplies the pull list view read here and by
        // the click listener.
        refreshListView = getPullListView();
        adapter2 = new ShopListAdapter(context, getDataList(), refreshListView.getRefreshableView(),5);
        setListAdapter(adapter2);
        initRefreshListener();
    }

    protected void initRefreshListener() {
        LogUtil.logDebug(TAG, "setListener");
        refreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {
                if (!NetworkUtil.isNetworkAvailable()) {
                    showToast(getString(R.string.network_is_not_available));
                } else {
                    if (position <= refreshListView.getRefreshableView().getAdapter().getCount()) {
                        // The item is looked up by raw click position through the list view's
                        // adapter, and its id, name and intelligent-dish flag go to the next
                        // screen as extras.
                        ShopListViewModel item = (ShopListViewModel) refreshListView.getRefreshableView().getAdapter().getItem(position);
                        Intent intent = new Intent(ActivityShopListActivity.this, DishListActivityGroup.class);
                        intent.putExtra("jump_shop_id", item.getShopId());
                        intent.putExtra("jump_shop_name", item.getShopName());
                        intent.putExtra("JUMP_IS_SUPPORT_SMART_DISH", item.isIntelligentDish());
                        startActivity(intent);

                        showMessage(ActivityShopListActivity.this, getString(R.string.btn_support_order_dish_item));
                    }
                }
            }
        });
    }

    @Override
    protected synchronized void requestData() {
        // A request starts only while isHasMore() is false, and the flag is set at once, so later
        // calls do nothing until it is cleared elsewhere; synchronized stops two threads from both
        // passing the check.
        if (!isHasMore()) {
            setHasMore(true);
            new AsyncTaskRunner().execute(ActivityShopListActivity.this, new PushResultListener() {
                @Override
                public ItemData onAsyncRun() {
                    // Runs off the main thread; onSuccess or onError then passes the response on
                    // as handler message 100 or -100.
                    return fetchShops();
                }

                @Override
                public void onError(ItemData itemData) {
                    sendFailure((ApiResponse) itemData);
                }

                @Override
                public void onSuccess(ItemData itemData) {
                    sendSuccess((ApiResponse) itemData);
                }

                public void sendSuccess(final ApiResponse response) {
                    sendHandlerMessage(100, response);
                }

                public void sendFailure(final ApiResponse response) {
                    sendHandlerMessage(-100, response);
                }

                public ApiResponse fetchShops() {
                    AreaModel area = BaseDataService.getInstance().getCurrentCity();
                    if (area != null) {
                        areaId = area.AreaId;
                    }
                    // Asks for the page after the current one with five shops per page; for
                    // example, with page index 0 the call requests page 1.
                    ApiResponse response = ShopService.getInstance().getPointActivityShops(pointActivityId, categoryId, keyword, areaId, getPageIndex() + 1, 5);
                    return response;
                }
            });
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The address listener is wanted only while nothing has loaded yet; once the list has
        // rows, resuming no longer registers it.
        if ((getDataList() == null || getDataList().isEmpty())) {
            ShopModelConverter.registerListener(cityListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume registers it again while the list is still empty.
        LocationService.getInstance().removeAddressListener(cityListener);
    }
}
