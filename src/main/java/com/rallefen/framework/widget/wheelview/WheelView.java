/*
 * Vertical picker that draws the items around currentItem and shifts them by scrollingOffset
 * pixels while they move. Drags change the offset directly through doScroll, which switches
 * currentItem each time a whole item is crossed. Flings and animated moves run the Scroller, and
 * the animation runnable feeds its movement for each frame into doScroll. When the motion stops,
 * justify snaps the nearest item to the centre, and finishScrolling clears the offset and tells
 * the state listeners.
 */
package com.rallefen.framework.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import unnamed.ArrayWheelAdapter;
import unnamed.WheelScrollListener;
import unnamed.WheelStateListener;

/**
 * 滚轮选择控件：上下拖动或快速滑动选择一项，松手后停在最近的一项上，点击某项回调点击监听。
 */
public class WheelView extends View {
	/** 滚动到指定项的动画时长 */
	private static final int SCROLL_DURATION = 400;
	/** 滚动动画每帧的间隔 */
	private static final int FRAME_DELAY = 16;

	private ArrayWheelAdapter<?> adapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean cyclic;
	/** 当前项相对中间位置的偏移（像素） */
	private int scrollingOffset;
	private boolean scrolling;
	/**
	 * True while the Scroller runs a snap or an animated move, which ends with finishScrolling;
	 * false for a fling, which ends with another justify.
	 */
	private boolean justifying;
	/**
	 * Scroller position at the previous frame; each frame scrolls by the difference.
	 */
	private int lastScrollY;

	private final int itemHeight;
	private final Paint textPaint;
	private final Paint linePaint;
	private final Scroller scroller;
	private final GestureDetector gestureDetector;

	private final List<WheelScrollListener> changingListeners = new ArrayList<WheelScrollListener>();
	private final List<WheelScrollListener> clickingListeners = new ArrayList<WheelScrollListener>();
	private final List<WheelStateListener> stateListeners = new ArrayList<WheelStateListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().scaledDensity;
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(18 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint = new Paint();
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(density);
		itemHeight = (int) (40 * density);
		scroller = new Scroller(context, new DecelerateInterpolator());
		gestureDetector = new GestureDetector(context, gestureListener);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		scrollingOffset = 0;
		int count = getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public boolean isScrolling() {
		return scrolling;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * 选中第index项（循环时越界的index绕回），animated为true时滚动过去
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (cyclic) {
			// Wraps in both directions; with 10 items, -1 becomes 9 and 12 becomes 2.
			index = (index % count + count) % count;
		} else if (index < 0 || index >= count) {
			return;
		}
		if (index == currentItem) {
			return;
		}
		if (animated) {
			int itemsToScroll = index - currentItem;
			if (cyclic && Math.abs(itemsToScroll) > count / 2) {
				// Takes the shorter way round: going from 1 to 9 of 10 items is 8 forward, so it
				// scrolls 2 back instead.
				itemsToScroll += itemsToScroll > 0 ? -count : count;
			}
			// Adding the current offset makes the scroll end exactly on the target with offset 0.
			startScroll(itemsToScroll * itemHeight + scrollingOffset);
		} else {
			scrollingOffset = 0;
			currentItem = index;
			for (WheelScrollListener listener : changingListeners) {
				listener.onValueChanged(this, index);
			}
			invalidate();
		}
	}

	public void addScrollListener(WheelScrollListener listener) {
		changingListeners.add(listener);
	}

	public void addClickingListener(WheelScrollListener listener) {
		clickingListeners.add(listener);
	}

	public void addStateListener(WheelStateListener listener) {
		stateListeners.add(listener);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Five items at 80 px each give 400 px plus padding, unless the parent's spec limits it.
		int height = resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		float centerY = getHeight() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		if (count == 0) {
			return;
		}
		// One extra item is drawn on each side so that items sliding in at the edges appear; five
		// visible items give half 3 and seven drawn rows.
		int half = visibleItems / 2 + 1;
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItemText(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset;
			// 离中间越远越淡
			float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * half));
			textPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			// Full opacity at the centre, falling to 76 of 255 at half item heights away or more.
			textPaint.setAlpha((int) (255 * (1 - 0.7f * distance)));
			canvas.drawText(text, getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
			// Stops a scrolling parent from taking over vertical drags on the wheel.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// An up event the detector does not consume, such as the end of a slow drag or a tap,
		// snaps the wheel with justify.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			if (scrolling) {
				scroller.forceFinished(true);
				removeCallbacks(animation);
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// distanceY is the previous y minus the current y, so it is negated to move the items
			// with the finger.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			lastScrollY = 0;
			// A non-cyclic fling cannot go beyond the total height of the list in either
			// direction.
			int max = cyclic ? Integer.MAX_VALUE / 2 : itemHeight * getItemsCount();
			scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -max, max);
			justifying = false;
			startScrolling();
			post(animation);
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (!scrolling) {
				// Rounded item offset from the centre; a tap 1.4 item heights below the centre
				// picks currentItem + 1.
				int offset = Math.round((e.getY() - getHeight() / 2f) / itemHeight);
				int index = currentItem + offset;
				int count = getItemsCount();
				if (cyclic) {
					index = (index % count + count) % count;
				}
				if (index >= 0 && index < count) {
					for (WheelScrollListener listener : clickingListeners) {
						listener.onItemClicked(WheelView.this, index);
					}
				}
			}
			return false;
		}
	};

	/** 滚动delta像素（向下为正），越过整项时切换当前项 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		scrollingOffset += delta;
		// Integer division truncates toward zero: with 80 px items, current item 5 and a delta of
		// -100, items is -1, pos is 6, and the offset left over is -20.
		int items = scrollingOffset / itemHeight;
		int pos = currentItem - items;
		if (cyclic) {
			pos = (pos % count + count) % count;
		} else if (pos < 0) {
			// A non-cyclic list stops at its first or last item; items is set to the steps
			// actually taken, so the remaining offset stays as overscroll.
			items = currentItem;
			pos = 0;
		} else if (pos >= count) {
			items = currentItem - count + 1;
			pos = count - 1;
		}
		// setCurrentItem resets the offset, so it is saved here and restored minus the crossed
		// items.
		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos, false);
		}
		scrollingOffset = offset - items * itemHeight;
		if (!cyclic) {
			// 两端不能再拉出半项以上
			if (currentItem == 0 && scrollingOffset > itemHeight / 2) {
				scrollingOffset = itemHeight / 2;
			} else if (currentItem == count - 1 && scrollingOffset < -itemHeight / 2) {
				scrollingOffset = -itemHeight / 2;
			}
		}
		invalidate();
	}

	/** 从当前位置再滚动distance像素（向上为正，即滚向后面的项） */
	private void startScroll(int distance) {
		scroller.forceFinished(true);
		removeCallbacks(animation);
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance, SCROLL_DURATION);
		justifying = true;
		startScrolling();
		post(animation);
	}

	/** 停在最近的一项上（正在滚动到某项时不用） */
	private void justify() {
		// A running fling or scroll ends by itself through the animation runnable.
		if (!scroller.isFinished()) {
			return;
		}
		int offset = scrollingOffset;
		int count = getItemsCount();
		// More than half an item off moves to the neighbour: with 80 px items an offset of 50
		// becomes -30, and that scroll brings the previous item to the centre, while an offset of
		// 30 simply scrolls back. At the ends of a non-cyclic list there is no neighbour, so it
		// scrolls back.
		if (offset > itemHeight / 2 && (cyclic || currentItem > 0)) {
			offset -= itemHeight;
		} else if (offset < -itemHeight / 2 && (cyclic || currentItem < count - 1)) {
			offset += itemHeight;
		}
		if (offset != 0) {
			startScroll(offset);
		} else {
			finishScrolling();
		}
	}

	private final Runnable animation = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int delta = lastScrollY - y;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			if (more && !scroller.isFinished()) {
				postDelayed(this, FRAME_DELAY);
			} else if (!justifying) {
				// A fling has ended; justify snaps to the nearest item and starts a justifying
				// scroll.
				justify();
			} else {
				justifying = false;
				finishScrolling();
			}
		}
	};

	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			for (WheelStateListener listener : stateListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (scrolling) {
			scrolling = false;
			// Any remaining offset is dropped and the wheel is redrawn on the current item.
			scrollingOffset = 0;
			for (WheelStateListener listener : stateListeners) {
				listener.onScrollingFinished(this);
			}
			invalidate();
		}
	}
}
