/*
 * Shows a grid of other apps from AppInfoService and switches between the grid layout and a
 * network-error layout with setContentView. onResume starts LoadAppsTask whenever appList is null
 * or empty. The task fetches into the shared appList field off the main thread, then either
 * installs an AppAdapter or shows the error layout. The error layout's retry button reloads only
 * when the network is available. Tapping a grid item opens an AppDownloadDialog for that app's
 * AppSign, dismissing any dialog opened by an earlier tap.
 */
package com.rallefen.pmh.ui.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.framework.business.model.AppInfo;
import com.rallefen.pmh.R;
import com.rallefen.pmh.ui.activity.ActivityBase;

import java.util.List;

import unnamed.AppDownloadDialog;
import unnamed.AppInfoService;
import unnamed.CachedImageLoader;
import unnamed.ImageLoader;
import unnamed.LogUtil;
import unnamed.MessageException;
import unnamed.NetworkUtil;
import unnamed.TitleBarHelper;

/**
 * 更多应用界面
 */
public class MoreApplicationsActivity extends ActivityBase {

	private static String TAG = MoreApplicationsActivity.class.getSimpleName();
	private LinearLayout contentView;
	private RelativeLayout networkErrorView;

	private GridView gridView;
	/**
	 * Keeps the last dialog so the next tap can dismiss it before creating a new one.
	 */
	private AppDownloadDialog appOpener;
	/**
	 * Written by LoadAppsTask in the background, then read by the click handler and onResume.
	 */
	private List<AppInfo> appList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Both layouts are inflated once and kept, so switching with setContentView reuses the
		// same views and listeners.
		contentView = (LinearLayout) View.inflate(this, R.layout.more_applications, null);
		networkErrorView = (RelativeLayout) View.inflate(this, R.layout.network_is_disabled, null);
		initViews();
		setContentView(contentView);
	}
	
	/**
	 * 初始化控件 为一些控件添加事件
	 */
	private void initViews() {
		TitleBarHelper.setTitle(this, getResources().getString(R.string.more_apps_system_setting));
		
		final RelativeLayout titleNav = (RelativeLayout) contentView.findViewById(R.id.more_apps_title_nav);
		
		// 返回按钮
		LinearLayout leftBtn = (LinearLayout) contentView.findViewById(R.id.title_with_back_title_btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// title
		TextView midTitle = (TextView) titleNav.findViewById(R.id.title_with_back_title_btn_mid);
		midTitle.setText(getResources().getString(R.string.more_apps));

		initGridView();

		
		LinearLayout errorBackButton = (LinearLayout) networkErrorView
				.findViewById(R.id.title_with_back_title_btn_left);
		errorBackButton.setVisibility(View.VISIBLE);
		errorBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView errorTitle = (TextView) networkErrorView
				.findViewById(R.id.title_with_back_title_btn_mid);
		errorTitle.setText(getResources().getString(R.string.more_apps));

		
		Button retryButton = (Button) networkErrorView.findViewById(R.id.btn_refresh);
		retryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With no network the tap does nothing and the error layout stays.
				if (NetworkUtil.isNetworkAvailable()) {
					setContentView(contentView);
					loadApps();
				} 
			}
		});
	}

	private void initGridView() {
		gridView = (GridView) contentView.findViewById(R.id.more_applications_grid);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, final long id) {
				
				// The size is captured at tap time and checked when the deferred action runs. The
				// dedup key is the item id, which AppAdapter.getItemId sets equal to the position.
				final int count = appList.size();
				MoreApplicationsActivity.this.postDedupedMessage(id + "", new PdwActivityBase.ClickAction() {
					@Override
					public void execute() {
						if (position < count) {
							AppInfo appInfo = appList.get(position);
							if (appOpener == null) {
								appOpener = new AppDownloadDialog(MoreApplicationsActivity.this, appInfo.AppSign);
							} else {
								appOpener.dismissAppDialog();
								appOpener = new AppDownloadDialog(MoreApplicationsActivity.this, appInfo.AppSign);
							}
						}
					}
				});
			}
		});
	}

	class LoadAppsTask extends AsyncTask<Void, Void, List<AppInfo>> {
		@Override
		protected List<AppInfo> doInBackground(Void... params) {
			return loadAppsInBackground(params);
		}

		@Override
		protected void onPostExecute(List<AppInfo> result) {
			showApps(result);
		}

		protected List<AppInfo> loadAppsInBackground(Void... params) {
			try {
				// On MessageException the failure is only logged and appList keeps its earlier
				// value, which is null on a first load, so the error layout follows.
				appList = AppInfoService.getInstance().getAppList();
			} catch (MessageException exception) {
				LogUtil.logException(TAG, exception);
			}
			if (appList != null) {
				LogUtil.logDebug(TAG, "更多应用的大小：" + appList.size());
			}
			return appList;
		}

		protected void showApps(List<AppInfo> result) {
			if (result == null) {
				// null means the fetch failed before any list was stored.
				setContentView(networkErrorView);
			} else if (result.size() == 0 || result != null) {
				LogUtil.logDebug(TAG, "gridview"+ String.valueOf(gridView));
				LogUtil.logDebug(TAG, "result==" + result);
				// An empty list with the network up gives an empty grid; the error layout is used
				// only when the list is empty and the device is offline.
				if (result.size() == 0 && !NetworkUtil.isNetworkAvailable()) {
					setContentView(networkErrorView);
				} else {
					gridView.setAdapter(new AppAdapter(MoreApplicationsActivity.this, result));
				}
			}
		}
	}

	class AppAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		private List<AppInfo> items;
		private Activity activity;
		/**
		 * Created in onPostExecute, so it posts to the main thread; onLoaded callbacks use it to
		 * redraw the grid there.
		 */
		private Handler handler = new Handler();

		public AppAdapter(Activity activity, List<AppInfo> items) {
			this.activity = activity;
			this.items = items;
			this.inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			// The position doubles as the id, which the click handler uses as its dedup key.
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A recycled cell reuses the ViewHolder stored in its tag instead of looking up the
			// child views again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.app_item, null);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.iv_more_appitem_img);
				holder.name = (TextView) convertView
						.findViewById(R.id.tv_more_appitem_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final AppInfo appInfo = items.get(position);
			holder.name.setText(appInfo.AppName);
			// The logo is requested only when AppUrl is set, even though it loads AppLogoPath.
			// Otherwise the icon view shows the default image.
			if (appInfo.AppUrl != null) {
				ImageLoader.getInstance(activity).display(position,
						holder.icon, null, appInfo.AppLogoPath,
						R.drawable.tongyong_morentupian_f, "MoreAdapter", new CachedImageLoader.ImageCallback() {
							public void onLoaded(String url, final Bitmap b) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										if (b != null) {
											// invalidateViews redraws every visible cell so the
											// loaded bitmap can appear; a null bitmap triggers no
											// redraw.
											gridView.invalidateViews();
										}
									}
								});
							}
						});
			} else {
				holder.icon.setImageResource(R.drawable.tongyong_morentupian_f);
			}
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView name;
		}
	}

	private void loadApps() {
		new LoadAppsTask().execute();
	}
	
	protected void onResume() {
		// Reloads only when nothing usable is loaded, so returning to a filled grid keeps it
		// without a new fetch. This runs before super.onResume.
		if (appList == null || appList.isEmpty()) {
			setContentView(contentView);
			loadApps();
		}
		
		super.onResume();
	}
}
