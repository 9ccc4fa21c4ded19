/*
 * Base Application that keeps the process-wide instance and context in static fields and drives
 * startup in a fixed order: setAppCode, then checkSession, then createHomeRequests. The
 * configuration in session is loaded lazily by getAppSettings through the checkSession hook, and
 * resetState drops it again. sendAction wraps an action and a payload in one fixed broadcast,
 * which the receiver in PdwActivityBase unwraps.
 */
package com.rallefen.framework.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppSettings;
import unnamed.ApiConfigSelector;
import unnamed.ConfigItem;
import unnamed.DeviceInfo;

/**
 * 框架Application基类：全局上下文、当前位置、系统配置(session)
 */
public abstract class PDWApplicationBase extends Application {

	public static PDWApplicationBase instance;

	/**
	 * 全局上下文
	 */
	public static Context appContext;

	/**
	 * 全局位置(纬度、经度、地址)
	 */
	public static double currentLatitude;
	public static double currentLongitude;
	public static String currentAddress;

	/**
	 * 系统配置
	 */
	protected static ApiConfigSelector session;

	protected static String APP_CODE;

	public static String requestHeaderTest;

	/**
	 * 启动时要请求的首页接口
	 */
	protected List<ConfigItem> homeRequests = new ArrayList<ConfigItem>();

	public PDWApplicationBase() {
		// Set before onCreate: static initializers reached from the subclass's onCreate call getInstance().
		instance = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appContext = getApplicationContext();
		setAppCode();
		checkSession();
		homeRequests = createHomeRequests();
	}

	public static PDWApplicationBase getInstance() {
		return instance;
	}

	public static Context getContext() {
		return appContext;
	}

	/**
	 * 设置App编码
	 */
	protected abstract void setAppCode();

	/**
	 * 首页接口列表，默认为空
	 */
	protected List<ConfigItem> createHomeRequests() {
		return new ArrayList<ConfigItem>();
	}

	/**
	 * 检查系统配置，子类实现
	 */
	public void checkSession() {
	}

	/**
	 * 当前系统配置，未加载时先检查
	 */
	public AppSettings getAppSettings() {
		// The default checkSession does nothing, so this returns null unless a subclass assigns
		// session there.
		if (session == null) {
			checkSession();
		}
		return session;
	}

	/**
	 * 配置改变后重置状态，下次取配置时重新加载
	 */
	public void resetState() {
		// The next getAppSettings call sees null and runs checkSession again.
		session = null;
	}

	/**
	 * 客户端信息(崩溃日志用)
	 */
	public String getClientInfo() {
		return DeviceInfo.getDeviceInfo(appContext).toString();
	}

	public String getAppSign() {
		String sign = DeviceInfo.getAppSign(appContext);
		// Falls back to APP_CODE when DeviceInfo gives no sign.
		return sign == null ? APP_CODE : sign;
	}

	/**
	 * 发送应用内广播
	 */
	public void sendAction(String action, Serializable data) {
		Intent intent = new Intent("TestCustomBroadCast");
		intent.putExtra("action", action);
		intent.putExtra("data", data);
		intent.putExtra("KEY_WORD_APP", getPackageName());
		sendBroadcast(intent);
	}
}
