/*
 * Draws three outlined dots in a row and one filled dot whose x offset follows position, scaled by
 * the width of the attached FlingView, and can fade itself out. The constructor reads colours,
 * paint styles, radius and a fade delay from XML attributes. setViewFlow stores the view, reads
 * its width and starts or restarts the fade timer. FadeTask counts milliseconds on a background
 * thread; when the delay is reached it runs the fade_out animation on the UI thread, and the end
 * of that animation hides the view.
 */
package com.rallefen.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.rallefen.pmh.R;

import unnamed.FlowListener;
import unnamed.LogUtil;

public class CircleFlowIndicator extends View implements
        Animation.AnimationListener, FlowListener {

	/**
	 * The view listens to its own fade animation, and onAnimationEnd hides it.
	 */
	private Animation.AnimationListener animationListener = this;
	private float radius = 4;

	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int animationDelay;
	private Animation fadeAnimation;
	private FadeTask fadeTask;

	private FlingView flingView;
	private int flingViewWidth;
	private int position;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.CircleFlowIndicator);

		// The defaults are an opaque white fill and a white stroke at alpha 0x44.
		int fillColor = array.getColor(R.styleable.CircleFlowIndicator_activeColor, 0xFFFFFFFF);
		// Type attributes choose paint styles in setupPaints: fill type 0 draws the active dot as
		// an outline, and inactive type 1 fills the inactive dots.
		int fillColorGravity = array.getInt(R.styleable.CircleFlowIndicator_activeType, 1);
		int strokeColor = array.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0x44FFFFFF);
		int strokeColorGravity = array.getInt(R.styleable.CircleFlowIndicator_inactiveType, 0);
		radius = array.getDimension(R.styleable.CircleFlowIndicator_radius, radius);
		// Fade delay in the milliseconds that FadeTask counts. A value of 0 or less turns fading
		// off.
		animationDelay = array.getInt(R.styleable.CircleFlowIndicator_fadeOut, 0);
		array.recycle();

		setupPaints(fillColor, strokeColor, fillColorGravity,
				strokeColorGravity);
	}

	private void setupPaints(int fillColor, int strokeColor, int fillColorStyle,
			int strokeColorStyle) {

		switch (strokeColorStyle) {
		case 1:
			strokePaint.setStyle(Paint.Style.FILL);
			break;
		default:
			strokePaint.setStyle(Paint.Style.STROKE);
			break;
		}
		strokePaint.setColor(strokeColor);

		switch (fillColorStyle) {
		case 0:
			fillPaint.setStyle(Paint.Style.STROKE);
			break;
		default:
			fillPaint.setStyle(Paint.Style.FILL);
			break;
		}
		fillPaint.setColor(fillColor);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float cx;
		float cy;
		float shortOffset = radius * 2;
		// Centres are 3 radii apart, one diameter plus a gap the size of one radius. For example,
		// a radius of 4 gives 12 px.
		float longOffset = (radius + shortOffset);
		float xPos;

		xPos = (0) + radius;

		xPos += (getPaddingLeft());

		// Draw stroked circles
		for (int i = 0; i < 3; i++) {
			cx = xPos + (i * longOffset);
			canvas.drawCircle(cx, radius + getPaddingTop(), radius, strokePaint);
		}

        // Draw the filled circle according to the current position
        float fractionalPosition =
                (flingViewWidth != 0 ? position *
                        (longOffset) / flingViewWidth : 0);
        // Scaled so that one flingViewWidth of position moves the dot exactly one spacing. When
        // the width is 0, for example before layout, the dot stays on the first circle.
        cx = xPos + fractionalPosition;
        cy = radius + getPaddingTop();
        canvas.drawCircle(cx, cy, radius, fillPaint);
	}

    @Override
    public void onFlowChanged(View view, int position) {
    }

	public void setViewFlow(FlingView currentVF) {

		startFadeAnimation();
		this.flingView = currentVF;
		// The width is read only here, so a later resize of the view is not picked up.
		flingViewWidth = this.flingView.getWidth();

		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}

	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = specSize;
		} else {
            int count = getPaddingLeft() + getPaddingRight();
            // Three diameters, one more diameter and 1 px. A radius of 4 gives 33 px before
            // padding, which covers the 8-radius span of the three circles.
            result = (int) (count + (3 * (2 * radius)) + (2 * radius) + 1);
            if (specMode == MeasureSpec.AT_MOST) {
				// Respect AT_MOST value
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
			// We were told how big to be
			result = specSize;
		} else {
			// One diameter, plus padding and 1 px.
			result = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 1);
            if (specMode == MeasureSpec.AT_MOST) {
				// Respect AT_MOST value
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

	private void startFadeAnimation() {

		if (animationDelay > 0) {
			// A task that is still counting is rewound rather than replaced, so each call
			// postpones the fade. A finished task is replaced by a new one.
			if (fadeTask == null || !fadeTask.resetIfRunning()) {
				fadeTask = new FadeTask();
				fadeTask.execute();
			}
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		this.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// Do Nothing
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Do Nothing
	}

	class FadeTask extends AsyncTask<Void, Void, Void> {

		private int elapsed;
		/**
		 * Cleared by doInBackground when the count reaches the delay. resetIfRunning reads it
		 * under the same lock.
		 */
		private boolean running = true;

		private FadeTask() {
		}

		public synchronized void reset() {
			this.elapsed = 0;
		}

		private synchronized boolean resetIfRunning() {
			if (running) {
				reset();
			}
			return running;
		}

		@Override
		protected Void doInBackground(Void... params) {

			while (running) {
				try {
					// Sleeps about 1 ms per step, so the fade starts roughly animationDelay ms
					// after the last reset, or later if the sleeps overrun.
					Thread.sleep(1);
					synchronized (this) {
						elapsed++;
						if (elapsed == animationDelay) {
							running = false;
						}
					}
				} catch (InterruptedException e) {
					LogUtil.logWarnThrowable("View", e);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Runs on the UI thread, where the animation can be started on this view.
			fadeAnimation = AnimationUtils.loadAnimation(getContext(),
					android.R.anim.fade_out);
			fadeAnimation.setAnimationListener(animationListener);

			startAnimation(fadeAnimation);
		}
	}
}
