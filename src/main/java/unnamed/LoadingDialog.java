/*
 * A dialog whose only content is an indeterminate ProgressBar on a transparent, title-less window.
 * The retry flag is only stored and read back; the dialog itself does not use it.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 加载中对话框：无标题、透明背景的转圈进度
 */
public class LoadingDialog extends Dialog {

	private ProgressBar progressBar;
	/**
	 * 是否显示重试按钮
	 */
	private boolean showRetry;

	public LoadingDialog(Context context) {
		this(context, true);
	}

	public LoadingDialog(Context context, boolean cancelable) {
		super(context);
		// The window feature has to be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		setContentView(progressBar);
		if (getWindow() != null) {
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		setCancelable(cancelable);
		// When cancelable, the back key still closes the dialog; a touch outside never does.
		setCanceledOnTouchOutside(false);
	}

	/**
	 * 显示中时重新开始转圈动画
	 */
	public void refresh() {
		if (isShowing()) {
			// Switching indeterminate off and on again restarts the spinning animation.
			progressBar.setIndeterminate(false);
			progressBar.setIndeterminate(true);
		}
	}

	public void setShowRetry(boolean showRetry) {
		this.showRetry = showRetry;
	}

	public boolean isShowRetry() {
		return showRetry;
	}
}
