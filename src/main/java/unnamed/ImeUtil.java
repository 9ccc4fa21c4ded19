/*
 * Wraps InputMethodManager to hide, show or toggle the soft keyboard, and sets the window's soft
 * input mode. The Activity overloads act on the focused view and do nothing when nothing has
 * focus.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具
 */
public class ImeUtil {

	/**
	 * 隐藏当前焦点的软键盘
	 */
	public static void hideSoftInput(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			hideSoftInput(activity, focus);
		}
	}

	public static void hideSoftInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Hiding works through the window token, so any view attached to the window will do.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 视图获取焦点并弹出软键盘
	 */
	public static void showSoftInput(View view) {
		// Focus is requested first because the keyboard is shown for the view that has focus.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public static void showSoftInput(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			showSoftInput(focus);
		}
	}

	public static void toggleSoftInput(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public static void setSoftInputHidden(Activity activity) {
		// The mode sets how the keyboard behaves when this window gains focus; it does not hide a
		// keyboard already on screen.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public static void setSoftInputVisible(Activity activity) {
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
}
