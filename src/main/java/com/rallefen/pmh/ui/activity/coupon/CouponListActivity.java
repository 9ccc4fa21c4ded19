/*
 * Shows coupons in a ViewPager. The first page lists all coupons, and a second page of favorites
 * is added only while the user is logged in; the radio group and the pager select each other. Each
 * page is a pull-to-refresh list: pulling down resets that page's counter and reloads, and
 * load-more asks for the next page. loadCoupons fetches through AsyncTaskRunner, and postResult
 * hands the response to the handler as code 100/101 on success or -100/-101 on failure, which
 * routes it to appendCoupons or handleLoadResult. Tapping a coupon opens its detail screen, whose
 * returned count updates the all list.
 */
package com.rallefen.pmh.ui.activity.coupon;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshBase;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshListView;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.datamodel.CouponListDataModel;
import com.rallefen.pmh.ui.activity.ActivityBase;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiResponse;
import unnamed.AsyncTaskRunner;
import unnamed.CouponListAdapter;
import unnamed.CouponService;
import unnamed.CustomPagerAdapter;
import unnamed.ItemData;
import unnamed.NetworkUtil;
import unnamed.PushResultListener;
import unnamed.SettingsManager;
import unnamed.TitleBarHelper;

/**
 * 优惠券列表
 * 
 */
public class CouponListActivity extends ActivityBase {
	// 布局
	private LinearLayout llContent;// 内容区域
	/**
	 * Pages come from pageViews: index 0 is the all page, index 1 the favorite page when present.
	 */
	private ViewPager contentPager;
	private View contentView;
	private CustomPagerAdapter pagerAdapter;

	// 分类区域
	private View allCouponView;
	private View favoriteCouponView;

	// 分类无数据页面
	private View allNoDataView;
	private View favoriteNoDataView;

	// 列表
	private PullToRefreshListView favoriteListView;
	private PullToRefreshListView allListView;

	// 分类
	private RadioGroup radioGroup;
	private RadioButton allRadioButton;
	private RadioButton favoriteRadioButton;

	// 适配器
	private CouponListAdapter allAdapter;
	private CouponListAdapter favoriteAdapter;

	// 分页
	private int allPageIndex;
	/**
	 * Each counter holds the number of pages that returned items; a fetch requests counter + 1,
	 * and a pull-down resets it to 0.
	 */
	private int favoritePageIndex;
	/**
	 * Backing list of the pager adapter; pages are added or removed here and then
	 * pagerAdapter.notifyDataSetChanged() is called.
	 */
	private List<View> pageViews = new ArrayList<View>();
	// 标记加载状态
	private boolean allLoading;
	/**
	 * Set in loadCoupons and cleared in appendCoupons or handleLoadResult, so a second request for
	 * the same page type is ignored while one is pending.
	 */
	private boolean favoriteLoading;

	/**
	 * These lists are handed to the adapters and changed in place, so notifyDataSetChanged on the
	 * adapter shows their new contents.
	 */
	private List<CouponListDataModel> allCoupons = new ArrayList<CouponListDataModel>();
	private List<CouponListDataModel> favoriteCoupons = new ArrayList<CouponListDataModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.refreshView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so a user who logged in on another screen gets the favorite page
		// on return.
		this.refreshView();
	}

	/**
	 * Builds the views once (while contentView is null), then on each call adds the favorite page
	 * if the user is logged in and it was never created, and re-sets the title and content view.
	 */
	protected void refreshView() {

		// 首先获取所有的优惠券数据（公共页面）
		if (this.contentView == null) {
			this.initViews();
			if (allListView != null) {
				// Showing the header on the all list starts its first load, as onPageSelected also
				// does for an empty page.
				allListView.setHeaderVisible(true);
			}
		}
		// 当处于登录状态时刷新适配器
		if (SettingsManager.getInstance().isLoggedIn() && radioGroup != null) {
			radioGroup.setVisibility(View.VISIBLE);
			// Guarded so the favorite page and its adapter are created at most once, even though
			// refreshView runs on every resume and after every successful load.
			if (this.favoriteCouponView == null
					&& !pageViews.contains(favoriteCouponView)) {
				// 初始化我的收藏页面
				favoriteCouponView = createPageView(1);
				favoriteListView = (PullToRefreshListView) favoriteCouponView
						.findViewById(R.id.pl_listview);
				favoriteAdapter = new CouponListAdapter(this, favoriteCoupons,
						5,
						favoriteListView.getRefreshableView());
				favoriteListView.getRefreshableView()
						.setAdapter(favoriteAdapter);
				pageViews.add(favoriteCouponView);
			}
			pagerAdapter.notifyDataSetChanged();
		}
		TitleBarHelper.setTitle(this, getString(R.string.home_page_iv_coupon));
		this.setContentView(this.contentView);
	}

	// 显示无数据页面
	protected void showEmptyView(PullToRefreshListView refreshListView,
			int pageType) {
		// If the list has no empty view yet, refreshView runs first, so the views and pages exist
		// before a new one is attached.
		if (refreshListView.getEmptyView() == null) {
			refreshView();
		}
		View emptyView = createEmptyView(pageType);
		emptyView.setVisibility(View.VISIBLE);
		// Pull-down only, so an empty list offers a reload but no load-more.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		refreshListView.setEmptyView(emptyView);
	}

	
	protected void initViews() {
		// 设置布局
		contentView = LayoutInflater.from(this).inflate(
				R.layout.coupon_list_layout, null);
		llContent = (LinearLayout) contentView.findViewById(R.id.ll_content);
		contentPager = (ViewPager) contentView.findViewById(R.id.v_content_pager);
		contentPager.setOnPageChangeListener(pageChangeListener);
		radioGroup = (RadioGroup) contentView.findViewById(R.id.radio_group);
		allRadioButton = (RadioButton) contentView
				.findViewById(R.id.rbtn_couponsub_all);
		favoriteRadioButton = (RadioButton) contentView
				.findViewById(R.id.rbtn_conpusub_favorite);
		radioGroup.setOnCheckedChangeListener(checkedChangeListener);
		// 初始化所有的优惠券页面
		allCouponView = createPageView(0);
		allListView = (PullToRefreshListView) allCouponView
				.findViewById(R.id.pl_listview);
		// The adapter shares allCoupons, so appendCoupons only has to fill the list and notify.
		allAdapter = new CouponListAdapter(this, allCoupons,
				5, allListView
						.getRefreshableView());
		allListView.getRefreshableView().setAdapter(allAdapter);
		pageViews.add(allCouponView);
		// 当已经登录后才显示
		if (SettingsManager.getInstance().isLoggedIn()) {
			radioGroup.setVisibility(View.VISIBLE);
			// 初始化我的收藏页面
			favoriteCouponView = createPageView(1);
			favoriteListView = (PullToRefreshListView) favoriteCouponView
					.findViewById(R.id.pl_listview);

			favoriteAdapter = new CouponListAdapter(this, favoriteCoupons,
					5, favoriteListView
							.getRefreshableView());
			favoriteListView.getRefreshableView()
					.setAdapter(favoriteAdapter);
			pageViews.add(favoriteCouponView);
		} else {
			radioGroup.setVisibility(View.GONE);
		}
		this.llContent.setVisibility(View.VISIBLE);
		// 根据当前分类选择View
		pagerAdapter = new CustomPagerAdapter(pageViews);
		contentPager.setAdapter(pagerAdapter);
		// 标题等设定
		this.initTitleBar(contentView);
	}

	/**
	 * 创建各分类页面
	 */
	public View createPageView(int mType) {
		// Builds a page around a fresh pull-to-refresh list; mType 0 is the all page and 1 the
		// favorite page, and it is captured by the refresh listener to pick which counter and flag
		// to use.
		View per = LayoutInflater.from(this).inflate(
				R.layout.pull_listview_layout_item, null);
		PullToRefreshListView plv = (PullToRefreshListView) per
				.findViewById(R.id.pl_listview);
		plv.getRefreshableView()
				.setOnItemClickListener(itemClickListener);
		// BOTH enables pull-down refresh and load-more on the same list.
		plv.setMode(PullToRefreshBase.Mode.BOTH);
		setRefreshListener(plv, Integer.valueOf(mType));
		return per;
	}

	// 创建无数据页面
	protected View createEmptyView(int pageType) {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.no_data, null);
		TextView noDataText = (TextView) contentView
				.findViewById(R.id.tv_no_data);
		ImageView takeOutImage = (ImageView) contentView
				.findViewById(R.id.iv_take_out_no_image);
		ImageView noDataImage = (ImageView)contentView
				.findViewById(R.id.iv_no_data);
		noDataImage.setVisibility(View.GONE);
		takeOutImage.setVisibility(View.GONE);
		noDataText.setTextColor(Color.BLACK);
		noDataText.setGravity(Gravity.CENTER);
		// Any other pageType leaves the layout's own text.
		switch (pageType) {
		case 0:
			noDataText.setText(R.string.no_coupon);
			break;
		case 1:
			noDataText.setText(R.string.no_favorite_coupon);
			break;
		default:
			break;
		}
		return contentView;
	}

	/**
	 * 加载监听
	 * 
	 */
	private void setRefreshListener(final PullToRefreshListView listView,
			final Integer type) {
		// 加载和下拉监听
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 刷新
				if (type.intValue() == 0) {
					allPageIndex = 0;
				} else {
					favoritePageIndex = 0;
				}
				loadCoupons(type);
			}

			@Override
			public void onLoadMore() {
				// 加载更多
				loadCoupons(type);
			}
			
		});
	}

	/**
	 * 跳转到详情页面
	 * 
	 * @param couponDataModel
	 */
	private void openCouponDetail(CouponListDataModel couponDataModel) {
		Intent intent = new Intent(this, CouponDetailActivity.class);
		// The key and request code 3 match what onActivityResult reads back.
		intent.putExtra("conuponID",
				couponDataModel.getCouponId());
		intent.putExtra("isFromCenter", false);
		startActivityForResult(intent, 3);
	}

	/**
	 * 加载数据
	 * 
	 * @param type
	 */
	protected synchronized void loadCoupons(final Integer type) {
		// 若正在加载中，直接返回不处理
		if (type.intValue() == 0 && allLoading || type.intValue() == 1
				&& favoriteLoading) {
			return;
		}
		if (type.intValue() == 0) {
			allLoading = true;
		} else if (type.intValue() == 1) {
			favoriteLoading = true;
		}
		// 运行异步任务加载数据
		AsyncTaskRunner task = new AsyncTaskRunner();
		task.execute(this, new PushResultListener() {
			@Override
			public ItemData onAsyncRun() {
				ApiResponse response = fetchCoupons();
				return response;
			}

			public void postSuccess(ApiResponse response) {
				if (type.intValue() == 0) {
					postResult(100,
							response);
				} else if (type.intValue() == 1) {
					postResult(101,
							response);
				}
			}

			public void postError(ApiResponse response) {
				if (type.intValue() == 0) {
					postResult(-100,
							response);
				} else if (type.intValue() == 1) {
					postResult(-101,
							response);
				}
			}

			public ApiResponse fetchCoupons() {
				// The counter is read when the fetch runs; for example allPageIndex 2 requests
				// page 3.
				int pageIndex = 0;
				if (type.intValue() == 0) {
					pageIndex = allPageIndex + 1;
				} else {
					pageIndex = favoritePageIndex + 1;
				}
				// Sends the page number, the current latitude and longitude as strings, and the
				// type to the service.
				ApiResponse result = CouponService.getInstance().getCouponList(
						pageIndex, String.valueOf(PDWApplicationBase.currentLatitude),
						String.valueOf(PDWApplicationBase.currentLongitude), type.intValue());
				return result;
			}

			@Override
			public void onSuccess(ItemData data) {
				postSuccess((ApiResponse) data);
			}

			@Override
			public void onError(ItemData data) {
				postError((ApiResponse) data);
			}
		});
	}

	// 创建网络异常View
	private View createNetworkErrorView(final PullToRefreshListView refreshList,
			final int pageType) {
		View disView = LayoutInflater.from(this).inflate(
				R.layout.network_is_disable_without_title, null);
		// The refresh button only calls setHeaderVisible(true) on the list it was built for.
		Button btnRefresh = (Button) disView.findViewById(R.id.btn_refresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshList.setHeaderVisible(true);
			}
		});
		return disView;
	}

	/**
	 * 标题地方设置
	 * 
	 * @param view
	 */
	protected void initTitleBar(View view) {
		LinearLayout ll = (LinearLayout) view
				.findViewById(R.id.title_with_back_title_btn_left);
		TextView mTittle = (TextView) view
				.findViewById(R.id.title_with_back_title_btn_mid);
		ll.setVisibility(View.VISIBLE);
		// The back area of the title bar closes this screen.
		ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mTittle.setVisibility(View.VISIBLE);
		mTittle.setText(R.string.coupon);
	}

	/**
	 * 添加数据
	 * 
	 * @param source
	 * @param target
	 */
	private void appendCoupons(List<CouponListDataModel> source,
			List<CouponListDataModel> target, PullToRefreshListView listView,
			BaseAdapter adapter, int pageIndex, Message modelMessage,
			int pageType) {
		if (modelMessage.obj == null) {
			return;
		}
		// Page 0 means a first load or a pull-down, so old items are dropped; for example a
		// 15-item first page becomes the whole list.
		if (pageIndex == 0) {
			// 若当前页为0，清空数据重新加载
			source.clear();
			source.addAll(target);
		} else {
			// 其它页码，追加显示
			source.addAll(target);
		}
		adapter.notifyDataSetChanged();
		if (pageIndex == 0) {
			listView.getRefreshableView().setSelection(0);
		}
		// The empty view is shown only when nothing is held after a first-page load.
		if (source.size() == 0 && pageIndex <= 0) {
			// 当前无数据并且是第一页时,显示无数据页面
			showEmptyView(listView, pageType);
		} else {
			// 支持上下拉动
			listView.setMode(PullToRefreshBase.Mode.BOTH);
		}
		// A page shorter than 15 ends paging: with 7 items hasMoreData becomes false, and with
		// exactly 15 another load-more is allowed.
		if (target.size() < 15) {
			// 搜索的数量小于每页的数量就代表是最后一页数据了
			listView.onRefreshComplete();
			listView.setHasMoreData(false);
		} else {
			// 代表还有更多数据
			listView.setHasMoreData(true);
		}
		// An empty page does not advance the counter, so the next load-more asks for the same page
		// again.
		if (target.size() > 0) {
			// 当加载的页面有数据时PageIndex加1
			if (pageType == 0) {
				allPageIndex++;
			} else {
				favoritePageIndex++;
			}
		}
		if (pageType == 0) {
			allLoading = false;
		} else if (pageType == 1) {
			favoriteLoading = false;
		}
		// Runs refreshView so the favorite page is added if a login happened meanwhile.
		refreshView();
	}

	/**
	 * 对错误进行处理
	 * 
	 * @param dataModels
	 * @param refreshListView
	 * @param modelMessage
	 * @param pageType
	 */
	private void handleLoadResult(List<CouponListDataModel> dataModels,
			PullToRefreshListView refreshListView, Message modelMessage,
			int pageType) {
		// Each page type keeps one network-error view, built on first failure and bound to the
		// list passed at that time.
		View emptyView = null;
		switch (pageType) {
		case 0:
			if (allNoDataView == null) {
				allNoDataView = createNetworkErrorView(refreshListView, pageType);
			}
			emptyView = allNoDataView;
			break;
		case 1:
			if (favoriteNoDataView == null) {
				favoriteNoDataView = createNetworkErrorView(refreshListView,
						pageType);
			}
			emptyView = favoriteNoDataView;
			break;

		default:
			break;
		}
		// 有数据显示则直接文字提示网络状态，否则显示网络断开View
		if (NetworkUtil.isNetworkAvailable()) {
			if (dataModels != null && dataModels.size() > 0) {
				if (modelMessage.obj != null) {
					showResultError((ApiResponse) modelMessage.obj);
				}
			} else {
				refreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
				refreshListView.setEmptyView(emptyView);
			}
		} else {
			if (dataModels != null && dataModels.size() > 0) {
				showToast(getString(R.string.off_line_toast));
			} else {
				// 无数据时,支持下拉
				refreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
				refreshListView.setEmptyView(emptyView);
			}
		}
		// Ends the refresh animation and clears the loading flag so a new request can start.
		if (refreshListView != null) {
			refreshListView.onRefreshComplete();
		}
		if (pageType == 0) {
			allLoading = false;
		} else if (pageType == 1) {
			favoriteLoading = false;
		}
	}

	/**
	 * 更新优惠后的数量
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results for request code 3 with RESULT_OK and data are handled; a missing RemainNum
		// becomes 0.
		if (resultCode == RESULT_OK && requestCode == 3 && data != null) {
			String couponid = data.getStringExtra("conuponID");
			int remainNum = data.getIntExtra("RemainNum", 0);
			if (allListView != null && allAdapter != null) {
				// Only the first coupon in the all list with the matching id is updated;
				// favoriteCoupons is not searched.
				for (CouponListDataModel couponListDataModel : allCoupons) {
					if (couponid != null
							&& couponid
									.equals(couponListDataModel.getCouponId())) {
						couponListDataModel.setRemainNum(remainNum);
						allAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	};

	/**
	 * 消息处理
	 * 
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final ApiResponse allResponse = (ApiResponse) msg.obj;
			switch (msg.what) {
			// 我的收藏请求失败
			case -101:
				// A status of "3" on a favorite failure hides the radio group, returns to page 0
				// and drops the favorite page before the failure is handled.
				if ("3".equals(allResponse.status)) {
					radioGroup.setVisibility(View.GONE);
					contentPager.setCurrentItem(0, false);
					pageViews.clear();
					pageViews.add(allCouponView);
					pagerAdapter.notifyDataSetChanged();
				}
				handleLoadResult(favoriteCoupons, favoriteListView, msg, 1);
				break;
			// 所有优惠劵请求成功
			case 100:
				if (msg.obj != null) {
					// A null data field becomes an empty list, so appendCoupons treats it as an
					// empty page.
					List<CouponListDataModel> mList = allResponse.data == null ? new ArrayList<CouponListDataModel>()
							: (List<CouponListDataModel>) allResponse.data;
					appendCoupons(allCoupons, mList, allListView, allAdapter,
							allPageIndex, msg, 0);
				}
				break;
			// 所有优惠劵请求失败
			case -100:
				handleLoadResult(allCoupons, allListView, msg, 0);
				break;
			// 我的收藏请求成功
			case 101:
				// A successful favorite load makes the content and the radio group visible again.
				llContent.setVisibility(View.VISIBLE);
				radioGroup.setVisibility(View.VISIBLE);
				if (msg.obj != null) {
					List<CouponListDataModel> favoriteList = allResponse.data == null ? new ArrayList<CouponListDataModel>()
							: (List<CouponListDataModel>) allResponse.data;
					appendCoupons(favoriteCoupons, favoriteList, favoriteListView,
							favoriteAdapter, favoritePageIndex, msg, 1);
				}
				break;
			}
		}
	};

	/**
	 * 页面切换监听
	 * 
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Keeps the radio buttons and title in step with the swiped page, and starts a load
			// through the header when that page's list is empty.
			if (position == 0) {
				showToast(R.string.all_coupon);
				TitleBarHelper.setTitle(CouponListActivity.this, getString(R.string.all_coupon));
				allRadioButton.setChecked(true);
				favoriteRadioButton.setChecked(false);
				if (allCoupons == null || allCoupons.size() <= 0) {
					allListView.setHeaderVisible(true);
				}
			} else {
				showToast(R.string.my_favorite_coupon);
				TitleBarHelper.setTitle(CouponListActivity.this, getString(R.string.my_favorite_coupon));
				allRadioButton.setChecked(false);
				favoriteRadioButton.setChecked(true);
				if (favoriteCoupons == null || favoriteCoupons.size() <= 0) {
					favoriteListView.setHeaderVisible(true);
				}
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	/**
	 * 点击事件监听
	 * 
	 */
	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (null != contentPager) {
				// Maps the checked button to pager index 0 or 1 with a smooth scroll.
				switch (group.getCheckedRadioButtonId()) {
				case R.id.rbtn_couponsub_all:
					contentPager.setCurrentItem(0, true);
					break;
				case R.id.rbtn_conpusub_favorite:
					contentPager.setCurrentItem(1, true);
					break;
				}
			}

		}
	};

	/**
	 * 点击事件监听
	 * 
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, int position,
				long arg3) {
			CouponListDataModel couponDataModel = (CouponListDataModel) parent
					.getItemAtPosition(position);
			// A null check skips taps on rows that map to no coupon.
			if (couponDataModel != null) {
				showToast(R.string.coupon_detail);
				openCouponDetail(couponDataModel);
			}
		}
	};

	/**
	 * All load results pass through here, so list and adapter changes happen on the handler's
	 * thread.
	 */
	protected void postResult(int what, Object obj) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		handler.sendMessage(msg);
	}
}
