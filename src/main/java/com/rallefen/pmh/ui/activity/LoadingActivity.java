/*
 * Splash screen that keeps the startup image up for at least three seconds while it resolves the
 * current city, starts background loading and fetches a startup ad, then opens the next screen. A
 * three-second timer posts message 4 to the main-thread handler, which sets delayElapsed under
 * lock and wakes the startup thread from resolveCity so it can schedule the jump. Ad info, ad
 * errors and downloaded images arrive as messages 1, 2 and 3, and refreshAd chooses between the
 * cached image, a new download and clearing the stored ad settings. jumpToNext picks the guide,
 * main or city list screen.
 */
package com.rallefen.pmh.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.framework.business.model.AreaModel;
import com.rallefen.framework.business.model.SystemItem;
import com.rallefen.pmh.R;
import com.rallefen.pmh.library.PMHApplication;
import com.rallefen.pmh.model.viewmodel.LoadPicDataModel;
import com.rallefen.pmh.model.viewmodel.MessageViewModel;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.ActivityStack;
import unnamed.AppVersion;
import unnamed.AsyncTaskRunner;
import unnamed.BaseDataService;
import unnamed.ConfigKeys;
import unnamed.ImageUtil;
import unnamed.ItemData;
import unnamed.LocationService;
import unnamed.LogUtil;
import unnamed.LoginCheckThread;
import unnamed.MessageException;
import unnamed.MessageRouter;
import unnamed.PreferenceUtil;
import unnamed.PushResultListener;
import unnamed.ApiResponse;
import unnamed.StartupService;
import unnamed.StringUtils;
import unnamed.SystemItemService;

/**
 * 启动页的Activity
 */
@SuppressLint("HandlerLeak")
public class LoadingActivity extends ActivityBase
{

	/**
	 * Container whose background shows the default startup image first and then any ad bitmap.
	 */
	private View rootView;

	/**
	 * Current city; written by the startup thread and by the location callback thread, and read
	 * when the jump timer fires to choose between the main screen and the city list.
	 */
	private AreaModel areaModel;

    /**
     * Back is ignored; the splash closes itself in jumpToNext.
     */
    @Override
	public void onBackPressed()
	{
		// 按返回不退出
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LogUtil.logDebug("LoadingActivity", " onCreate start");
		setContentView(R.layout.loading);

		rootView = findViewById(R.id.view_loading);
		rootView.setBackgroundResource(R.drawable.kaijiyemian);

		// Must run before resolveCity: it starts the delay timer, which resets delayElapsed to
		// false before the startup thread first reads it.
		readIntentData();

		// 获取定位城市是耗时操作，放到后台线程
		resolveCity();

		LogUtil.logDebug("LoadingActivity", " onCreate end");

		ActivityStack.getInstance().finishAllExcept(getClass());
	}

	/**
	 * Host of the launching URI, if any; passed with the URI to parseDeepLink when the splash is
	 * left.
	 */
	private String jumpHost;

	private void readIntentData()
	{
		Intent intent = getIntent();
		Uri uri = intent.getData();
		if (uri != null)
		{
			jumpHost = uri.getHost();
		}

		startDelayTimer();

		loadAdInfo();
	}

	private void resolveCity()
	{
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{

				// The whole startup sequence holds lock, and lock.wait below releases it so
				// message 4 can set delayElapsed and notify.
				synchronized( lock )
				{
					startBackgroundTasks();

					// 步骤1：查询当前的城市
					LogUtil.logDebug("LoadingActivity", "获取当前城市 . . . .");
					// A cached city with an AreaId goes straight to the main screen; otherwise the
					// city is located first.
					areaModel = BaseDataService.getInstance().getCurrentCity();

					if (areaModel != null && areaModel.AreaId != null)
					{
						// If the delay has already passed there is nothing to wait for; otherwise
						// this blocks until message 4 calls notifyAll.
						if (!delayElapsed)
						{
							try
							{
								lock.wait();
							}
							catch (InterruptedException e)
							{
								LogUtil.logWarnThrowable("LoadingActivity", e);
							}
						}

						// hasAd was set by message 4 before it notified, so it is current here;
						// with an ad the jump waits another 3000 ms, giving 3 s of splash plus 3 s
						// of ad.
						if (hasAd)
						{
							scheduleFinish(3000);
						}
						else
						{
							scheduleFinish(0);
						}
					}
					else
					{
						// 无缓存的当前城市时，再进行定位
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{

								// 请求定位当前城市
								LocationService locationService = LocationService.getInstance();

								// Runs on the main thread through handler.post, with 3000 as the
								// timeout. The startup thread does not wait for this answer, only
								// for the splash delay, so a result arriving after the jump timer
								// fires is not seen there.
								locationService.requestCityNameWithTimeout(new LocationService.CityNameListener()
								{

									@Override
									public void onCityNameLocated(final String cityName, final AreaModel cityModel)
									{

                                        // The located city is applied on a new thread: it updates
                                        // the app-wide channel name and city and the areaModel
                                        // field that scheduleFinishByLocation reads.
                                        new Thread(new Runnable()
										{
											@Override
											public void run()
											{
												LogUtil.logDebug("LoadingActivity", "onReceiveCity, cityName: "
														+ cityName + ", cityModel: " + cityModel);

												if (cityName != null)
													PMHApplication.channelName = cityName;

												// 根据定位出来的城市更新缓存的当前城市
												if (cityModel != null)
												{
													LogUtil.logDebug("LoadingActivity", "当前城市为:   " + cityModel.AreaName);
													BaseDataService.getInstance().setCurrentCity(cityModel);
													PMHApplication.areaModel = cityModel;
													areaModel = cityModel;
												}
											}
										}).start();
									}
								}, 3000);
							}
						});
						
						LogUtil.logDebug("LoadingActivity", "获取当前城市后 . . . .");
						
						
						// 检查启动画面的时间是否过了3秒
						if (!delayElapsed)
						{
							try
							{
								lock.wait();
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
						}

						// With no ad the jump timer fires at once, so the located city must be in
						// areaModel by the end of the 3 s splash for the main screen to open.
						if (hasAd)
						{
							LogUtil.logDebug("LoadingActivity", "有广告");
							scheduleFinishByLocation(3000);
						}
						else
						{
							LogUtil.logDebug("LoadingActivity", "无广告");
							scheduleFinishByLocation(0);
						}
					}
				}
			}
		});

		thread.start();
	}

	private void scheduleFinishByLocation(int delay)
	{
		LogUtil.logDebug("LoadingActivity", "finishAfterSecondsByLocation() start...");
		// Each call creates its own Timer thread, which the task cancels after it has run.
		final Timer timer = new Timer();

		TimerTask timerTask = new TimerTask()
		{
			@Override
			public void run()
			{
				Intent intent = new Intent();
				boolean toMain = true;
				// Checked when the timer fires, not when it is scheduled, so a city located during
				// the ad time still leads to the main screen; without one the city list opens with
				// KEY_CITYLIST_INTENT set.
				if (areaModel == null || areaModel.AreaId == null)
				{
					intent.putExtra("KEY_CITYLIST_INTENT", true);
					toMain = false;
				}

				jumpToNext(intent, toMain);
				timer.cancel();
			}
		};

		timer.schedule(timerTask, delay);

		LogUtil.logDebug("LoadingActivity", "finishAfterSecondsByLocation() end...");
	}

	private void scheduleFinish(int delay)
	{
		LogUtil.logDebug("LoadingActivity", "finishAfterSeconds() start...");

		final Timer timer = new Timer();

		TimerTask timerTask = new TimerTask()
		{

			@Override
			public void run()
			{
				// Runs on the Timer's thread; the cached city is known, so the target is the main
				// screen unless the guide is unfinished.
				jumpToMain();
				timer.cancel();
			}
		};

		timer.schedule(timerTask, delay);

		LogUtil.logDebug("LoadingActivity", "finishAfterSeconds() end...");
	}

	/**
	 * 页面跳转
	 */
	private void jumpToNext(Intent intent, boolean toMainActivity)
	{
		LogUtil.logDebug("LoadingActivity", "changeActivityToNext() start...");
		Intent jumpIntent = intent;
		Uri uri = getIntent().getData();
		MessageRouter messageRouter = new MessageRouter();
		// parseDeepLink gets both the launching URI and jumpHost; a non-null result goes onto the
		// same intent object that jumpIntent refers to.
		MessageViewModel messageViewModel = messageRouter.parseDeepLink(uri, jumpHost);
		if (messageViewModel != null)
		{
			intent.putExtra("MESSAGE_JUMP_TO_ACTIVITY_DATA", messageViewModel);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

		// An unfinished guide overrides toMainActivity: the guide screen opens even when the city
		// is unknown.
		if (isGuideFinished())
		{
			if (toMainActivity)
			{
				jumpIntent.setClass(LoadingActivity.this, MainActivity.class);
				jumpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			else
			{
				jumpIntent.setClass(LoadingActivity.this, CityListActivity.class);
			}
		}
		else
		{
			jumpIntent.setClass(LoadingActivity.this, NewerGuidingActivity.class);
		}


		startActivity(jumpIntent);

		// The splash finishes right after starting the next screen, so it does not stay underneath
		// it.
		finish();
		LogUtil.logDebug("LoadingActivity", "changeActivityToNext() end...");
	}

	/**
	 * 跳转到主界面
	 */
	private void jumpToMain()
	{
		jumpToNext(new Intent(), true);
	}

	private boolean isGuideFinished()
	{

		SystemItemService sysItemService = SystemItemService.getInstance();

		// The stored item is compared with the current version code as text, e.g. stored "42" with
		// version code 42 counts as finished; a different version code shows the guide again.
		SystemItem sysItem = sysItemService.getSystemItem("KEY_NEWER_GUIDING_FINISH");

		// 获取版本号 整形
		int versionCode = -1;
		// If the version code cannot be read, versionCode stays -1 and the comparison uses the
		// text "-1".
		try
		{
			versionCode = AppVersion.getVersionCode();
		}
		catch (PackageManager.NameNotFoundException e)
		{
			LogUtil.logWarnThrowable("LoadingActivity", e);
		}

		// 比较是否已经完成

		boolean isFinished = sysItem != null
				&& sysItem.ItemValue != null
				&& sysItem.ItemValue.equals(versionCode + "");

		if (isFinished)
		{
			// 已经完成新手引导 ,直接进入主界面
			LogUtil.logDebug("LoadingActivity", "已经完成新手引导，直接进入主界面");

		}
		else
		{
			// 未完成新手引导 ，新手引导界面
			LogUtil.logDebug("LoadingActivity", "还未完成新手引导，进入新手引导界面");

		}

		return isFinished;
	}

	private void startBackgroundTasks()
	{
		// Called inside the startup thread's lock before the city lookup; both calls start work on
		// other threads and return without waiting.
		downloadMerchantList();
		startThreadRunService();
	}

	private void downloadMerchantList()
	{
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					LogUtil.logDebug("LoadingActivity", "开始下载merchantList：  ");
					// Runs on its own thread; a MessageException is only logged and startup
					// continues without the data.
					BaseDataService.getInstance().loadBaseDataFromAssets(LoadingActivity.this);
					LogUtil.logDebug("LoadingActivity", "下载merchantList： 完成 ");
				}
				catch (MessageException e)
				{
					LogUtil.logWarnThrowable("LoadingActivity", e);
				}

			}
		};

		thread.start();
	}

	private void startThreadRunService()
	{
		LogUtil.logDebug("LoadingActivity", "ThreadRunService state: "
				+ LoginCheckThread.getInstance().isAlive());
		// 启动轮询的线程
		if (!LoginCheckThread.getInstance().isAlive())
		{
			// The shared instance is started only when it is not alive.
			LoginCheckThread.getInstance().start();
		}
	}

	/**
	 * 加载广告信息
	 */
	private void loadAdInfo()
	{
		// Results come back as handler messages, so the ad is applied on the main thread together
		// with the splash delay: success stores adModel and sends 1, failure sends 2 with the
		// result, and a null result sends nothing.
		new AsyncTaskRunner().execute(this, true, new PushResultListener()
		{

			@Override
			public ItemData onAsyncRun()
			{
				return loadData();
			}

			@Override
			public void onError(ItemData data)
			{
				handleError((ApiResponse) data);
			}

			@Override
			public void onSuccess(ItemData data)
			{
				handleSuccess((ApiResponse) data);
			}

			public void handleSuccess(ApiResponse result)
			{

				if (result != null)
				{
					adModel = (LoadPicDataModel) result.data;
					Message msg = handler.obtainMessage(1);
					handler.sendMessage(msg);
				}
			}

			public void handleError(ApiResponse result)
			{
				if (result != null)
				{
					Message msg = handler.obtainMessage(2, result);
					handler.sendMessage(msg);
				}
			}

			public ApiResponse loadData()
			{
				ApiResponse serviceResult = StartupService.getInstance().getLoadingImages();
				return serviceResult;
			}
		});
	}

	/**
	 * Latest ad info from the server, null until it arrives; read by messages 1, 3 and 4.
	 */
	private LoadPicDataModel adModel;

	/**
	 * Returns the stored ad image's path when the stored period contains now and the file exists;
	 * otherwise an empty string, which message 4 treats as no ad.
	 */
	private String getCachedAdPath()
	{
		String startTime = PreferenceUtil.getString(PDWApplicationBase.getContext(),
				"com.rallefen.system.config",
				ConfigKeys.loadingPictureUseBeginDate);
		String endTime = PreferenceUtil.getString(PDWApplicationBase.getContext(),
				"com.rallefen.system.config",
				ConfigKeys.loadingPictureUseEndDate);

		// 判断是否在广告时间内
		if (isInAdPeriod(startTime, endTime))
		{
			String url = PreferenceUtil.getString(PDWApplicationBase.getContext(),
					"com.rallefen.system.config",
					ConfigKeys.loadingPictureUseUrl);
			File cacheFile = ImageUtil.getCacheFile(context, url);

			if (cacheFile != null && cacheFile.exists())
			{
				return cacheFile.getPath();
			}
		}

		return "";
	}

	/**
	 * With server ad info, a URL equal to the stored one reuses the cached file if the new period
	 * contains now, while a different URL is downloaded, shown and then saved by message 3. A
	 * missing URL or cache file clears all three stored ad settings. With null ad info, after a
	 * failed request, the stored URL and period decide whether the cached image is shown.
	 */
	private void refreshAd(LoadPicDataModel adModel)
	{
		String originalUrl = PreferenceUtil.getString(PDWApplicationBase.getContext(),
				"com.rallefen.system.config",
				ConfigKeys.loadingPictureUseUrl);

		if (adModel != null)
		{
			// 网络请求得到广告信息
			String url = adModel.getImgUrl();

			File cacheFile = ImageUtil.getCacheFile(context, url);

			if (cacheFile != null && url != null)
			{
				if (url.equals(originalUrl))
				{
					// 判断是否在广告时间内
					if (isInAdPeriod(adModel.getStartTime(), adModel.getEndTime()))
					{
						showCachedAd(adModel, url, cacheFile);
					}
				}
				else
				{
					// 已有的和新下载的广告地址不一样
					downloadAd(url, cacheFile);
				}
			}
			else
			{
				// 清除缓存的广告配置
				PreferenceUtil.remove(getApplicationContext(),
						"com.rallefen.system.config",
						ConfigKeys.loadingPictureUseBeginDate);
				PreferenceUtil.remove(getApplicationContext(),
						"com.rallefen.system.config",
						ConfigKeys.loadingPictureUseEndDate);
				PreferenceUtil.remove(getApplicationContext(),
						"com.rallefen.system.config",
						ConfigKeys.loadingPictureUseUrl);
			}

		}
		else
		{
			// 请求失败，检查时间是否在广告期内,在则显示缓存广告
			File cacheFile = ImageUtil.getCacheFile(context, originalUrl);

			if (cacheFile != null)
			{
				String startTime = PreferenceUtil.getString(PDWApplicationBase.getContext(),
						"com.rallefen.system.config",
						ConfigKeys.loadingPictureUseBeginDate);
				String endTime = PreferenceUtil.getString(PDWApplicationBase.getContext(),
						"com.rallefen.system.config",
						ConfigKeys.loadingPictureUseEndDate);

				if (isInAdPeriod(startTime, endTime))
				{
					showCachedAd(adModel, originalUrl, cacheFile);
				}
			}
		}
	}

	/**
	 * A missing or undecodable file is downloaded again; a readable one is shown without saving
	 * the settings again.
	 */
	private void showCachedAd(LoadPicDataModel adModel, String url, File cacheFile)
	{
		if (cacheFile.exists())
		{
			Bitmap bitmap = BitmapFactory.decodeFile(cacheFile.getPath());
			if (bitmap == null)
			{
				downloadAd(url, cacheFile);
			}
			else
			{
				setAdBackground(bitmap, false, adModel);
			}
		}
		else
		{
			// 文件不存在
			downloadAd(url, cacheFile);
		}
	}

	/**
	 * Cached ad decoded when the delay ends; if decoding gives null, setAdBackground leaves the
	 * background unchanged.
	 */
	private Bitmap adBitmap;

	/**
	 * Only message 3, after a download, passes true, and then adModel's period and URL are saved
	 * so later launches find the cached ad; a null bitmap changes nothing.
	 */
	private void setAdBackground(Bitmap bitmap, boolean isShowAdBg, LoadPicDataModel adModel)
	{
		if (bitmap != null)
		{
			BitmapDrawable bitmapDrawablel = new BitmapDrawable(bitmap);
			if (bitmapDrawablel != null)
			{
				rootView.setBackgroundDrawable(bitmapDrawablel);
			}

			if (isShowAdBg && adModel != null)
			{
				PreferenceUtil.saveValue(getApplicationContext(),
						"com.rallefen.system.config",
						ConfigKeys.loadingPictureUseBeginDate,
						adModel.getStartTime());
				PreferenceUtil.saveValue(getApplicationContext(),
						"com.rallefen.system.config",
						ConfigKeys.loadingPictureUseEndDate,
						adModel.getEndTime());
				PreferenceUtil.saveValue(getApplicationContext(),
						"com.rallefen.system.config",
						ConfigKeys.loadingPictureUseUrl,
						adModel.getImgUrl());
			}
		}
	}

	private boolean isInAdPeriod(String startTime, String endTime)
	{
		boolean isInAdPeriod = false;

		// An empty start or end means no stored ad period, so the result is false.
		if (StringUtils.isEmpty(startTime) || StringUtils.isEmpty(endTime))
		{
			return isInAdPeriod;
		}

		// 广告开始时间
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		java.util.Date dtAdStartLine;
		// Both times are parsed as yyyy-MM-dd HH:mm:ss in the default time zone; both ends are
		// exclusive, so now equal to start or end counts as outside, and an unparsable time gives
		// false.
		try
		{
			dtAdStartLine = simpleDateFormat.parse(startTime);

			// 广告结束时间
			java.util.Date dtAdEndLine = simpleDateFormat.parse(endTime);
			long longAdStartLine = dtAdStartLine.getTime();
			long longAdEndLine = dtAdEndLine.getTime();

			// 本地时间
			long nowTime = System.currentTimeMillis();

			// 本地时间要在广告设定的时间期间
			isInAdPeriod = longAdStartLine < nowTime && nowTime < longAdEndLine;
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}

		return isInAdPeriod;
	}

	/**
	 * Downloads on a new thread and reports the bitmap as message 3.
	 */
	private void downloadAd(String url, File cacheFile)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				Bitmap bitmap = ImageUtil.downloadToFile(url, cacheFile);
				Message msg = new Message();
				msg.what = 3;
				msg.obj = bitmap;

				handler.sendMessage(msg);
			};
		}).start();
	}

	/**
	 * Created while the activity is constructed, so its messages, and the ad view updates they
	 * trigger, are handled on the main thread.
	 */
	private final Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:
					// Before the delay ends the ad info only waits in adModel and message 4
					// applies it; after the delay it is applied at once. Example: info arriving at
					// 1 s is shown at 3 s, info arriving at 5 s at 5 s.
					if (delayElapsed)
					{
						// 广告信息请求完毕
						refreshAd(adModel);
					}
					break;
				case 2:
					ApiResponse result = (ApiResponse) msg.obj;
					// A failed ad request falls back to the stored ad settings through
					// refreshAd(null), whether or not the delay has ended.
					showResultError(result);
					refreshAd(null);
					break;

				case 3:
					// 广告加载完毕
					Bitmap bitmap = (Bitmap) msg.obj;
					setAdBackground(bitmap, true, adModel);
					break;
				case 4:
					// 延迟完毕
					LogUtil.logDebug("LoadingActivity", "延迟已到!");

					// Stops the timer thread, so the delay fires once per startDelayTimer.
					cancelDelayTimer();

					// 如果存在缓存的广告图片
					String loadingPicturePath = getCachedAdPath();

					if (!StringUtils.isEmpty(loadingPicturePath))
					{
						// hasAd is written before the synchronized block, so the startup thread,
						// which takes lock again after waking, reads the value set here.
						hasAd = true;

						adBitmap = BitmapFactory.decodeFile(loadingPicturePath);
						setAdBackground(adBitmap, false, null);
					}
					else
					{
						hasAd = false;
					}

					// 启动画面图片已经超过三秒钟了
					// Wakes the startup thread waiting in resolveCity.
					synchronized( lock )
					{
						// Entering the block waits until the startup thread no longer holds lock,
						// either because it is in wait or has left its block; a startup thread
						// that checks delayElapsed after this skips waiting.
						delayElapsed = true;
						lock.notifyAll();
					}

					// 广告信息请求完毕
					if (adModel != null)
					{
						refreshAd(adModel);
					}

					break;

				default:
					break;
			}
		};
	};

	private boolean hasAd;

	/**
	 * Reset in startDelayTimer before the startup thread starts, and set to true by message 4
	 * under lock.
	 */
	private boolean delayElapsed;

	private DelayTask delayTask;

	private Timer delayTimer;

	/**
	 * Cancels any earlier delay, then schedules DelayTask after 3000 ms; the task only posts
	 * message 4, so the delay logic runs on the main thread.
	 */
	private void startDelayTimer()
	{
		cancelDelayTimer();

		delayTimer = new Timer();
		delayTask = new DelayTask();
		delayElapsed = false;
        delayTimer.schedule(delayTask, 3000);
	}

	private void cancelDelayTimer()
	{
		if (delayTask != null)
		{
			delayTask.cancel();
			delayTask = null;
		}
		if (delayTimer != null)
		{
			delayTimer.cancel();
			delayTimer = null;
		}
	}

	class DelayTask extends TimerTask
	{

		@Override
		public void run()
		{
			Message msg = handler.obtainMessage(4);
			handler.sendMessage(msg);
		}

	}

	/**
	 * Monitor shared by the startup thread and message 4; it guards delayElapsed and the wait for
	 * the splash delay.
	 */
	private final Object lock = new Object();
}
