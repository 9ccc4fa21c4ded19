/*
 * Shows a pull-to-refresh list of home-page activities, topped by a header gallery of banner items
 * that scrolls by itself. requestData loads the data through HomeService in the background. On
 * success, handleSuccess turns the response into list items and passes its marquee list to
 * bindGallery, which builds the header, adapter and scroll handler on first use. AutoPlayThread
 * runs alongside, posting scroll messages to autoPlayHandler about once a second; the handler
 * applies them to the gallery on the UI thread. The lifecycle methods start and stop that thread,
 * and every tap in the list or the gallery goes through openActivityItem.
 */
package com.rallefen.pmh.ui.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.framework.widget.pulltorefresh.PullToRefreshListView;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.HomeActivityJsonViewModel;
import com.rallefen.pmh.model.viewmodel.HomeActivitySchemeItemsViewModel;
import com.rallefen.pmh.model.viewmodel.HomeActivityViewModel;
import com.rallefen.pmh.ui.activity.ListRefreshActivity;
import com.rallefen.pmh.widget.CircleFlowIndicator;
import com.rallefen.pmh.widget.PicGallery;

import java.util.ArrayList;
import java.util.List;

import unnamed.AsyncTaskRunner;
import unnamed.DensityUtil;
import unnamed.HomeActivityIntentHelper;
import unnamed.HomeActivityListAdapter;
import unnamed.HomeBannerAdapter;
import unnamed.HomeService;
import unnamed.ItemData;
import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.PushResultListener;
import unnamed.ApiResponse;

public class HomePageListActivity extends ListRefreshActivity<HomeActivitySchemeItemsViewModel> {
	
	private PullToRefreshListView listView;								//列表控件
	private HomeActivityListAdapter listAdapter;						//列表适配器
	
	private View headerView;											//顶部广告栏对象
	private PicGallery gallery;											//六边形对象
	
	private HomeBannerAdapter galleryAdapter;							//六边形适配器
	private List<HomeActivityViewModel> marqueeList;					//绑定六边形的数据列表
	
	/**
	 * With a screenHeight value of 1280 the header is (int)(0.40625 * 1280) = 520 pixels tall.
	 */
	private float headerHeightRatio = 0.40625F;							//顶部六边形和屏幕宽度的比例
	/**
	 * Taken from the first element of the pair returned by DensityUtil.getScreenSize. It sets both
	 * the header height and the offset of each automatic gallery scroll.
	 */
	private int screenHeight;											//屏幕分辩率
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read before the list is built because bindGallery and the scroll handler both size from
		// it.
		this.screenHeight = DensityUtil.getScreenSize(this).first.intValue();
		this.setTitle(R.string.app_name);
		this.setListLayoutResId(R.layout.home_page_list_layout);
		this.setShowBack(false);								// 不显示返回按钮

		// Without a network the list layout is not shown at all and the error view is shown
		// instead.
		if (NetworkUtil.isNetworkAvailable()) {
			this.showListLayout();
		} else {
			this.showNetworkError();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		startGalleryAutoPlay();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopGalleryAutoPlay();
	}

	@Override
	protected void onDestroy() {
		stopGalleryAutoPlay();
		super.onDestroy();
	}

	/**
	 * Setting running to false ends the thread's loop, and the interrupt cuts short any sleep in
	 * progress; removing what==1 messages drops scrolls that are queued but not yet handled. Both
	 * checks are needed because either object may not exist yet.
	 */
	private void stopGalleryAutoPlay() {
		if (this.autoPlayThread != null) {
			this.autoPlayThread.running = false;
			this.autoPlayThread.interrupt();
		}
		if (this.autoPlayHandler != null) {
			this.autoPlayHandler.removeMessages(1);
		}
	}

	@Override
	protected void createListView() {
		super.createListView();
		this.listView = this.getPullListView();
		this.listAdapter = new HomeActivityListAdapter(this, this.getDataList(),
				this.listView.getRefreshableView());
		this.listAdapter.setClickListener(tagClickListener);
		this.setListAdapter(this.listAdapter);
	}

	@Override
	protected void createNoDataView() {
		super.createNoDataView();
		TextView textView = (TextView) this.getNoDataView().findViewById(R.id.tv_no_data);
		textView.setText(R.string.home_page_no_data);
	}
	
	/**
	 * Each list row carries its HomeActivityViewModel as the view tag, and the listener reads it
	 * from there.
	 */
	private View.OnClickListener tagClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View view) {
			HomeActivityViewModel viewModel = (HomeActivityViewModel) view.getTag();
			openActivityItem(viewModel);			
		}
	};
	
	private AdapterView.OnItemClickListener galleryItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			HomeActivityViewModel selectedItem = HomePageListActivity.this.galleryAdapter.getModel(position);
			openActivityItem(selectedItem);
		}
	};
	
    /**
     * 打开活动项目
     * @param viewModel: 活动项实体
     */
    private void openActivityItem(HomeActivityViewModel viewModel){
    	// When no intent can be built for the item, the tap is ignored.
    	if (viewModel == null){ return ; }
    	Intent intent = HomeActivityIntentHelper.createHomeActivityIntent(this, viewModel);
    	if (intent != null) {
			this.startActivity(intent);
		}
    }
		
	/**
	 * 初始化六边形自动滚动的Handler
	 */
	public void initRefreshListener() {
		
		// Each call creates a new Handler; bindGallery calls this only on its first run, when
		// gallery is null.
		this.autoPlayDirection = 1;
		this.autoPlayHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				
				// arg1 1 scrolls by -screenHeight and arg1 2 by +screenHeight; any other arg1
				// falls back to +screenHeight.
				if(msg.what == 1){
					int scroll = screenHeight;
					if (msg.arg1 == 1){
						scroll = -screenHeight;
					}
					
					if (msg.arg1 == 2){
						scroll = screenHeight;
					}
					HomePageListActivity.this.gallery.scrollByOffset(scroll);
				}				
			}
		};
	}
	
	/**
	 * 绑定六边形
	 * 
	 * @param items
	 */
	private void bindGallery(List<HomeActivityViewModel> items) {
		// The first call builds the header and gallery, later calls only refresh the data.
		if (this.gallery == null) { // 第一次进入

			if (this.headerView == null) {
				this.headerView = LayoutInflater.from(this).inflate(
						R.layout.activity_main_base_item, null);
				// header的大小按实际情况而论
				int galleryHeight = (int) (headerHeightRatio * this.screenHeight);
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.FILL_PARENT, galleryHeight);
				headerView.setLayoutParams(layoutParams);
			}

			this.marqueeList = new ArrayList<HomeActivityViewModel>();
			this.gallery = (PicGallery) headerView.findViewById(R.id.gallery_pic_auto);
			
			ListView refreshableView = listView.getRefreshableView();
			// Removing before adding keeps the header from being attached to the ListView twice.
			refreshableView.removeHeaderView(headerView);
			refreshableView.addHeaderView(headerView, null, true);
			refreshableView.setHeaderDividersEnabled(true);

			this.initRefreshListener();
		}

		// The adapter holds this same list object, so clearing and refilling it in place followed
		// by notifyDataSetChanged is enough to update the gallery.
		this.marqueeList.clear();
		this.marqueeList.addAll(items);

		if (this.galleryAdapter == null) {
			CircleFlowIndicator circleFlowIndicator = (CircleFlowIndicator) headerView
					.findViewById(R.id.view_pic_indicator);
			this.galleryAdapter = new HomeBannerAdapter(
					HomePageListActivity.this, this.marqueeList, this.screenHeight);
			this.gallery.setAdapter(this.galleryAdapter);
			this.gallery.setFlowIndicator(circleFlowIndicator);
			this.gallery.setOnItemClickListener(galleryItemClickListener);

		} else {
			this.galleryAdapter.notifyDataSetChanged();
		}

		// The starting position is a multiple of the item count, e.g. 4 items give 400000, which
		// is far from position 0, where AutoPlayThread reverses direction.
		this.gallery.setSelection(this.marqueeList.size() * 100000); // 把Gallery的滚动位置设置到marqueeList.size()*100000
		this.startGalleryAutoPlay();
	}

	@Override
	protected synchronized void requestData() {
		
		// Returns at once while the hasMore flag is set and sets it before starting, so a second
		// call made before the flag is cleared starts no further request.
		if(this.isHasMore()){ return ; }		
		this.setHasMore(true);
		new AsyncTaskRunner(true).execute(this, true, true, new PushResultListener() {
			
			@Override
			public ItemData onAsyncRun() {
				return requestHomeData();
				
			}

			@Override
			public void onError(ItemData serviceResult) {
				ApiResponse result = (ApiResponse)serviceResult;
				handleError(result);
			}

			@Override
			public void onSuccess(ItemData serviceResult) {
				handleSuccess((ApiResponse)serviceResult);
				
			}

			// Replaces result.data with the list items built from the JSON model before passing
			// the response on with code 100. The gallery is bound first, so marqueeList is
			// non-null when it is checked for emptiness.
			void handleSuccess(ApiResponse result){
				
				HomeActivityJsonViewModel model = (HomeActivityJsonViewModel)result.data;
				result.data = HomeActivityIntentHelper.buildHomeActivityItems(model);
				bindGallery(model.getMarqueeList());//为slideView添加数据
		    	setKeepEmptyView(!marqueeList.isEmpty());

				sendHandlerMessage(100, result);
			}
			
			void handleError(ApiResponse result){
				// Errors are passed on with code -100 and do not touch the gallery.
				sendHandlerMessage(-100, result);
			}
			
			/** 网络请求 */
			ApiResponse requestHomeData(){
				// Requests the page after the current one, getPageIndex() + 1.
				return HomeService.getInstance().getHomeData("00040015", getPageIndex() + 1);
			}
		});
	}
	
	/** ---------------------------广告栏的自动滚动--------------------------- */
	private AutoPlayThread autoPlayThread; // 自动播放
	private Handler autoPlayHandler; // 六边形自动播放定时器的handler
	/**
	 * Written from AutoPlayThread and read on the UI thread when the message is built; it starts
	 * as 1 in initRefreshListener.
	 */
	private int autoPlayDirection; // 六边形自动滚动的方向:1->左滚动,2->右滚动

	class AutoPlayThread extends Thread {

		/**
		 * Volatile so that a false written by stopGalleryAutoPlay on the UI thread is seen by the
		 * loop.
		 */
		public volatile boolean running;

		public AutoPlayThread() {
			this.running = true;
			// Requires gallery to be non-null. startGalleryAutoPlay only creates the thread when
			// marqueeList has items, and bindGallery assigns gallery before it fills that list.
			HomePageListActivity.this.gallery.resetTouchState();
		}

		@Override
		public void run() {
			while (this.running) {
				// Scrolls only when no finger is down and at least 5000 ms have passed since the
				// last finger-up; otherwise it sleeps 1000 ms and checks again.
				if (!HomePageListActivity.this.gallery.isTouching()&& 
						(System.currentTimeMillis() - HomePageListActivity.this.gallery.getFingerUpTime()) >= 5000) {
					if (!HomePageListActivity.this.gallery.isTouching() || this.running) {
						// 如果不是手指按住Gallery而且Gallery没有处于飞滑状态并且此AutoPlayThread是运行的
						int maxItemIndex = HomePageListActivity.this.gallery.getCount() - 1;
						// Reaching index 0 switches the direction to 1 and reaching the last index
						// switches it to 2. Between the two ends the last direction is kept.
						if (HomePageListActivity.this.gallery.getSelectedItemPosition() == 0) {
							HomePageListActivity.this.autoPlayDirection = 1;// 到头左滚动
						}
						if (HomePageListActivity.this.gallery.getSelectedItemPosition() == maxItemIndex) {
							HomePageListActivity.this.autoPlayDirection = 2;// 到头右滚动
						}
						// 发送滚动的Message给Handler处理
						Message msg = HomePageListActivity.this.autoPlayHandler.obtainMessage();
						msg.what = 1;
						msg.arg1 = HomePageListActivity.this.autoPlayDirection;
						HomePageListActivity.this.autoPlayHandler.sendMessage(msg);
						try {
							Thread.sleep(1000); // 每次滚动的间隔
						} catch (InterruptedException e) {
							// An interrupt from stopGalleryAutoPlay lands here and is only logged;
							// the loop then exits because running is already false.
							LogUtil.logWarnThrowable("HomePageListActivity", e);
						}
					}
				} else {
					try {
						Thread.sleep(1000); // 控制AutoPlayThread的生命
					} catch (InterruptedException e) {
						LogUtil.logWarnThrowable("HomePageListActivity", e);
					}
				}
			}
		}
	}

	public void startGalleryAutoPlay() {
		// Needs at least two items, and starts a thread only when none exists or the last one has
		// stopped, so onResume and bindGallery calling this together do not start a second thread.
		if (this.marqueeList != null && this.marqueeList.size() > 1
				&& (autoPlayThread == null || !autoPlayThread.running)) {
			LogUtil.logDebug("HomePageListActivity", "setGalleryAutoPlay  start");
			this.gallery.setAnimationDuration(500);
			this.autoPlayThread = new AutoPlayThread();
			this.autoPlayThread.start();
		}
	}
}
