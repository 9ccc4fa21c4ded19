/*
 * Extends Gallery for image carousels. The selection listener installed in init maps each selected
 * position onto the real image count for the flow indicator, then forwards to the outside
 * listener. onTouchEvent tracks whether a finger is down and when it last lifted, for auto-scroll
 * callers, and calls LeftTouchListener for a leftward swipe that starts on the last item.
 */
package com.rallefen.pmh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.Gallery;

import unnamed.GalleryFlowListener;
import unnamed.HomeBannerAdapter;

/**
 * 图片画廊：首页轮播图和新手引导页。记录手指是否按住（供自动轮播判断），选中项变化时通知指示器，
 * 在最后一页继续向左滑时回调LeftTouchListener。
 */
@SuppressWarnings("deprecation")
public class PicGallery extends Gallery {

	/** 轮播指示器监听 */
	public interface FlowListener {
		void onViewSelected(View view, int position);

		void onScrolled(int h, int v, int oldh, int oldv);
	}

	/** 在最后一页向左滑动 */
	public interface LeftTouchListener {
		void onLeftTouch();
	}

	private GalleryFlowListener flowIndicator;
	private LeftTouchListener leftTouchListener;
	/**
	 * The listener set from outside; the overridden setter only stores it, so the internal
	 * listener from init stays installed.
	 */
	private OnItemSelectedListener itemSelectedListener;
	private boolean touching;
	private long fingerUpTime;
	private float downX;
	private int downPosition;

	public PicGallery(Context context) {
		super(context);
		init();
	}

	public PicGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PicGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		super.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (flowIndicator != null) {
					int count = getViewsCount();
					// With a banner of 3 real images and position 301, index is 301 % 3 = 1; a
					// count of 0 gives 0 instead of dividing by zero.
					int index = count > 0 ? position % count : 0;
					flowIndicator.onViewSelected(view, index);
					// The offset is the index times the width: index 1 on a 720 px wide gallery
					// gives 720.
					flowIndicator.onScrolled(index * getWidth(), 0, 0, 0);
				}
				if (itemSelectedListener != null) {
					itemSelectedListener.onItemSelected(parent, view, position, id);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				if (itemSelectedListener != null) {
					itemSelectedListener.onNothingSelected(parent);
				}
			}
		});
	}

	@Override
	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		itemSelectedListener = listener;
	}

	/** 设置指示器，选中项变化时它跟着移动 */
	public void setFlowIndicator(GalleryFlowListener indicator) {
		flowIndicator = indicator;
		// The indicator must not be null, since it is handed this gallery here.
		indicator.setViewFlow(this);
	}

	public void setOnLeftTouchListener(LeftTouchListener listener) {
		leftTouchListener = listener;
	}

	/** 实际的图片数（轮播适配器的getCount是无限大） */
	public int getViewsCount() {
		if (getAdapter() instanceof HomeBannerAdapter) {
			return ((HomeBannerAdapter) getAdapter()).getRealCount();
		}
		return getCount();
	}

	/** 滚动一项：offset大于0滚到上一项，小于0滚到下一项 */
	public void scrollByOffset(int offset) {
		// An offset of 0 or below moves to the next item.
		int keyCode = offset > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	public boolean isTouching() {
		return touching;
	}

	public long getFingerUpTime() {
		return fingerUpTime;
	}

	public void resetTouchState() {
		touching = false;
		fingerUpTime = 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touching = true;
			downX = event.getX();
			downPosition = getSelectedItemPosition();
			break;
		case MotionEvent.ACTION_UP:
			// 按下时已在最后一页才算，拖到最后一页的那次不算
			if (leftTouchListener != null && downPosition == getCount() - 1
					&& downX - event.getX() > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				leftTouchListener.onLeftTouch();
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			fingerUpTime = System.currentTimeMillis();
			break;
		default:
			break;
		}
		// Gallery always receives the event, so flinging and scrolling keep working.
		return super.onTouchEvent(event);
	}
}
