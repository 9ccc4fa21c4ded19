/*
 * Shows a small copy popup centred below the text view each time it is pressed, and puts the
 * view's text on the clipboard when the popup's button is tapped. The popup is built once on the
 * first press and kept; on each later press it is dismissed and shown again at the same place.
 */
package com.rallefen.framework.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallefen.pmh.R;

/**
 * 自定义的TextView，支持复制文本信息
 */
public class CusTextView extends TextView {

	/**
	 * Kept for inflating the popup layout and reaching the clipboard service.
	 */
	private Context context;
	private PopupWindow popupWindow;

	public CusTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN opens the popup, and the event still goes to TextView's own handling
		// below.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			getPopupWindowsInstance();
			// The x offset centres the popup under the view: with a 200 px wide view and a 50 px
			// popup, the offset is 200/2 - 50/2 = 75.
			popupWindow.showAsDropDown(CusTextView.this, getWidth()
					/ 2 - popupWindow.getWidth() / 2, 0);
			break;
		}
		return super.onTouchEvent(event);
	}

	private void dismissPopupWindow() {
		if (popupWindow != null)
			popupWindow.dismiss();
	};

	/**
	 * Despite its name, this returns nothing: it dismisses an existing popup, or creates one on
	 * the first call.
	 */
	private void getPopupWindowsInstance() {
		if (popupWindow != null)
			popupWindow.dismiss();
		else
			createPopupWindow();
	};

	private void createPopupWindow() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(
				R.layout.cus_textview_popup_window, null);
		Button btnCopy = (Button) view.findViewById(R.id.btnCopy);
		btnCopy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is closed first, then the text shown at the moment of the tap is
				// copied.
				dismissPopupWindow();
				ClipboardManager clipboard = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(getText());
			}
		});
		// The width of 50 dip is the value that getWidth() later returns for the centring offset.
		popupWindow = new PopupWindow(view, CusTextView.dipToPx(context, 50),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A fully transparent oval, so only the inflated layout is visible.
		popupWindow.setBackgroundDrawable(getDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	}

	private Drawable getDrawable() {
		ShapeDrawable mDrawable = new ShapeDrawable(new OvalShape());
		mDrawable.getPaint().setColor(
				getResources().getColor(android.R.color.transparent));
		return mDrawable;
	}
	/**
	 * Rounds to the nearest pixel: at density 2.0, 50 dip gives 100.5, which truncates to 100.
	 */
	public static int dipToPx(Context c, float dip) {
		return (int) (c.getResources().getDisplayMetrics().density * dip + 0.5f);
	}
}
