/*
 * Shows a dialog that describes another downloadable app and starts its download on request.
 * Constructing the object starts a background fetch of the app's details. When the fetch finishes
 * on the UI thread, a Downloader is created and the dialog is built from the fetched AppInfo, or a
 * toast is shown if nothing came back. The download button checks storage and network, then hands
 * the AppInfo and its parsed size to that Downloader.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.framework.business.model.AppInfo;
import com.rallefen.pmh.R;

public class AppDownloadDialog {

	private Dialog appDialog;

	private ImageView logoView;

	/**
	 * Written by the background task and read on the UI thread afterwards; it stays null until a
	 * fetch succeeds.
	 */
	private AppInfo appInfo;

	private String appId;

	private Activity activity;

	/**
	 * Created only when the fetch completes, with no progress listener, so it is null until then.
	 */
	private Downloader downloader;

	public AppDownloadDialog(Activity activity, String appId) {
		this.activity = activity;
		this.appId = appId;
		loadAppInfo(this.appId);
	}

	// 获取那个app的下载详情
	public void loadAppInfo(String id) {
		AppInfoLoadTask infoLoadTask = new AppInfoLoadTask();
		infoLoadTask.execute(id);
	}

	class AppInfoLoadTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			// With no id passed, appInfo stays null and the dialog step shows the no-response
			// toast instead.
			if (params.length > 0) {
				appInfo = AppInfoService.getInstance().getAppInfo(params[0]);
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Avoids building and showing a dialog for an activity that is already finishing.
			if (activity.isFinishing()) return;
			downloader = new Downloader(activity, null);
			showAppDialog();
		}
	}

	public void showAppDialog() {
		if (appInfo == null) {
			Toast.makeText(activity,
					R.string.more_apps_request_no_response_prompt,
					Toast.LENGTH_SHORT).show();
		} else {
			appDialog = new Dialog(activity,
					R.style.custom_dlg_notitle_framework);
			View view = LayoutInflater.from(activity).inflate(
					R.layout.down_appdlg, null);
			LinearLayout llNewVersionLayout = (LinearLayout) view
					.findViewById(R.id.ll_down_app_layout);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Sets the content to the full display width, overriding the FILL_PARENT width set
			// just above.
			layoutParams.width = activity.getWindowManager()
					.getDefaultDisplay().getWidth();
			llNewVersionLayout.setLayoutParams(layoutParams);
			appDialog.setCancelable(true);

			// 获取logo 并显示
			logoView = (ImageView) view
					.findViewById(R.id.more_app_dlg_img);
			ImageLoader.getInstance(PDWApplicationBase.appContext).display(0, null,
					null, appInfo.AppLogoPath,
					R.drawable.image_thumb_background,
					"DownappItemService", new CachedImageLoader.ImageCallback() {
						@Override
						public void onLoaded(final String url,
								final Bitmap bitmap) {
							// View updates from the image callback are posted to the UI thread. A
							// loaded bitmap is also kept on appInfo, and a null one falls back to
							// the placeholder drawable.
							activity.runOnUiThread(new Runnable() {
								public void run() {
									if (bitmap != null) {
										appInfo.Bitmap = bitmap;
										logoView.setImageBitmap(bitmap);
									} else {
										logoView.setImageResource(R.drawable.image_thumb_background);
									}
								}
							});
						}
					});

			TextView tvName = (TextView) view
					.findViewById(R.id.more_app_dlg_tvname);
			StringBuffer sbName = new StringBuffer();
			Resources res = activity.getResources();
			tvName.setText(sbName.append(
					res.getString(R.string.more_apps_download_dlg_tv_name))
					.append(appInfo.AppName).toString());

			TextView tvSize = (TextView) view
					.findViewById(R.id.more_app_dlg_tvsize);
			StringBuffer sbSize = new StringBuffer();
			// AppSize is shown as-is followed by "M", so "12.5" becomes the size label plus
			// "12.5M".
			sbSize.append(res.getString(
					R.string.more_apps_download_dlg_tv_size))
					.append(appInfo.AppSize).append("M");
			tvSize.setText(sbSize.toString());
			LogUtil.logDebug("DownAppItemService", sbSize.toString());

			TextView tvDescrip = (TextView) view
					.findViewById(R.id.more_app_dlg_tvdescription);
			tvDescrip.setText(appInfo.AppDetails);

			Button btnDownload = (Button) view
					.findViewById(R.id.btn_more_app_dlg_download);
			btnDownload.setOnClickListener(new DownloadButtonListener());
			Button btnCancel = (Button) view
					.findViewById(R.id.btn_more_app_dlg_cancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				// 取消dialog 什么也不做
				@Override
				public void onClick(View v) {
					appDialog.cancel();
				}
			});
			appDialog.setContentView(view);
			appDialog.show();
		}
	}

	public void dismissAppDialog() {
		if (appDialog != null && appDialog.isShowing()) {
			appDialog.dismiss();
			// Cleared so that a later dismiss call does nothing until showAppDialog builds a new
			// dialog.
			appDialog = null;
		}
	}

	final class DownloadButtonListener implements View.OnClickListener {

		public void onClick(View v) {
			String sdCardStauts = Environment.getExternalStorageState();
			// 判断当前sd卡是否存在
			if (!sdCardStauts.equals(Environment.MEDIA_MOUNTED)) {
				// 使用Toast显示提示信息
				Toast.makeText(activity,
						R.string.more_check_version_no_sdcard,
						Toast.LENGTH_LONG).show();
				return;
			}
			// 如果当前网络连接异常 给与提示
			if (!NetworkUtil.isNetworkAvailable()) {
				// 显示连接异常，提示信息
				Toast.makeText(activity,
						R.string.network_is_not_available,
						Toast.LENGTH_LONG).show();
				return;
			}

			// A null AppSize makes the click do nothing and leaves the dialog open. Otherwise
			// AppSize must parse as a number, for example "12.5" to 12.5, or parseDouble throws.
			if (appInfo.AppSize != null) {
				// 当前下载过程已经启动
				if (downloader.isDownloading() == true) {
					Toast.makeText(activity,
							R.string.more_apps_is_downloading,
							Toast.LENGTH_SHORT).show();
				} else {
					downloader.download(appInfo,
							Double.parseDouble(appInfo.AppSize), false);
				}
				// The dialog closes both when a download starts and when one is already running.
				appDialog.cancel();

			}// end of if(appInfo. AppSize!=null)
		}// end of onClick
	}// end of DownloadButtonListener

}
