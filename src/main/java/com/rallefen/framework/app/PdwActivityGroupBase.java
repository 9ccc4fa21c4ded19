/*
 * Base for activity groups: on create it registers one receiver for a custom action and for
 * connectivity changes, and it sends page start and end events to the analytics tracker on resume
 * and pause. Subclasses extend the filter through registerFilters and handle events through
 * onBroadcastReceived. It also provides a toast helper and a way to run a callback at most once
 * per key within a time window.
 */
package com.rallefen.framework.app;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AnalyticsTracker;
import unnamed.AppTrackingFacade;
import unnamed.AppVersion;
import unnamed.StringUtils;

public abstract class PdwActivityGroupBase extends ActivityGroup {

	private Context mContext;

	protected final IntentFilter filter = new IntentFilter();
	protected BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = "";
			String data = "";
			// For the custom action, the action name and data come from extras; for connectivity
			// changes the intent's own action is passed on.
			if (intent.getAction().equals("TestCustomBroadCast")) {
				action = intent.getStringExtra("action");
				data = intent.getStringExtra("data");
			} else {
				action = intent.getAction();
				data = intent.getStringExtra("data");
			}
			onBroadcastReceived(action, data);
		}
	};

	protected void onBroadcastReceived(String action, String data) {

	}

	protected void registerFilters(IntentFilter filter) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		serviceHelper = AnalyticsTracker.getInstance(this);
		filter.addAction("TestCustomBroadCast");
		filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		// Called after the default actions are added and before registration, so any actions a
		// subclass adds are included.
		registerFilters(filter);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		serviceHelper.onPageEnd(mContext);
		statusMonitor.pauseTracking(mContext);
	}

	@Override
	protected void onResume() {
		super.onResume();
		serviceHelper.onPageStart(mContext);
		statusMonitor.stopTracking(mContext);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	protected AnalyticsTracker serviceHelper;
	private AppTrackingFacade statusMonitor = new AppTrackingFacade();

	public void showToast(final String msg) {
		if (this != null && AppVersion.isActive(this)) {
			runOnUiThread(new Runnable() {
				public void run() {
					// Skips empty messages and the literal strings "error" and "[]".
					if (!StringUtils.isEmpty(msg) && !"error".equals(msg) && !"[]".equals(msg)) {
						Toast t = Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT);
					    // getView can return null, and then the text is not centered.
					    TextView v = t.getView() != null ? (TextView) t.getView().findViewById(android.R.id.message) : null;
					    if(v != null) v.setGravity(Gravity.CENTER);
					    t.show();
					}
				}
			});

		}
	}

	/**
	 * Static, so deduplication applies across every instance of every subclass.
	 */
	private static final List<String> pendingKeys = new ArrayList<String>();
	private static final Object lock = new Object();
	private static final Timer dedupTimer = new Timer(true);

	/**
	 * Example: two calls with key "a" and delay 2000, one second apart. The first adds "a" and
	 * runs the callback. The second finds "a" pending and returns without running it. After 2000
	 * ms the timer removes "a". The callback runs outside the lock on the caller's thread, and
	 * Timer.schedule rejects a negative delay.
	 */
	protected void postDedupedMessage(final String k, int delay, Callback callback) {
		synchronized (lock) {
			if (pendingKeys.contains(k)) {
				return;
			}
			pendingKeys.add(k);
			dedupTimer.schedule(new TimerTask() {
				public void run() {
					removePending(k);
				}
			}, delay);
		}
		callback.onFinished();
	}

	private void removePending(String k) {
		synchronized (lock) {
			pendingKeys.remove(k);
		}
	}

	protected void showMessage(Context mContext, String content) {
		if (!StringUtils.isEmpty(content)) {
			// Sends an event only for non-empty content, passing content twice and the value 1.
			serviceHelper.sendEvent(mContext, content, content, 1);
		}
	}
	
	public interface Callback {
		void onFinished();
	}

}
