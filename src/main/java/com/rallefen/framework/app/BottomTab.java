/*
 * Hosts a row of tab activities inside one screen: each tab's activity runs as an embedded child,
 * and its window is placed into a container view. On create, the subclass supplies the layout and
 * the array of tab classes, and tabClasses maps each array position to its class. The map is
 * rebuilt again on every resume. selectTab points launchIntent at the class for an index, then
 * showTab swaps that activity's window into the container. A second receiver relays custom
 * broadcasts to onBroadcastReceived. The selected index and a file name are static and survive
 * instance-state saves.
 */
package com.rallefen.framework.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import unnamed.AppVersion;
import unnamed.LogUtil;
import unnamed.StringUtils;

public abstract class BottomTab extends PdwActivityGroupBase {

	private LinearLayout container;
	protected Intent launchIntent = new Intent();
	private SparseArray<Class<? extends Activity>> tabClasses = new SparseArray<Class<? extends Activity>>();
	private Context mContext;
	
	private int selectedBackground;
	private int unselectedBackground;
	
	private ImageView tabIndicator;
	
	//store the current index
	static public int selectedIndex = 0;
	
	static public String tempPhoneFilename = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activeInstance = this;
		mContext=this;
		LogUtil.logDebug("BottomTab", "mContext1:"+mContext+"  mContext2："+getBaseContext());
		setContentView(getLayoutId());
		
		refreshTabs();
		filter2.addAction("TestCustomBroadCast");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver2, filter2, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver2, filter2);
		}
	}

	protected abstract LinearLayout createContainer(); 
	
	protected abstract Class<? extends Activity>[] getTabClasses();

	protected abstract int getLayoutId();

	/**
	 * receiver
	 */
	protected final IntentFilter filter2 = new IntentFilter();
	protected BroadcastReceiver receiver2 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = "";
			Object intentData = null;
			// For the custom action, the real action name and payload come from the "action" and
			// "data" extras. The else branch applies to any other action a subclass adds to
			// filter2.
			if (intent.getAction().equals("TestCustomBroadCast")) {
				action = intent.getStringExtra("action");
				intentData = intent.getSerializableExtra("data");
			} else {
				action = intent.getAction();
				intentData = intent.getSerializableExtra("data");
			}
			onBroadcastReceived(action, intentData);
		}
	};

	protected void onBroadcastReceived(String action, Object data) {

	}
	
	@Override
	public void onResume(){
		refreshTabs();
		super.onResume();	
	}

	protected void refreshTabs() {
		// Cleared first so a shorter array from getTabClasses leaves no stale indexes behind.
		tabClasses.clear();
		Class<? extends Activity>[] cs = getTabClasses();
		for (int i = 0; i < cs.length; i++) {
			tabClasses.put(i, cs[i]);
		}
	}

	protected void showTab(Intent intent) {
		// Created lazily on first use and kept for the life of the activity.
		if (container == null) {
			container = createContainer();
		}
		// Only one tab's window is shown at a time, so the previous one is removed before adding
		// the new one.
		container.removeAllViews();
		// The id is the class's short name, so each tab class maps to a single embedded activity
		// id, and SINGLE_TOP lets an existing top instance receive the intent instead of being
		// stacked again.
		Window w = getLocalActivityManager().startActivity(intent.getComponent().getShortClassName(),
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
		
		container.addView(w.getDecorView(), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	
	protected void prepareTabIntent(int index) {
		// If no class is mapped at index, launchIntent keeps whatever target it already had.
		if(tabClasses.get(index)!=null)
		launchIntent.setClass(this, tabClasses.get(index));
	}

	//select the Tab by index
	protected void selectTab(int index) {
		// -1 means no selection and is ignored.
		if(index==-1)return;
		if(tabIndicator!=null){
			if(index==0)
				tabIndicator.setBackgroundResource(selectedBackground);
			else tabIndicator.setBackgroundResource(unselectedBackground);
		}
		prepareTabIntent(index);
		showTab(launchIntent);
		selectedIndex = index;
	}
	

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Keys go to the current child activity; with no child, false is returned and the key is
		// not consumed here.
		return getCurrentActivity() == null ? false : getCurrentActivity().onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		if (getCurrentActivity() != null) {
			getCurrentActivity().onBackPressed();
		}
	}
	@Override
	public void onDestroy() {
		if (receiver2 != null) {
			unregisterReceiver(receiver2);
			// Nulled so that a later call skips unregistering a receiver that is already gone.
			receiver2 = null;
		}
		super.onDestroy();
	}

	private static BottomTab activeInstance;

	/**
	 * Uses the most recently created instance; empty messages and the literal "error" are dropped.
	 */
	public static void showToastOnActive(final String msg) {
		if (activeInstance != null && AppVersion.isActive(activeInstance)) {
			activeInstance.runOnUiThread(new Runnable() {
				public void run() {
					if (!StringUtils.isEmpty(msg) && !"error".equals(msg)) {
						Toast.makeText(activeInstance, msg, Toast.LENGTH_SHORT).show();
					}
				}
			});

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		LogUtil.logInfo("BottomTab", "onSaveInstanceState   ");
		super.onSaveInstanceState(outState);
		outState.putInt("SELECT_INDEX", selectedIndex);
		outState.putString("TEMP_PHONE_FILENAME", tempPhoneFilename);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		LogUtil.logInfo("BottomTab", "onRestoreInstanceState   ");
		super.onRestoreInstanceState(savedInstanceState);
		// getInt returns 0 when the key is missing.
		selectedIndex = savedInstanceState.getInt("SELECT_INDEX");
		tempPhoneFilename = savedInstanceState.getString("TEMP_PHONE_FILENAME");
	}

}
