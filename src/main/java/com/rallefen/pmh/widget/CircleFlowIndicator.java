/*
 * Draws one dot per view of a PicGallery, plus a highlighted dot that slides along them in step
 * with the gallery's scroll position. The gallery drives it through setViewFlow and onScrolled,
 * each storing the page width and position that onDraw uses. When a positive fadeOut delay is
 * configured, every scroll makes the indicator visible and restarts a FadeTask that counts 1 ms
 * sleeps on a background thread. When the count runs out, a fade-out animation plays on the UI
 * thread and onAnimationEnd hides the view.
 */
package com.rallefen.pmh.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.rallefen.pmh.R;

import unnamed.DensityUtil;
import unnamed.GalleryFlowListener;

/**
 * 用于标记当前滑动到图片的第几张。
 */
public class CircleFlowIndicator extends View implements Animation.AnimationListener, GalleryFlowListener {

	/**
	 * Countdown behind the fade-out. doInBackground blocks until the tick count reaches fadeDelay,
	 * then onPostExecute starts the animation on the UI thread.
	 */
	class FadeTask extends
			AsyncTask<Void, Void, Void> {

		/**
		 * Changed only under the task's lock, so a reset cannot interleave with an increment.
		 */
		private int elapsedTicks;

		/**
		 * The worker loop reads this without the lock, so volatile makes the stop visible to it.
		 */
		private volatile boolean running = true;

		private FadeTask() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			return waitForDelay(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			startFadeOut(result);
		}

		public synchronized void resetElapsed() {
			elapsedTicks = 0;
		}

		/**
		 * Returns false once the countdown has finished, which tells restartFadeTask to start a
		 * new task instead of reusing this one.
		 */
		private synchronized boolean resetIfRunning() {
			if (running) {
				resetElapsed();
			}
			return running;
		}

		protected Void waitForDelay(Void... params) {
			while (running) {
				try {
					// Each tick sleeps at least 1 ms, so the fade starts no sooner than fadeDelay
					// milliseconds after the last reset.
					Thread.sleep(1);
					synchronized (this) {
						++elapsedTicks;

						// Exact equality is reached because ticks rise by one from 0 and tasks are
						// only started for a positive fadeDelay.
						if (elapsedTicks == fadeDelay) {
							running = false;
						}
					}
				} catch (InterruptedException e) {
					// An interrupt is only logged; the loop keeps counting.
					e.printStackTrace();
				}
			}
			return null;
		}

		/**
		 * Runs on the UI thread via onPostExecute, so it can start the view animation directly.
		 */
		protected void startFadeOut(Void arg) {
			fadeAnimation = AnimationUtils.loadAnimation(getContext(),
					android.R.anim.fade_out);
			// The listener defaults to this view, whose onAnimationEnd hides it.
			fadeAnimation.setAnimationListener(animationListener);
			startAnimation(fadeAnimation);
		}

	}

	private final static int DEFAULT_STROKE_COLOR = Color.parseColor("#7fE1E1E1");

	private final static int DEFAULT_FILL_COLOR = Color.parseColor("#B2ffffff");

	private final static int INDICATOR_STROKE_COLOR = Color.parseColor("#7fC1C1C1");

	private final static int DEFAULT_ACTIVE_STROKE_COLOR = Color.parseColor("#b2C1C1C1");

	private int currentPosition;
	/**
	 * Source of the dot count and page width. onScrolled dereferences it, so setViewFlow must be
	 * called first.
	 */
	private PicGallery viewFlow;
	private int pageWidth;
	/**
	 * Dot radius in pixels; it stays 1 with the single-argument constructor.
	 */
	private float radius = 1;
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Paint inactiveStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint activeStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Animation fadeAnimation;
	public Animation.AnimationListener animationListener = this;

	/**
	 * Current countdown, replaced by restartFadeTask once it has finished.
	 */
	private FadeTask fadeTask;
	/**
	 * 图片淡出所需时间，单位毫秒。
	 */
	private int fadeDelay;

	/**
	 * 使用规范的构造函数构造。
	 */
	public CircleFlowIndicator(Context context) {
		super(context);
		// Without attributes both paints are white, the active dot is filled and fading stays off.
		initPaints(Color.WHITE, Color.WHITE, 1, 0);
	}

	/**
	 * 指定的初始化步骤。
	 */
	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.CircleFlowIndicator);
		// Fill type defaults to 1 (filled) and stroke type to 0.
		int fillType = typedArray.getInt(R.styleable.CircleFlowIndicator_activeType, 1);
		int defaultFillColor = typedArray.getColor(R.styleable.CircleFlowIndicator_activeColor, DEFAULT_FILL_COLOR);

		int strokeType = typedArray.getInt(R.styleable.CircleFlowIndicator_inactiveType, 0);

		int defaultStrokeColor = typedArray
				.getColor(R.styleable.CircleFlowIndicator_inactiveColor, DEFAULT_STROKE_COLOR);

		// Defaults to 4 dp converted to pixels.
		radius = typedArray.getDimension(R.styleable.CircleFlowIndicator_radius, DensityUtil.dip2px(context, 4));

		// A value of 0, the default, disables fading, since restartFadeTask acts only on positive
		// delays.
		fadeDelay = typedArray.getInt(R.styleable.CircleFlowIndicator_fadeOut, 0);

		initPaints(defaultFillColor, defaultStrokeColor, fillType, strokeType);

		typedArray.recycle();
	}

	/**
	 * 使用指定的数值初始化填充等画笔。
	 */
	private void initPaints(int fillColor, int strokeColor, int fillType, int strokeType) {
		// Every strokeType yields a filled paint; the dot outlines come from inactiveStrokePaint
		// drawn on top.
		switch (strokeType) {
		case 1:
			strokePaint.setStyle(Paint.Style.FILL);
			break;

		default:
			strokePaint.setStyle(Paint.Style.FILL);
			break;
		}
		strokePaint.setColor(strokeColor);

		switch (fillType) {
		// A fillType of 0 draws the active dot as an outline only.
		case 0:
			fillPaint.setStyle(Paint.Style.STROKE);
			break;

		default:
			fillPaint.setStyle(Paint.Style.FILL);
			break;
		}
		fillPaint.setColor(fillColor);

		inactiveStrokePaint.setColor(INDICATOR_STROKE_COLOR);
		activeStrokePaint.setColor(DEFAULT_ACTIVE_STROKE_COLOR);

		inactiveStrokePaint.setStyle(Paint.Style.STROKE);
		activeStrokePaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int count = 1;

		// 指示器的个数为图片的个数。
		if (viewFlow != null) {
			count = viewFlow.getViewsCount();
		}

		// With zero or one view a single dot is drawn and pageWidth is zeroed, so the active dot
		// stays on it. The zero persists until setViewFlow or onScrolled reads the width again.
		if (count == 0 || count == 1) {
			pageWidth = 0;
			count = 1;
		}

		// Center-to-center spacing of three radii: one diameter plus a one-radius gap. With radius
		// 12 the centers sit at paddingLeft plus 12, 48 and 84.
		float circleMidSpan = 2 * radius + radius;

		int paddingLeft = getPaddingLeft();
		for (int iLoop = 0; iLoop < count; iLoop++) {

			float dX = 0;
			float dY = radius;
			// Each inactive dot is filled with strokePaint and then outlined.
			canvas.drawCircle(paddingLeft + radius + iLoop * circleMidSpan + dX,
					getPaddingTop() + dY, radius, strokePaint);
			canvas.drawCircle(paddingLeft + radius + iLoop * circleMidSpan + dX,
					getPaddingTop() + dY, radius, inactiveStrokePaint);
		}

		// 计算到当前,控件的占有量。
		float cx = 0f;
		if (pageWidth != 0) {
			// Scrolling one page width moves the active dot by one slot. With radius 12, pageWidth
			// 1080 and position 540, cx is 540 * 36 / 1080 = 18, halfway between the first two
			// dots.
			cx = currentPosition * (radius * 2 + radius) / pageWidth;
		}

		canvas.drawCircle(paddingLeft + radius + cx + 0.0f,
				getPaddingTop() + radius, radius, fillPaint);
		canvas.drawCircle(cx + (paddingLeft + radius) + 0.0f, getPaddingTop()
				+ radius, radius, activeStrokePaint);

	}

	@Override
	public void onViewSelected(View view, int position) {
		// Left empty
	}

	@Override
	public void setViewFlow(PicGallery view) {
		restartFadeTask();
		viewFlow = view;
		// getWidth is 0 before the gallery is laid out, which pins the active dot to the first
		// slot until onScrolled refreshes it.
		pageWidth = viewFlow.getWidth();
		invalidate();
	}

	@Override
	public void onScrolled(int currentScrollPosition, int secondValue,
			int thirdValue, int fourthValue) {
		// A scroll undoes the GONE set at the end of a fade and restarts the countdown.
		setVisibility(View.VISIBLE);
		restartFadeTask();
		this.currentPosition = currentScrollPosition;
		pageWidth = viewFlow.getWidth();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = measureWidth(widthMeasureSpec);
		int measuredHeight = measureHeight(heightMeasureSpec);
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	private int measureWidth(int measureSpec) {

		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			int count = 1;
			if (viewFlow != null) {
				count = Math.max(1, viewFlow.getViewsCount());
			}
			float extraSpace = getPaddingLeft() + getPaddingRight()
					+ (count * 2 * radius);
			// Matches the dots drawn by onDraw plus 1 px. Three dots of radius 12 need 72 + 24 + 1
			// = 97 px besides padding.
			result = (int) ((count - 1) * radius + extraSpace + 1);
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	private int measureHeight(int measureSpec) {

		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			// One diameter plus padding plus 3 px.
			result = (int) (2 * radius + getPaddingTop()
					+ getPaddingBottom() + 3);
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	public void setFillColor(int fillColor) {
		fillPaint.setColor(fillColor);
		invalidate();
	}

	public void setStrokeColor(int strokeColor) {
		strokePaint.setColor(strokeColor);
		invalidate();
	}

	/**
	 * 处理渐隐逻辑，注意此处为多线程处理。
	 */
	private void restartFadeTask() {
		if (fadeDelay > 0) {
			// A running task is reset in place; a missing or finished one is replaced, so a
			// finished task is never restarted.
			if (fadeTask == null || !fadeTask.resetIfRunning()) {
				fadeTask = new FadeTask();
				fadeTask.execute();
			}
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// GONE takes no layout space until the next onScrolled makes the view visible again.
		setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
