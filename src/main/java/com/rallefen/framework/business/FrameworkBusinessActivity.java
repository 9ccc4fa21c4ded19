/*
 * Plain activity that, on creation, only runs the parent setup and shows the main layout resource.
 */
package com.rallefen.framework.business;

import android.app.Activity;
import android.os.Bundle;

import com.rallefen.pmh.R;

/**
 * 业务模块的主页面（FrameworkBusinessActivity）
 */
public class FrameworkBusinessActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
	}
}
