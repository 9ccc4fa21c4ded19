package com.rallefen.pmh.ui.activity.user;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

/**
 * Shows the "My" tab (MyPaiduiActivity) as a page of its own.
 */
public class MyPaiduiActivityGroup extends ActivityGroup {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getLocalActivityManager().startActivity("my_paidui_activity",
				new Intent(this, MyPaiduiActivity.class));
		setContentView(window.getDecorView());
	}
}
