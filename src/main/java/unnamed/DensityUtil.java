package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.TextView;
import android.graphics.Paint;

/**
 * 屏幕尺寸与视图显示工具
 */
public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 屏幕宽高(像素)
	 */
	public static Pair<Integer, Integer> getScreenSize(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new Pair<Integer, Integer>(dm.widthPixels, dm.heightPixels);
	}

	/**
	 * 输入框光标移到末尾
	 */
	public static void setCursorToEnd(View view) {
		if (view instanceof EditText) {
			EditText edit = (EditText) view;
			edit.setSelection(edit.getText().length());
		}
	}

	/**
	 * 抖动提示视图
	 */
	public static void shake(boolean requestFocus, View view, float amplitude) {
		if (requestFocus) {
			view.requestFocus();
		}
		TranslateAnimation shake = new TranslateAnimation(0, amplitude, 0, 0);
		shake.setDuration(500);
		shake.setInterpolator(new CycleInterpolator(3));
		view.startAnimation(shake);
	}

	public static void shake(boolean requestFocus, View view) {
		shake(requestFocus, view, 15.0F);
	}

	public static void show(View view) {
		view.setVisibility(View.VISIBLE);
	}

	public static void hide(View view) {
		view.setVisibility(View.GONE);
	}

	/**
	 * text的[start,end)加删除线
	 */
	public static void setStrikeThrough(int start, int end, String text, TextView textView) {
		SpannableString span = new SpannableString(text);
		span.setSpan(new StrikethroughSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(span);
	}

	/**
	 * 链接文字加下划线
	 */
	public static void decorateLink(TextView textView) {
		textView.getPaint().setFlags(textView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		textView.getPaint().setAntiAlias(true);
	}
}
