package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.rallefen.framework.business.model.AppInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载安装包，下载进度以百分比回调
 */
public class Downloader {

	private final Activity activity;
	private final DownloadListener listener;
	private volatile boolean downloading;
	private File apkFile;

	public Downloader(Activity activity, DownloadListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public boolean isDownloading() {
		return downloading;
	}

	public void download(AppInfo appInfo, double size, boolean mustUpgrade) {
		download(appInfo.AppUrl, size, mustUpgrade);
	}

	/**
	 * @param size 安装包大小，服务器未返回长度时用它计算进度
	 * @param mustUpgrade 强制升级时下载失败要退出应用
	 */
	public void download(final String url, final double size, final boolean mustUpgrade) {
		if (downloading) {
			return;
		}
		downloading = true;
		new Thread(new Runnable() {
			public void run() {
				try {
					File dir = activity.getExternalFilesDir(null);
					if (dir == null) {
						dir = activity.getFilesDir();
					}
					String name = Uri.parse(url).getLastPathSegment();
					apkFile = new File(dir, StringUtils.isEmpty(name) ? "download.apk" : name);
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					long total = conn.getContentLength() > 0 ? conn.getContentLength() : (long) size;
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(apkFile);
					byte[] buffer = new byte[8192];
					long done = 0;
					int len;
					int percent = -1;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						done += len;
						int p = total > 0 ? (int) Math.min(100, done * 100 / total) : 0;
						if (p != percent && listener != null) {
							listener.onProgress(p, 100);
						}
						percent = p;
					}
					out.close();
					in.close();
					conn.disconnect();
					downloading = false;
					if (listener != null) {
						listener.onComplete();
					} else {
						install();
					}
				} catch (Exception e) {
					LogUtil.logWarnThrowable("Downloader", e);
					downloading = false;
					if (listener != null) {
						listener.onError(mustUpgrade);
					}
				}
			}
		}).start();
	}

	/**
	 * 打开系统安装界面安装下载好的包
	 */
	public void install() {
		if (apkFile == null || !apkFile.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	public interface DownloadListener {
		void onProgress(int current, int max);

		void onComplete();

		void onError(boolean exitApp);
	}
}
