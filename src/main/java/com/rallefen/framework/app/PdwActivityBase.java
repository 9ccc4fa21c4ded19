/*
 * Base Activity that listens for broadcasts for its whole lifetime, reports page start and end to
 * analytics, and offers toasts and click de-duplication. onCreate registers one receiver for the
 * app's own broadcast, for connectivity changes and for any actions a subclass adds in
 * registerFilters, and onDestroy unregisters it. Every received broadcast reaches
 * onBroadcastReceived as an action name plus optional data. The de-duplication state is static, so
 * a key blocked in one activity is blocked in all of them.
 */
package com.rallefen.framework.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AnalyticsTracker;
import unnamed.AppTrackingFacade;
import unnamed.AppVersion;
import unnamed.StringUtils;

public abstract class PdwActivityBase extends Activity {

	protected Context context;

	protected final IntentFilter filter = new IntentFilter();
	protected BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action;
			// Broadcasts sent by sendAction carry the real action name in the "action" extra; any
			// other matching broadcast, such as a connectivity change, is passed on under its own
			// action.
			if ("TestCustomBroadCast".equals(intent.getAction())) {
				action = intent.getStringExtra("action");
			} else {
				action = intent.getAction();
			}
			onBroadcastReceived(action, intent.getSerializableExtra("data"));
		}
	};

	protected AnalyticsTracker serviceHelper;
	private AppTrackingFacade statusMonitor = new AppTrackingFacade();

	/**
	 * 接收广播
	 */
	protected void onBroadcastReceived(String action, Object data) {

	}

	/**
	 * 子类添加要接收的广播
	 */
	protected void registerFilters(IntentFilter filter) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		serviceHelper = AnalyticsTracker.getInstance(this);
		filter.addAction("TestCustomBroadCast");
		filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		// Subclasses add their actions here, before the receiver is registered below.
		registerFilters(filter);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From Android 13 the receiver is registered as not exported, so other apps cannot
			// deliver to it.
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		serviceHelper.onPageEnd(context);
		statusMonitor.pauseTracking(context);
	}

	@Override
	protected void onResume() {
		super.onResume();
		serviceHelper.onPageStart(context);
		statusMonitor.stopTracking(context);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		releaseResources();
	}

	/**
	 * 释放资源
	 */
	protected void releaseResources() {

	}

	/**
	 * 发送应用内广播
	 */
	protected void sendAction(String action, Serializable data) {
		Intent intent = new Intent("TestCustomBroadCast");
		intent.putExtra("action", action);
		intent.putExtra("data", data);
		intent.putExtra("KEY_WORD_APP", getPackageName());
		sendBroadcast(intent);
	}

	public void showToast(final String msg) {
		if (AppVersion.isActive(this)) {
			runOnUiThread(new Runnable() {
				public void run() {
					// Empty text and the literal replies "error" and "[]" are dropped rather than
					// shown.
					if (!StringUtils.isEmpty(msg) && !"error".equals(msg) && !"[]".equals(msg)) {
						Toast t = Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT);
						// The text is centred only when the toast exposes its default view;
						// otherwise it is shown as it is.
						TextView v = t.getView() == null ? null : (TextView) t.getView().findViewById(android.R.id.message);
						if (v != null) v.setGravity(Gravity.CENTER);
						t.show();
					}
				}
			});
		}
	}

	protected void showMessage(String msg) {
		showToast(msg);
	}

	/**
	 * 统计事件
	 */
	protected void showMessage(Context mContext, String content) {
		// Sends an analytics event named and labelled by content, with value 1; nothing is shown
		// on screen.
		if (!StringUtils.isEmpty(content)) {
			serviceHelper.sendEvent(mContext, content, content, 1);
		}
	}

	private static final List<String> pendingKeys = new ArrayList<String>();
	private static final Object lock = new Object();
	private static final Timer dedupTimer = new Timer(true);

	/**
	 * 防重复点击：key在间隔内只执行一次
	 */
	protected void postDedupedMessage(String key, int intervalMs, ClickAction action) {
		postDeduped(key, intervalMs, action);
	}

	protected void postDedupedMessage(String key, ClickAction action) {
		postDeduped(key, 1000, action);
	}

	/**
	 * Runs action at once on the caller's thread unless the same key ran within the last
	 * intervalMs. For example, with the default 1000 ms, taps with key "pay" at 0 ms and 300 ms
	 * run once, and a tap at 1200 ms runs again.
	 */
	public static void postDeduped(final String key, int intervalMs, ClickAction action) {
		synchronized (lock) {
			if (pendingKeys.contains(key)) {
				return;
			}
			pendingKeys.add(key);
			// The daemon timer frees the key after the interval; the lock keeps the check-and-add
			// and this removal from interleaving.
			dedupTimer.schedule(new TimerTask() {
				public void run() {
					synchronized (lock) {
						pendingKeys.remove(key);
					}
				}
			}, intervalMs);
		}
		// Called outside the lock, so a slow action does not block other keys.
		action.execute();
	}

	public interface ClickAction {
		void execute();
	}
}
