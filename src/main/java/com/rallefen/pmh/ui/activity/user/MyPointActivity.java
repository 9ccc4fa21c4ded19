/*
 * Shows the current point balance and a paged list of point records in a pull-to-refresh list, and
 * replaces the whole content view with a network-error screen when the first page cannot be shown.
 * onCreate builds the views, wires the listeners and starts the first load. Pull-down and
 * load-more both go through loadPoints, which gets a page from PointService through
 * AsyncTaskRunner and passes the ApiResponse to showPoints or handleLoadError. isLoading, pageNo,
 * pointList and pointViewModel are the state these steps share: one request at a time, the page to
 * ask for, the rows behind the adapter, and the last first-page model used for offline decisions.
 */
package com.rallefen.pmh.ui.activity.user;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshBase;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshListView;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.PointDetailModel;
import com.rallefen.pmh.model.viewmodel.PointJsonViewModel;
import com.rallefen.pmh.ui.activity.ActivityBase;

import java.util.ArrayList;
import java.util.List;

import unnamed.AsyncTaskRunner;
import unnamed.ItemData;
import unnamed.NetworkUtil;
import unnamed.PointDetailAdapter;
import unnamed.PointService;
import unnamed.PushResultListener;
import unnamed.ApiResponse;
import unnamed.StringUtils;
import unnamed.TitleBarHelper;

public class MyPointActivity extends ActivityBase implements View.OnClickListener {

    /**
     * Set before a request starts and cleared in both the success and the error callback.
     * loadPoints ignores calls while it is true, so a pull during a running load starts nothing.
     */
    private boolean              isLoading;
    private PullToRefreshListView pointListView;

    /**
     * Page number passed to getMyPoints. Pull-down resets it to 1, and showPoints advances it only
     * when a page returns 15 or more records, so after a short page it stays on the page just
     * read.
     */
    private int pageNo = 1;

    private TextView  titleView, currentPointView;
    private PointDetailAdapter pointAdapter;
    private View       networkErrorView, emptyView;
    private View       rootView;
    private LinearLayout backLayout;

    /**
     * Starts as an empty model from initData and is replaced only by a non-null first-page result,
     * so it is never null. handleLoadError and onResume read its current point to judge whether a
     * balance is already known.
     */
    private PointJsonViewModel pointViewModel;
    /**
     * The same list object is given to PointDetailAdapter, so showPoints edits it in place and
     * calls notifyDataSetChanged instead of building a new adapter.
     */
    private List<PointDetailModel>  pointList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run first, because findViews looks up views in rootView and setAdapter binds
        // pointList, and both are created here.
        initData();

        setContentView(rootView);

        // 页面逻辑初始化
        initUi();

        // The first load runs with pageNo at 1, so its result fills the balance text and starts
        // the list from empty.
        loadPoints();
        TitleBarHelper.setTitle(this, getString(R.string.my_credit_list_activity_name));
        
    }

    private void initUi() {
        findViews();
        setupTitle();
        setListeners();
    }

    private void initData() {

        // Inflated once and kept, so showPoints can switch back to it with setContentView after
        // the error screen has been shown.
        rootView = LayoutInflater.from(this).inflate(R.layout.my_point_view, null);
        pointViewModel = new PointJsonViewModel();
        pointList = new ArrayList<PointDetailModel>();
    }

    private void setAdapter() {
        // The adapter goes on the inner ListView that the pull-to-refresh wrapper holds, not on
        // the wrapper itself.
        ListView pointListRefreshView = pointListView.getRefreshableView();
        pointAdapter = new PointDetailAdapter(this, pointList);
        pointListRefreshView.setAdapter(pointAdapter);
    }

    private void setListeners() {

        backLayout.setOnClickListener(this);
        pointListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The reset happens even when loadPoints then returns early because a load is
                // already running.
                pageNo = 1;
                loadPoints();
            }

            @Override
            public void onLoadMore() {
                // Reuses pageNo as showPoints left it; that method has already advanced it after a
                // full page.
                loadPoints();
            }
        });
        

    }

    private void findViews() {
        titleView = (TextView) rootView.findViewById(R.id.title_with_back_title_btn_mid);
        currentPointView = (TextView) rootView.findViewById(R.id.tv_current_point);
        backLayout = (LinearLayout) rootView.findViewById(R.id.title_with_back_title_btn_left);
        pointListView = (PullToRefreshListView) rootView.findViewById(R.id.my_point_listview);
        // BOTH allows pull-down and load-more. showPoints drops to pull-down only while the list
        // is empty.
        pointListView.setMode(PullToRefreshBase.Mode.BOTH);
        setAdapter();
    }

    private void setupTitle() {
        titleView.setText(getString(R.string.my_point_title));
        backLayout.setVisibility(View.VISIBLE);

    }

    private void createNetworkErrorView() {
        // Built lazily by showNetworkError and kept for later errors. This layout has its own
        // title bar, so its back button, title and right slot are set up here.
        networkErrorView = LayoutInflater.from(this).inflate(R.layout.network_is_disabled, null);
        LinearLayout leftView = (LinearLayout) networkErrorView
                .findViewById(R.id.title_with_back_title_btn_left);
        TextView leftTv = (TextView) networkErrorView.findViewById(R.id.tv_title_with_back_left);

        leftTv.setBackgroundResource(R.drawable.back_btn_bk);

        leftView.setVisibility(View.VISIBLE);
        leftView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });


        TextView titleView = (TextView) networkErrorView.findViewById(R.id.title_with_back_title_btn_mid);
        titleView.setText(R.string.my_point_title);
        titleView.setVisibility(View.VISIBLE);


        LinearLayout rightView = (LinearLayout) networkErrorView
                .findViewById(R.id.title_with_back_title_btn_right);
        rightView.setVisibility(View.INVISIBLE);

        Button refreshBtn = (Button) networkErrorView.findViewById(R.id.btn_refresh);
        // The refresh button shares onClick with the rest of the screen and is handled by its
        // btn_refresh case.
        refreshBtn.setOnClickListener(this);
    }

    private void loadPoints() {
        if( !isLoading ) {
            isLoading = true;
            new AsyncTaskRunner(true).execute(this, true, true, new PushResultListener() {

                @Override
                public ItemData onAsyncRun() {
                    return loadData();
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

                    showPoints(result);
                    isLoading = false;
                }

                public ApiResponse loadData() {
                    // Reads pageNo at the moment it runs, not when the listener was created.
                    return PointService.getInstance().getMyPoints(pageNo);
                }

                public void handleError(ApiResponse item) {
                    handleLoadError(item);
                    isLoading = false;
                }
            });
        }
    }

    private void showPoints(ApiResponse result) {

        if( null == result ) {
            return;
        }

        // This local hides the field of the same name. The field takes the result only from a
        // first-page load that returned a model.
        PointJsonViewModel pointViewModel = (PointJsonViewModel) result.data;

        // Only the first page carries the balance shown at the top; later pages leave the stored
        // model and the balance text alone.
        if( pageNo == 1 && pointViewModel != null ) {
            this.pointViewModel = pointViewModel;
            currentPointView.setText(pointViewModel.getCurrentPoint());
        }

        // A result with no model is treated as a failure only on the first page. On later pages
        // the rows already shown are left as they were.
        if( pointViewModel == null ) {
            if( pageNo == 1 ) {
                showNetworkError();
            }
            return;
        }
        // Puts rootView back in case an earlier failed load replaced it with the error screen.
        setContentView(rootView);
        List<PointDetailModel> tempPointList = pointViewModel.getPointDetailList();
        if( tempPointList != null ) {
            if( pageNo == 1 ) {
                pointList.clear();
            }
            pointList.addAll(tempPointList);
            pointAdapter.notifyDataSetChanged();

            // A page of fewer than 15 records is taken as the last one. Example: 15 records on
            // page 1 move pageNo to 2 and keep load-more on; 7 records on page 2 leave pageNo at 2
            // and turn load-more off.
            if( tempPointList.isEmpty() || tempPointList.size() < 15 ) {
                pointListView.setHasMoreData(false);
                pointListView.onRefreshComplete();

            } else {
                pageNo++;
                pointListView.setHasMoreData(true);
            }
        } else {
            // A model with no detail list leaves the rows untouched and keeps load-more available.
            pointListView.setHasMoreData(true);
        }

        if( emptyView == null ) {
            emptyView = rootView.findViewById(R.id.empty_view);
        }

        // With no rows, the empty view is shown and load-more is turned off, because there is
        // nothing to page through.
        if( pointList.isEmpty() ) {
            emptyView.setVisibility(View.VISIBLE);
            pointListView.setEmptyView(emptyView);
            pointListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        } else {

            emptyView.setVisibility(View.GONE);
            pointListView.setMode(PullToRefreshBase.Mode.BOTH);
        }

    }

    private void handleLoadError(ApiResponse item) {
        // Called before the null check so the refresh indicator stops even when no response came
        // back.
        pointListView.onRefreshComplete();
        if( null == item ) {
            return;
        }
        // For status "100" on the first page, a balance already known from an earlier load stays
        // on screen and only a toast appears; otherwise the error screen replaces it. Any other
        // status, or a failure on a later page, goes to showResultError.
        if( "100".equals(item.status) && pageNo == 1 ) {
            if( pointViewModel != null && pointViewModel.getCurrentPoint() != null ) {
                showToast(getString(R.string.off_line_toast));
            } else {
                showNetworkError();
            }
        } else {
            showResultError(item);
        }
    }

    private void showNetworkError() {
        if( networkErrorView == null ) {
            createNetworkErrorView();
        }
        setContentView(networkErrorView);
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog;
        // Id 3 is the id that onClick passes to showDialog for the rules view. Every other id
        // falls back to the base class.
        if( 3 == id ) {
            dialog = createDialog(this, getString(R.string.point_rules),
                    getString(R.string.point_rules_info), getString(R.string.btn_text_ensure), null)
                    .create(id);
            dialog.setCancelable(true);
        } else {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Copied to a final local so the ClickAction below can read it.
        final int viewid = v.getId();

        postDedupedMessage("MyPointActivity", 1000, new PdwActivityBase.ClickAction() {

            @Override
            public void execute() {
                switch( viewid ) {
                    case R.id.lv_rules:
                        showDialog(3);
                        break;
                    case R.id.title_with_back_title_btn_left:
                        finish();
                        break;
                    // When no load is running and the network is up, this case falls through to
                    // default and then reaches showMessage like the other cases. Otherwise the
                    // return skips showMessage.
                    case R.id.btn_refresh:
                        if( !isLoading && NetworkUtil.isNetworkAvailable() ) {
                            pointListView.setHeaderVisible(true);
                        } else {
                            return;
                        }
                    default:
                        break;
                }

                showMessage(MyPointActivity.this, "");

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // pointViewModel is never null here (see the field), so this fires whenever the stored
        // balance is empty, no load is running and the network is up.
        if( !isLoading && NetworkUtil.isNetworkAvailable()
                && (pointViewModel != null && StringUtils.isEmpty(pointViewModel.getCurrentPoint())) ) {
            pointListView.setHeaderVisible(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        /*
         * 监听返回键的时候
         */
        boolean ret = false;
        // Back finishes the screen directly and reports the key as handled. Other keys go to the
        // base class.
        if( keyCode == KeyEvent.KEYCODE_BACK ) {
            finish();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

}
