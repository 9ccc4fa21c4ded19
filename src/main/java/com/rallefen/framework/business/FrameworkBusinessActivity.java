package com.rallefen.framework.business;

import android.app.Activity;
import android.os.Bundle;

import unnamed.AppResources;

/**
 * 业务模块的主页面（FrameworkBusinessActivity）
 */
public class FrameworkBusinessActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.layout.main);
	}
}
