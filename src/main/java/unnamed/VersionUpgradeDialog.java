/*
 * Checks the server for a newer app version and walks the user through upgrading. checkUpgrade
 * starts a background check that stores a VersionInfo, and the caller's UpgradeListener is told
 * the result. showUpgradeDialog then offers the update, and accepting starts a Downloader
 * download. A mandatory version also gets a progress dialog, whose install button installs the APK
 * and ends the process. checkTask and versionInfo form the pending-check state; taskLock guards
 * them and resetState clears them, which must happen before another check can start.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rallefen.framework.business.model.VersionInfo;
import com.rallefen.pmh.R;

import java.util.Timer;
import java.util.TimerTask;

public class VersionUpgradeDialog {

	private Activity activity;

	private NotificationManager notificationManager;
	
	private VersionInfo versionInfo;

	private Button installButton;

	private Downloader downloader;

	private Intent upgradeIntent;

	private ProgressBar progressBar;

	private TextView progressText;

	private UpgradeListener listener;

	/**
	 * Static, so the last force flag passed by any instance applies to all instances.
	 */
	private static boolean forceUpgrade;

	private Dialog downloadDialog;

	private Dialog upgradeDialog;

	/**
	 * When true, declining a mandatory upgrade keeps the process alive instead of killing it.
	 */
	private boolean keepRunning;

	/**
	 * Monitor guarding checkTask and versionInfo in checkUpgradeUrl and resetState.
	 */
	private byte[] taskLock = new byte[0];

	private AsyncUpgradeCheck checkTask;

	private Downloader.DownloadListener downloadCallback;

	/**
	 * The mandatory flag captured when a download starts, because versionInfo is cleared right
	 * after.
	 */
	private boolean downloadMust;

	
	public VersionUpgradeDialog(Activity activity, boolean keepRunning, UpgradeListener listener) {
		super();
		this.activity = activity;
		this.keepRunning = keepRunning;
		this.notificationManager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
		setupDialog(listener);
	}

	public VersionUpgradeDialog(Activity activity, UpgradeListener listener) {
		this(activity, false, listener);
	}

	private View createDialogView() {
		View view = LayoutInflater.from(activity).inflate(
				R.layout.dialog_loadnewversion, null);
		LinearLayout llNewVersionLayout = (LinearLayout) view
				.findViewById(R.id.ll_new_version_layout);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Overrides the FILL_PARENT width with the display width so the dialog spans the screen.
		layoutParams.width = activity.getWindowManager().getDefaultDisplay()
				.getWidth();
		llNewVersionLayout.setLayoutParams(layoutParams);
		return view;
	}
	
	private void setupDialog(UpgradeListener listener) {
		 
		downloadDialog = new Dialog(activity, R.style.custom_dlg_notitle_framework);
		View view = createDialogView();
		downloadDialog.setContentView(view);
		downloadDialog.setCancelable(true);
		downloadDialog.setCanceledOnTouchOutside(false);
		
		// 更新并安装
		installButton = (Button) view.findViewById(R.id.more_apps_download_install);
		// Enabled only by onComplete; for a mandatory upgrade it is disabled when the download
		// begins.
		installButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 安装apk,并关闭程序关闭
				downloader.install();
				// The process is killed right after install is requested, so nothing after this
				// call runs.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});

		// 不安装、关闭程序
		Button shutdownButton = (Button) view.findViewById(R.id.more_apps_download_shutdown);
		shutdownButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关闭程序
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		 
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		progressText = (TextView) view.findViewById(R.id.show_install_detail);
		this.listener = listener;
		
		downloadCallback = new Downloader.DownloadListener() {

			@Override
			public void onProgress(int current, int max) {
				// 显示下载进度条
				activity.runOnUiThread(new Runnable() {
					public void run() {
						progressBar.setMax(max);
						progressBar.setProgress(current);
						// The text shows the raw current value with "%": current 40 of max 100
						// reads "40%". It matches a percentage only when max is 100.
						progressText.setText(new StringBuilder().append(current).append("%").toString());
					}
				});
			}

			@Override
			public void onComplete() {
				// 下载完成
				// 显示下载成功提醒信息
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// Fills the bar to its max and enables the install button.
						if (downloadDialog != null && installButton != null) {
							progressBar.setProgress(progressBar.getMax());
							progressText.setText(new StringBuilder().append(progressBar.getMax()).append("%").toString());
							installButton.setEnabled(true);
						}
					}
				});
			}

			@Override
			public void onError(final boolean exitApp) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// Reports whether the failed download was mandatory. An error that asks
						// for exit also kills the process after a delay, and the pending state is
						// always reset.
						if (listener != null) {
							listener.onUpgradeFailed(downloadMust);
						}
						LogUtil.logDebug("CheckNewVersionDlg", "onError, isUpgradeMust: " + downloadMust);
						if (exitApp) {
							exitAppDelayed();
						}
						resetState();
					}
				});
			}
		};// end of DownloadListener
		
		// Created once per instance and reused, so isDownloading reflects any download this
		// instance started.
		downloader = new Downloader(activity, downloadCallback);
	}

	private String getResString(int id) {
		return activity.getResources().getString(id);
	}
	
	private String getVersionName() {
		String versionName = "";
		try {
			versionName = AppVersion.getVersionName();
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.logException("CheckNewVersionDlg", e);
		}
		return versionName;
	}
	

	public void checkUpgrade(boolean force, LoadingDialog loadingDialog) {
		checkUpgradeUrl(null, force, loadingDialog);
	}

	/**
	 * Only one check runs at a time. A new task starts only when there is no running task, no
	 * unconsumed result and no active download. Otherwise the loading dialog is dismissed, and a
	 * forced check during a download shows a toast that one is already running.
	 */
	public void checkUpgradeUrl(String url, boolean force, LoadingDialog loadingDialog) {
		forceUpgrade = force;
		LogUtil.logDebug("CheckNewVersionDlg", "checkUpgrade");

		synchronized (taskLock) {
			LogUtil.logDebug("CheckNewVersionDlg", "task :" + checkTask
					+ ", mVersion :" + versionInfo + ", mDowloader"
					+ downloader.isDownloading());
			if (checkTask == null && versionInfo == null
					&& !downloader.isDownloading()) {
				if (loadingDialog != null) {
					// Passing the loading dialog lets the task dismiss it when the check finishes.
					checkTask = new AsyncUpgradeCheck(url, loadingDialog);
				} else
					checkTask = new AsyncUpgradeCheck(url);
				checkTask.execute();
				LogUtil.logDebug("CheckNewVersionDlg", "checkUpgrade task");
			} else {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}

				if (downloader.isDownloading() && forceUpgrade) {
					Toast.makeText(
							activity,
							activity.getString(R.string.more_apps_is_downloading),
							Toast.LENGTH_SHORT).show();
				}
			}
		}// end of synchronized
		LogUtil.logDebug("CheckNewVersionDlg",
				"checkUpgrade end, " + (checkTask == null) + ", "
						+ (versionInfo == null) + ", "
						+ (!downloader.isDownloading()));
	}

	private boolean hasNewVersion() {
		return versionInfo != null && !StringUtils.isEmpty(versionInfo.VersionNo);
	}

	private boolean isUpgradeMust() {
		// VersionRequest "1" marks a mandatory upgrade; any other value, including null, counts as
		// optional.
		return versionInfo != null && versionInfo.VersionRequest != null
				&& versionInfo.VersionRequest.equals("1");
	}

	/**
	 * Public way to clear the pending state, for example after a failed check. A failed check
	 * leaves checkTask set and so blocks new checks.
	 */
	public void finishUpgrade() {
		resetState();
	}
	
	public void showUpgradeDialog() {
		// No dialog is shown when there is no result, or when the version is optional ("0"),
		// ShowDialog is 0 and the check was not forced. In those cases the listener gets
		// onNoUpgrade and the state is cleared.
		if (versionInfo == null
				|| ("0".equals(versionInfo.VersionRequest)
						&& versionInfo.ShowDialog == 0 && !forceUpgrade)) {
			listener.onNoUpgrade();
			resetState();
		} else {
			LogUtil.logDebug("CheckNewVersionDlg", "doNewVersionUpgrade");
			// 如果有这个dialog并且显示版本更新信息的话就显示到界面上
			if (activity != null) {
				// upgradeDialog must be assigned before createUpgradeView runs, because that
				// method configures it directly.
				upgradeDialog = new Dialog(activity, R.style.custom_dlg_notitle_framework);
				View view = createUpgradeView();
				upgradeDialog.setContentView(view);
				if (!activity.isFinishing()) {
					upgradeDialog.show();
				}
			}
		}
	}

	private View createUpgradeView() {
		View view = LayoutInflater.from(activity).inflate(
				R.layout.new_version, null);

		upgradeDialog.setCancelable(true);
		upgradeDialog.setCanceledOnTouchOutside(false);
		// 版本ID
		TextView tvVersionId = (TextView) view.findViewById(R.id.new_version_id_tv_version_id);
		// dialog标题
		TextView tvTitle = (TextView) view.findViewById(R.id.dlg_title_text);
		StringBuffer newVersionID = new StringBuffer()
				.append(getResString(R.string.more_check_newversion_dlg_newest_version));
		if (versionInfo == null || versionInfo.VersionNo == null) {
			LogUtil.logDebug("CheckNewVersionDlg", "doNewVersionUpgrade, " + (versionInfo == null));
		}
		tvVersionId.setText(newVersionID.append(versionInfo.VersionNo)
				.toString());

		// 版本大小
		TextView tvVersionSize = (TextView) view
				.findViewById(R.id.new_version_tv_version_size);
		StringBuffer newVersionSize = new StringBuffer()
				.append(getResString(R.string.more_check_newversion_dlg_version_size));
		tvVersionSize.setText(newVersionSize.append(versionInfo.AppSize)
				.toString());
		tvVersionSize.append("M");
		// 版本描述
		TextView tvDetails = (TextView) view
				.findViewById(R.id.more_check_newversion_dlg_descript);
		tvDetails.setText(versionInfo.Details);

		// 现在更新按钮
		Button btnNewVersionUpdate = (Button) view
				.findViewById(R.id.btn_new_version_update_pdw_update);
		// 稍候更新按钮
		Button btnDonotUpdateNow = (Button) view
				.findViewById(R.id.btn_new_version_update_pdw_update_later);
		// A mandatory version relabels both buttons, greys out the later button and makes the
		// dialog non-cancelable, so only the buttons or the back key close it.
		if (versionInfo.VersionRequest.equals("1")) {
			btnDonotUpdateNow.setTextColor(activity.getResources()
					.getColorStateList(
							R.color.normal_other_gray_pressed));
			btnNewVersionUpdate
					.setText(getResString(R.string.more_check_newversion_btn_must_update));
			btnDonotUpdateNow
					.setText(getResString(R.string.more_check_newversion_btn_must_update_later));
			tvTitle.setText(getResString(R.string.more_check_newversion_dlg_title));
			upgradeDialog.setCancelable(false);
		}

		upgradeIntent = new Intent(Intent.ACTION_MAIN);
		upgradeIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		upgradeIntent.setClass(activity, activity.getClass());
		// 设置启动模式 ,已运行启动
		int flag = Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;
		upgradeIntent.setFlags(flag);
		PendingIntent.getActivity(activity, 0,
				upgradeIntent, 0);

		btnNewVersionUpdate.setOnClickListener(new DownloadClickListener());
		// 稍后更新
		btnDonotUpdateNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upgradeDialog.cancel();
				skipUpgrade();
			}
		});
		upgradeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent arg2) {
				// Back behaves like the later button; returning false still lets the dialog's
				// default key handling run.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					upgradeDialog.cancel();
					skipUpgrade();
				}
				return false;
			}
		});
		return view;
	}
	
	final class DownloadClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			upgradeDialog.cancel();
			// For a mandatory version, missing storage or network ends the app after a delay
			// instead of downloading. Otherwise the progress dialog opens, with install disabled
			// until the download completes. Optional versions skip these checks and download
			// without the progress dialog.
			if (isUpgradeMust()) {
				String sdCardStauts = Environment.getExternalStorageState();
				if (!sdCardStauts.equals(Environment.MEDIA_MOUNTED)) {
					LogUtil.logWarn("CheckNewVersionDlg", activity.getString(R.string.more_check_version_no_sdcard));
					Toast.makeText(
							activity,
							R.string.more_check_version_no_sdcard,
							Toast.LENGTH_SHORT).show();
					exitAppDelayed();
					return;
				}

				if (!NetworkUtil.isNetworkAvailable()) {
					LogUtil.logWarn("CheckNewVersionDlg", activity.getString(R.string.network_is_not_available));
					Toast.makeText(
							activity,
							R.string.network_is_not_available,
							Toast.LENGTH_SHORT).show();
					exitAppDelayed();
					return;
				}
				if (!activity.isFinishing()) {
					downloadDialog.show();
				}
				installButton.setEnabled(false);
			}// end of 强制更新
			startDownload();
		}// end of onClick

	}

	private void startDownload() {
		LogUtil.logDebug("CheckNewVersionDlg", "doUpgradeNow");

		if (versionInfo != null) {
			downloadMust = isUpgradeMust();
			// AppSize must parse as a double, for example "8.2" to 8.2. The state is reset right
			// after, so further checks are blocked by isDownloading rather than by versionInfo.
			downloader.download(versionInfo.DownloadUrl,
					Double.parseDouble(versionInfo.AppSize), downloadMust);
			LogUtil.logDebug("CheckNewVersionDlg", "downloading");
			resetState();
		} else {
			resetState();
		}
	}
	
	
	private void skipUpgrade() {
		// With a null VersionRequest nothing happens, and the state is not reset.
		if (versionInfo != null && versionInfo.VersionRequest != null) {
			// A declined mandatory version kills the process unless keepRunning was set.
			if (versionInfo.VersionRequest.equals("1") && !keepRunning) {
				// 强制升级也不升级，则关闭程序
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			LogUtil.logDebug("CheckNewVersionDlg", "doUpgradeLater");
			resetState();
		}
	}

	private void resetState() {
		LogUtil.logDebug("CheckNewVersionDlg", "doAfterUpgradeTask");
		synchronized (taskLock) {
			checkTask = null;
			versionInfo = null;
		}
	}

	private void exitAppDelayed() {
		// After 1500 ms, on a Timer thread, the app's notifications are cancelled and the process
		// is killed.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				notificationManager.cancelAll();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}, 1500);
	}

	class AsyncUpgradeCheck extends AsyncTask<Void, Void, Boolean> {
		private LoadingDialog listener;
		private String url;

		public AsyncUpgradeCheck(String url) {
			this.url = url;
		}

		public AsyncUpgradeCheck(String url, LoadingDialog listener) {
			this.listener = listener;
			this.url = url;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean successful = false;
			try {
				LogUtil.logDebug("CheckNewVersionDlg", "取数据");
				// The service receives the current version name, which is empty if it cannot be
				// read, and returns the result with a success flag.
				Pair<VersionInfo, Boolean> versionPair = AppInfoService
						.getInstance().checkVersion(url, getVersionName());
				versionInfo = versionPair.first;
				successful = versionPair.second;
			} catch (Exception e) {
				LogUtil.logException("CheckNewVersionDlg", e);
				versionInfo = null;
			}
			return successful;
		}

		@Override
		protected void onPostExecute(Boolean successful) {
			if (listener != null) {
				listener.dismiss();
			}

			LogUtil.logDebug("CheckNewVersionDlg",
					"mVersion :"
							+ (versionInfo == null ? "get version null"
									: versionInfo.VersionNo));

			// With a new version the state stays set so showUpgradeDialog can use it. With no new
			// version it is cleared. On failure it stays set until finishUpgrade is called.
			if (successful) {
				if (hasNewVersion()) {// 有新版本
					VersionUpgradeDialog.this.listener.onUpgradeAvailable(versionInfo.VersionRequest.equals("1"));
				} else { //无新版本，提示版本是最新
					VersionUpgradeDialog.this.listener.onNoUpgrade();
					resetState();
				}
			} else {
				// 失败
				LogUtil.logDebug("CheckNewVersionDlg", "弹出提示");
				VersionUpgradeDialog.this.listener.onUpgradeFailed(false);
			}
		}
	}

	public interface UpgradeListener {
		void onNoUpgrade();
		void onUpgradeAvailable(boolean isMust);
		void onUpgradeFailed(boolean isMust);
	}

}
