/*
 * Shows the user's exchanged gifts in a paged pull-to-refresh list built on ListRefreshActivity,
 * which supplies the data list, page index and message handler. onCreate chooses between the list
 * layout and the network-error view, and createListView attaches MyGiftListAdapter to the
 * inherited data list. requestData fetches page getPageIndex()+1 through PointMallService and
 * posts the reply back as message 100 on success or -100 on error.
 */
package com.rallefen.pmh.ui.activity.user;

import android.os.Bundle;
import android.widget.TextView;

import com.rallefen.framework.widget.pulltorefresh.PullToRefreshListView;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.MyGiftJsonViewModel;
import com.rallefen.pmh.ui.activity.ListRefreshActivity;

import unnamed.AsyncTaskRunner;
import unnamed.MyGiftListAdapter;
import unnamed.ItemData;
import unnamed.NetworkUtil;
import unnamed.PointMallService;
import unnamed.PushResultListener;
import unnamed.ApiResponse;

/**
 * <p>
 * 我的换礼
 * </p>
 * 
 */
public class MyGiftsActivity extends ListRefreshActivity<MyGiftJsonViewModel> {

    private MyGiftListAdapter giftAdapter;
    
    private PullToRefreshListView giftListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.my_gifts);
        
        setListLayoutResId(R.layout.my_gift_layout);

        // The network is checked once at creation; with no network, the error view is shown
        // instead of the list.
        if (NetworkUtil.isNetworkAvailable()) {
            showListLayout();
        } else {
            showNetworkError();
        }


    }
    
    @Override
    protected void createListView() {
        super.createListView();
        giftListView = getPullListView();
        
        // The adapter receives the list returned by getDataList(), the same one onResume checks
        // for emptiness.
        giftAdapter = new MyGiftListAdapter(this, getDataList());
        setListAdapter(giftAdapter);
    }
    
    @Override
    protected void createNoDataView() {
        super.createNoDataView();

        TextView tvNoData = (TextView) getNoDataView().findViewById(R.id.tv_no_data);
        tvNoData.setText(R.string.no_change_gift);
    }
    
    @Override
    protected void onDataLoaded() {
        // Expanded rows are reset only when the first page was loaded (index 0 or 1), so appending
        // later pages keeps the items the user expanded.
        if (giftAdapter != null && (getPageIndex() == 0 || getPageIndex() == 1)) {
            giftAdapter.clearExpanded();
        }
    }


    @Override
    protected synchronized void requestData() {
        
        // Proceeds only while isHasMore() is false and sets it to true at once, so a second call
        // before the flag is cleared does nothing; synchronized keeps that check and set together.
        if (!isHasMore()) {
            setHasMore(true);
            AsyncTaskRunner taskRunner = new AsyncTaskRunner(true);
            taskRunner.execute(this, true, new PushResultListener() {
                
                @Override
                public void onSuccess(ItemData result) {
                    handleSuccess((ApiResponse) result);
                }
                
                @Override
                public void onError(ItemData result) {
                    handleError((ApiResponse) result);
                    
                }

                @Override
                public ItemData onAsyncRun() {
                    return fetchGifts();
                }
                
                /** 
                 * <p>Description: 获取礼品数据 </p> 
                 * @return 
                 */
                public ApiResponse fetchGifts() {
                    PointMallService pointMallService = PointMallService.getInstance();
                    
                    // Requests the page after the current index; index 0 fetches page 1.
                    ApiResponse result = pointMallService.getMyGiftList(MyGiftsActivity.this.getPageIndex() + 1);
             
                    
                    return result;
                }
                
                public void handleSuccess(ApiResponse serviceResult) {
                    // Messages 100 and -100 are handled by the base class's handler.
                    MyGiftsActivity.this.sendHandlerMessage(100, serviceResult);
                }
                
                public void handleError(ApiResponse serviceResult) {
                    MyGiftsActivity.this.sendHandlerMessage(-100, serviceResult);

                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Shows the pull header again on return when no gifts are listed yet.
        if ((getDataList() == null || getDataList().isEmpty())
                && giftListView != null) {
            giftListView.setHeaderVisible(true);
        }
    }
}
