/*
 * Runs a shop search screen: a keyword typed in the search box starts a paged background request,
 * and the response is posted to a Handler that fills the result list on the main thread. shopList,
 * pageIndex and the loading, searching and requesting flags are shared between the input
 * listeners, the request callbacks and the handler. Four panels (results, network error, no data,
 * history) sit in stateViews, and showStateView makes exactly one of them visible by its tag.
 * Search history is loaded from SearchHistoryManager, shown with a trailing clear entry, and
 * reloaded after every response.
 */
package com.rallefen.pmh.ui.activity.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.framework.widget.pulltorefresh.PullToRefreshBase;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshListView;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.ShopListViewModel;
import com.rallefen.pmh.ui.activity.ActivityBase;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiResponse;
import unnamed.AsyncTaskRunner;
import unnamed.ImeUtil;
import unnamed.ItemData;
import unnamed.LoadingDialog;
import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.PushResultListener;
import unnamed.SearchHistoryAdapter;
import unnamed.SearchHistoryManager;
import unnamed.ShopListAdapter;
import unnamed.ShopService;
import unnamed.StringUtils;

public class ShopSearchActivity extends ActivityBase implements View.OnClickListener {

	private final static String TAG = "ShopSearchActivity";

	/**
	 * Handler message codes: one for a failed request and one for a delivered result; both paths
	 * end with refreshHistory, so the keyword saved by doSearch appears in the history list.
	 */
	private static final int FLAG_MESSAGE_FETCH_DATA_FAILED = 1;
	private static final int FLAG_MESSAGE_SEARCH_RESULT = 3;

	private PullToRefreshListView resultListView;
	private ListView historyListView;
	private Context context;
	private LoadingDialog progressDialog;
	private SearchHistoryManager searchHistoryManager;
	private EditText searchEditText;
	private LinearLayout searchTitleLayout;

	/**
	 * 1-based page to request next: performSearch resets it to 1, and handleSearchResult
	 * increments it only after a full page of 15 items. requestData reads it when the task runs,
	 * not when searchShops is called.
	 */
	private int pageIndex = 1;// 当前页数

	private SearchHistoryAdapter historyAdapter;
	private ShopListAdapter searchResultAdapter;

	private List<String> historyItems;

	private TextView backTitleView, paddingLeftView;

	private Button cancelButton;

	private LinearLayout titleBackLayout;

	/**
	 * loading is set by performSearch and cleared when the request ends; while it is true, taps or
	 * focus on the search box do not reopen history. searching stays true after the first search
	 * and decides whether cancel returns to the results or closes the screen.
	 */
	private boolean loading, searching;
	/**
	 * Set while a request is in flight, so searchShops drops overlapping calls from load-more,
	 * refresh or a new search.
	 */
	private boolean requesting;

	// state views indexed by tag: 0 content, 1 network error, 2 no data, 3 search history
	private final View[] stateViews = new View[4];

	/**
	 * Attached to the history adapter's own rows: it only copies the keyword into the box and puts
	 * the cursor at its end, without searching.
	 */
	private AdapterView.OnItemClickListener historyItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			String keyword = historyAdapter.getKeyword(position);

			// 是否是关键字
			if (!StringUtils.isEmpty(keyword)) {
				searchEditText.setText(keyword);

				int len = keyword.length();
				searchEditText.setSelection(len);
			}

		}
	};

	private AdapterView.OnItemClickListener resultItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			if (!NetworkUtil.isNetworkAvailable()) {
				showToast(getString(R.string.network_is_not_available));
				return;
			}

			if (position <= resultListView.getRefreshableView()
					.getAdapter().getCount()) {
				// The clicked model comes from the adapter installed on the refreshable list, and
				// its shop id goes to ShopDetailActivity with the order-dish flag set to false.
				ShopListViewModel shopListViewModel = (ShopListViewModel) resultListView
						.getRefreshableView().getAdapter().getItem(position);
				Intent intent = new Intent(ShopSearchActivity.this,
						ShopDetailActivity.class);
				intent.putExtra("jump_shop_id",
						shopListViewModel.getShopId());
				intent.putExtra("KEY_JUMP_FROM_ORDER_DISH",
						false);
				startActivity(intent);
			}
		}
	};

	private AdapterView.OnItemClickListener historyListClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// the last item is the "clear history" entry
			if (position == historyItems.size() - 1) {
				searchHistoryManager.clearHistory();
				historyItems.clear();
				historyAdapter.notifyDataSetChanged();
			} else {

				String keyword = historyAdapter.getKeyword(position);

				if (!StringUtils.isEmpty(keyword)) {
					searchEditText.setText(keyword);

					int len = keyword.length();
					searchEditText.setSelection(len);
				}

				performSearch(searchEditText);
			}
		}
	};

	private List<ShopListViewModel> shopList;

	private void stopRefreshing() {
		resultListView.onRefreshComplete();
	}

	/**
	 * With no results yet, it shows the network error panel (state 1) and its refresh button;
	 * otherwise it keeps the current results and only shows a toast.
	 */
	public void handleNetworkError() {
		resultListView.onRefreshComplete();
		if (shopList.isEmpty()) {
			showStateView(1);
		} else {
			showToast(getString(R.string.off_line_toast));
		}

	}

	/**
	 * Receives the request outcomes posted by searchShops' callbacks; msg.obj is always the
	 * ApiResponse.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FLAG_MESSAGE_FETCH_DATA_FAILED:

				// 获取数据失败
				LogUtil.logErrorWithToast(TAG, "获取数据失败", false);
				ApiResponse errorResp = (ApiResponse) msg.obj;
				// An error whose data is "100" is handled as a network failure; any other error
				// ends the refresh and is passed to showResultError.
				if ("100".equals((String) errorResp.data)) {
					handleNetworkError();
				} else {
					stopRefreshing();
					showResultError(errorResp);

				}

				refreshHistory();

				break;
			case FLAG_MESSAGE_SEARCH_RESULT:
				handleSearchResult(msg);
				refreshHistory();
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_shop);
		// initData must run first: it builds historyAdapter and shopList, which initSearchViews
		// hands to the two list views.
		initData();
		initViews();
	}

	private boolean initData() {
		this.context = this;
		searchHistoryManager = SearchHistoryManager.getInstance();
		// getHistory(null) gives the stored keywords; addClearItem then appends the clear entry
		// only if that list is non-empty.
		historyItems = searchHistoryManager.getHistory(null);

		addClearItem();

		historyAdapter = new SearchHistoryAdapter(context, historyItems);
		historyAdapter.setItemClickListener(historyItemClickListener);
		shopList = new ArrayList<ShopListViewModel>();

		return true;
	}

	private void initViews() {
		initSearchViews();
		initNetworkView();
		initNoDataView();
	}

	private void initNoDataView() {
		View view = findViewById(R.id.rv_no_data_content_view);
		TextView textView = (TextView) findViewById(R.id.tv_no_data_just_text);
		textView.setText(R.string.shop_list_cannot_find_shop);

		// The no-data panel is registered as state 2; its text is set to the shop-not-found
		// message.
		registerStateView(view, 2);
	}

	private void initNetworkView() {
		View view = findViewById(R.id.rv_network_content_view);
		registerStateView(view, 1);

		Button refreshButton = (Button) findViewById(R.id.btn_refresh);
		// The refresh button goes through onClick, which re-runs searchShops with the current
		// trimmed box text and the current pageIndex.
		refreshButton.setOnClickListener(this);
	}

	private void initSearchViews() {

		RelativeLayout parentLayout = (RelativeLayout)findViewById(R.id.rv_search_result);
		registerStateView(parentLayout, 0);
		
		RelativeLayout resultParent = (RelativeLayout) findViewById(R.id.rv_search_result);
		registerStateView(resultParent, 0);

		RelativeLayout historyParent = (RelativeLayout) findViewById(R.id.rv_search_history);
		historyParent.setTag(3);
		registerStateView(historyParent, 3);

		progressDialog = new LoadingDialog(this, true);
		progressDialog.setCancelable(true);

		searchTitleLayout = (LinearLayout) findViewById(R.id.ll_search_title);
		searchEditText = (EditText) findViewById(R.id.edt_search_dish);

		backTitleView = (TextView) findViewById(R.id.btn_title_with_back_left);
		titleBackLayout = (LinearLayout) findViewById(R.id.ll_title_width_balc_left);
		titleBackLayout.setOnClickListener(this);

		paddingLeftView = (TextView) findViewById(R.id.tv_padding_left);

		cancelButton = (Button) findViewById(R.id.btn_cancel);

		resultListView = (PullToRefreshListView) findViewById(R.id.lv_search_result);
		// Both pull directions are enabled, but only onLoadMore acts: it requests pageIndex, which
		// handleSearchResult has already advanced past the last full page.
		resultListView.setMode(PullToRefreshBase.Mode.BOTH);

		searchResultAdapter = new ShopListAdapter(this, shopList,
				resultListView.getRefreshableView(),
				4);

		resultListView.getRefreshableView()
				.setAdapter(searchResultAdapter);
		resultListView.getRefreshableView()
				.setOnItemClickListener(resultItemClickListener);

		resultListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {

					}

					@Override
					public void onLoadMore() {
						searchShops(searchEditText.getText().toString().trim());

					}
				});

		historyListView = (ListView) findViewById(R.id.lv_search_history);
		historyListView.setAdapter(historyAdapter);
		historyListView.setOnItemClickListener(historyListClickListener);
		// The screen starts in input mode, with cancel visible and the back title hidden.
		setTitleMode(false);

		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// Done, IME_NULL, or an Enter key event all start a search. Returning false leaves
				// the default editor handling in place.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_NULL) {
					performSearch(v);
				} else if (event != null) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						performSearch(v);
					}
				}
				return false;
			}
		});

		searchEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (loading) {
					return;
				}
				setTitleMode(false);
				searchEditText.setCursorVisible(true);

				historyAdapter.notifyDataSetChanged();
				showStateView(3);
			}
		});

		searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (!loading && hasFocus) {

					setTitleMode(false);
					searchEditText.setCursorVisible(true);

					historyAdapter.notifyDataSetChanged();
					showStateView(3);

					// The delete control shows only while the box has focus and text; the
					// TextWatcher below keeps it in step while the user types.
					if (StringUtils
							.isEmpty(searchEditText.getText().toString())) {
						findViewById(R.id.ll_del).setVisibility(View.GONE);
					} else {
						findViewById(R.id.ll_del).setVisibility(View.VISIBLE);
					}
				} else {
					findViewById(R.id.ll_del).setVisibility(View.GONE);
				}
			}
		});

		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (null != s && !StringUtils.isEmpty(s.toString())) {
					findViewById(R.id.ll_del).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.ll_del).setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Empty or blank input does nothing. Otherwise the old results are cleared, focus and keyboard
	 * leave the box, the title switches to results mode, page 1 is requested, and the keyword is
	 * saved to history.
	 */
	private void performSearch(TextView v) {
		String keyword = v.getText().toString().trim();
		if (StringUtils.isEmpty(keyword)) {
			return;
		}

		shopList.clear();

		// Focus moves to the title layout so the edit text can give it up; its focus listener then
		// hides the delete control.
		searchTitleLayout.setFocusable(true);
		searchTitleLayout.requestFocus();
		searchTitleLayout.setFocusableInTouchMode(true);

		loading = true;
		searching = true;
		ImeUtil.hideSoftInput(this);
		ImeUtil.hideSoftInput(this, searchEditText);
		searchEditText.clearFocus();
		searchEditText.setCursorVisible(false);
		setTitleMode(true);

		if (!StringUtils.isEmpty(keyword)) {

			pageIndex = 1;

			searchShops(keyword);

			doSearch();
		}
	}

	/**
	 * true is results mode (back title shown, cancel hidden); false is input mode (padding and
	 * cancel shown, back hidden).
	 */
	private void setTitleMode(boolean searchMode) {
		if (searchMode) {
			paddingLeftView.setVisibility(View.GONE);
			titleBackLayout.setVisibility(View.VISIBLE);
			backTitleView.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);

		} else {
			titleBackLayout.setVisibility(View.GONE);
			backTitleView.setVisibility(View.GONE);
			paddingLeftView.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.VISIBLE);
		}
	}

	@SuppressWarnings("unchecked")
	private void handleSearchResult(Message msg) {
		
		// The no-data panel is shown first and replaced by the results panel below only when
		// shopList ends up non-empty. A null data list with nothing shown before leaves no-data
		// visible.
		showStateView(2);
		
		ApiResponse apiResponse = (ApiResponse) msg.obj;

		List<ShopListViewModel> shops = (List<ShopListViewModel>) apiResponse.data;

		if (null != shops) {
			int repSize = shops.size();

			if (NetworkUtil.isNetworkAvailable()) {
				
				// While online, page 1 replaces the list and scrolls to the top, and later pages
				// append.
				if (pageIndex == 1) {
					shopList.clear();
					resultListView.getRefreshableView()
							.setSelection(0);// 数据重新加载时将列表滚动到顶部
				}

				shopList.addAll(shops);

				searchResultAdapter.notifyDataSetChanged();

				// a page shorter than 15 items is the last one
				if (repSize < 15) {
					resultListView.onRefreshComplete();
					resultListView.setHasMoreData(false);
				} else {
					pageIndex += 1;
					resultListView.setHasMoreData(true);
				}

				if (shopList.size() > 0) {
					showStateView(0);
				}

				titleBackLayout.setFocusable(true);
			} else {

				// Offline, the list is replaced by whatever came back, whatever the page, and
				// load-more stays enabled.
				shopList.clear();

				shopList.addAll(shops);

				searchResultAdapter.notifyDataSetChanged();

				resultListView.setHasMoreData(true);

				if (shopList.size() > 0) {
					showStateView(0);
				}
			}

			if ("100".equals(apiResponse.status)) {
				showToast(getString(R.string.network_is_not_available));
			}
		} else if (!shopList.isEmpty()) {
			showStateView(0);
		}
	}

	/**
	 * Shows the progress dialog and runs requestData through AsyncTaskRunner. Both callbacks
	 * dismiss the dialog, clear loading and requesting, and post the response to the handler with
	 * the matching code. A null response posts nothing, so only the dialog and flags change.
	 */
	private void searchShops(final String keyword) {

		if (requesting) {
			return;
		}
		requesting = true;

		progressDialog.show();
		new AsyncTaskRunner().execute(this, true, false,
				new PushResultListener() {

					@Override
					public ItemData onAsyncRun() {
						ApiResponse response = requestData();
						return response;
					}

					@Override
					public void onError(ItemData item) {
						handleError((ApiResponse) item);
					}

					@Override
					public void onSuccess(ItemData item) {
						handleSuccess((ApiResponse) item);
					}

					public void handleSuccess(ApiResponse response) {
						progressDialog.dismiss();
						loading = false;
						
						requesting = false;
						if (null != response) {
							Message msg = handler
									.obtainMessage(
											FLAG_MESSAGE_SEARCH_RESULT, response);
							handler.sendMessage(msg);
						}
					}

					public void handleError(ApiResponse response) {
						progressDialog.dismiss();
						loading = false;
						requesting = false;
						if (null != response) {
							Message msg = handler
									.obtainMessage(
											FLAG_MESSAGE_FETCH_DATA_FAILED,
											response);
							handler.sendMessage(msg);
						}
					}

					public ApiResponse requestData() {
						ApiResponse response = ShopService.getInstance(
								)
								.searchShops(
										keyword,
										pageIndex, 0);
						return response;
					}
				});
	}

	/**
	 * Stores the view in slot flag and tags it with the same number. A later registration with the
	 * same flag replaces the earlier view.
	 */
	private void registerStateView(View contentView, int flag) {
		if (contentView != null && flag < 4) {
			contentView.setTag(flag);
			stateViews[flag] = contentView;
		}
	}

	/**
	 * Compares each registered view's tag with the requested state: for example, 3 shows history
	 * and hides the results, network and no-data panels. Every slot must hold a view, since each
	 * tag is read and unboxed.
	 */
	private void showStateView(int stateViewTag) {
		if (stateViews == null || stateViews.length < 4) {
			return;
		}
		for (View view : stateViews) {
			boolean isThisView = stateViewTag == (Integer) view.getTag();
			if (isThisView) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		// Back always closes the screen and consumes the key; other keys go to the base class.
		case KeyEvent.KEYCODE_BACK:
			finish();
			result = true;
			break;
		}
		return result ? result : super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_refresh:
			searchShops(searchEditText.getText().toString().trim());
			break;

		case R.id.ll_title_width_balc_left:
			finish();
			break;
		case R.id.ll_del:
			searchEditText.setText("");
			break;
		// After a search, cancel returns to results mode and picks a panel: results first, then
		// no-data if online with an empty list, or network error if offline even when results
		// exist. Before any search, it hides the keyboard and closes the screen.
		case R.id.btn_cancel:

			if (searching) {
				searchTitleLayout.setFocusable(true);
				searchTitleLayout.requestFocus();
				searchTitleLayout.setFocusableInTouchMode(true);
				setTitleMode(true);
				showStateView(0);

				ImeUtil.hideSoftInput(this);
				ImeUtil.hideSoftInput(this, searchEditText);

				if (NetworkUtil.isNetworkAvailable()) {
					if (shopList.size() == 0) {
						showStateView(2);
					}
				} else {
					showStateView(1);
				}

			} else {
				ImeUtil.hideSoftInput(this);
				ImeUtil.hideSoftInput(this, searchEditText);
				finish();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Refills the same list object the adapter holds, so notifyDataSetChanged shows stored history
	 * plus the clear entry.
	 */
	private void refreshHistory() {
		if (historyItems != null) {
			historyItems.clear();
			historyItems.addAll(searchHistoryManager.getHistory(null));
			addClearItem();
			historyAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * For example, [x] becomes [x, __CLEAR_ITEM], while an empty history gets no clear row.
	 */
	private void addClearItem() {
		if (!historyItems.isEmpty()) {
			historyItems.add("__CLEAR_ITEM");
		}
	}

	/**
	 * Saves the trimmed keyword to history; a blank box shows a toast and saves nothing.
	 */
	private void doSearch() {
		String keyword = searchEditText.getText().toString().trim();
		if (StringUtils.isEmpty(keyword)) {
			showToast(getString(R.string.find_not_seach_content));
			return;
		}
		searchHistoryManager.saveHistory(keyword);
	}
}
