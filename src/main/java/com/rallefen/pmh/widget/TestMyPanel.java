/*
 * A drop-down panel built in code: a mask ImageView and a vertical LinearLayout holding a ListView
 * above a header, which holds an arrow image and a Button handle. The views are attached only once
 * setContentListAdapter runs. onMeasure sizes the list and derives the animation duration from its
 * height. onLayout places the container either at the top or shifted up by the list height, so
 * only the header strip shows. Debounced taps or long enough drags on the handle call toggle,
 * which runs open or close: each slides the container and fades the mask, then on animation end
 * fixes the final position, flips expanded, swaps the handle drawable and notifies listeners. The
 * animating flag blocks overlapping transitions, and IS_ANIMATION_ACTION keeps one drag from
 * toggling more than once.
 */
package com.rallefen.pmh.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.rallefen.pmh.R;

import unnamed.DensityUtil;
import unnamed.LogUtil;

/**
 * Drop-down panel: a list with a header and handle below it slides down from above the top edge,
 * and a mask dims the rest while open.
 */
public class TestMyPanel extends RelativeLayout {

	private LinearLayout panelContainer;
	private RelativeLayout header;
	private Button handle;
	private ListView contentList;
	private ImageView arrowImage;
	private int screenHeight;
	private int screenWidth;
	private boolean expanded = false;
	private boolean animating = false;
	private Context context;
	private ImageView mask;
	private PanelStateListener stateListener;
	private PanelAnimationListener animationListener;
	/**
	 * Static, so every panel shares the value last set by any panel's onMeasure; it is in
	 * milliseconds and feeds the slide and both fades.
	 */
	private static int animationDuration;
	private long olderTime;// 点击上次的时间
	/**
	 * Static and shared by all panels; it holds the system's minimum fling velocity but is
	 * compared against a raw-Y pixel distance in the handle's touch listener.
	 */
	private static int flingThreshold;
	/**
	 * Static, so one drag-guard flag is shared by all panels; toggle sets it, and ACTION_UP or a
	 * handled click clears it.
	 */
	private static boolean IS_ANIMATION_ACTION;// 是否动画action
	private int headerOffset;// header高度减去2dp
	private int touchStartY;// 按下时的Y轴位置


	public TestMyPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Must run before initViews and before any measure pass, since onMeasure, onLayout and the
		// touch listener read the screen size and threshold.
		initScreenSizeAndflingThreshold();
		initViews();
	}

	private void initScreenSizeAndflingThreshold() {
		// get screen size
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// 获取android的最小fling速度
		flingThreshold = ViewConfiguration.get(context)
				.getScaledMinimumFlingVelocity();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		arrowImage.measure(
				MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(screenWidth),
						MeasureSpec.EXACTLY),
				MeasureSpec
						.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST));

		handle.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		header.measure(
				MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(screenWidth),
						MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// Compute height
		headerOffset = header.getMeasuredHeight()
				- DensityUtil.dip2px(context, 2);

		// The list may take at most the screen height minus three header offsets and this view's
		// top, e.g. 1920 - 3*100 - 200 = 1420 px.
		contentList.measure(MeasureSpec.makeMeasureSpec(
				MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(
						screenHeight - headerOffset * 3 - this.getTop(),
						MeasureSpec.AT_MOST));

		// Duration scales with list height, e.g. a 600 px list gives 500 ms, so taller lists slide
		// for longer.
		animationDuration = (int) (contentList.getMeasuredHeight() / 1.2);
	}

	/**
	 * This method defines the layout of all its children.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// In both branches the container is list height plus headerOffset tall; collapsed it
		// starts at minus the list height, leaving only the header strip on screen.
		if (expanded) {
			// expand the panel and set on the top
			panelContainer.layout(0, 0, screenWidth,
					contentList.getMeasuredHeight() + headerOffset);
		} else {
			// set the panel offscreen, which makes collapsed look
			panelContainer.layout(0, -contentList.getMeasuredHeight(),
					screenWidth, headerOffset);
		}

		// Position the handle
		handle.layout(
				DensityUtil.dip2px(context, 13),
				handle.getBottom() - handle.getMeasuredHeight() - DensityUtil.dip2px(context, 2),
				DensityUtil.dip2px(context, 13) + handle.getMeasuredWidth(),
				handle.getBottom());

	}

	/**
	 * Set the list adapter
	 * 
	 * @param adapter
	 */
	public void setContentListAdapter(ListAdapter adapter) {
		// Child views are only added here, so the first adapter assignment builds the view tree;
		// with an adapter already set, this panel's children and their nested children are removed first.
		if (contentList.getAdapter() != null) {
			this.removeAllViews();
			panelContainer.removeAllViews();
			header.removeAllViews();
		}
		contentList.setAdapter(adapter);
		// Removing the old children first is what lets these re-adds work, since a view that still
		// has a parent cannot be added again.
		addChildViews();
	}

	/**
	 * Sets the listener notified when the panel has opened or closed.
	 * 
	 * @param stateListener
	 */
	public void setOnPanelStateChangedListener(PanelStateListener stateListener) {
		this.stateListener = stateListener;
	}

	public void setOnPanelAnimationChangeListener(
			PanelAnimationListener animationListener) {
		this.animationListener = animationListener;
	}

	/**
	 * Method to add internal views to the Panel.
	 * 
	 */
	private void addChildViews() {
		// Add views to the panel view objects.
		// First: Add the mask view.
		this.addView(mask, new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// Starts hidden, and open and close test this visibility, so the panel must begin
		// collapsed with the mask GONE.
		mask.setVisibility(View.GONE);
		// Add the content list to the panel
		panelContainer.addView(contentList, new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		this.header.addView(arrowImage, new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		this.header.addView(handle, new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		panelContainer.addView(header, new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		// Added after the mask, so the panel draws above it; inside the container the list comes
		// before the header, which puts the header strip below the list.
		this.addView(panelContainer, new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}

	private void initViews() {
		mask = new ImageView(context);
		header = new RelativeLayout(context);
		mask.setBackgroundColor(this.getResources().getColor(
				R.color.alpha_black));
		mask.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Ignored mid-animation so a tap cannot start a close while the slide is still
				// running.
				if (!animating)
					close();
			}
		});

		arrowImage = new ImageView(context);
		arrowImage.setImageResource(R.drawable.arrow_down);
		arrowImage.setScaleType(ImageView.ScaleType.FIT_XY);
		panelContainer = new LinearLayout(context);
		panelContainer.setOrientation(LinearLayout.VERTICAL);
		// 使用button作为拉手，方便文字的显示
		handle = new Button(context);
		handle.setText("全部");
		handle.setGravity(Gravity.CENTER);
		handle.setTextColor(Color.BLACK);
		// 文字尺寸使用sp
		handle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		contentList = new ListView(context);
		contentList.setBackgroundColor(context.getResources().getColor(
				R.color.half_transparent_white));
		// 解决点击黑色
		contentList.setCacheColorHint(0);
		// 去除上下阴影
		contentList.setFadingEdgeLength(0);
		// 去除分割线
		contentList.setDividerHeight(0);

		handle.setBackgroundResource(R.drawable.arrow_up);

		handle.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v,
					MotionEvent event) {
				// Only ACTION_UP gets past a running animation, so the drag guard is always
				// cleared when the finger lifts.
				if (!animating || event.getAction() == MotionEvent.ACTION_UP) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						touchStartY = (int) event.getRawY();
						break;
					case MotionEvent.ACTION_MOVE:
						int changeY = (int) event
								.getRawY();
						// Expanded needs an upward drag and collapsed a downward one, e.g.
						// threshold 50, down at raw Y 300 and move to 360 while collapsed gives 60
						// >= 50, so toggle runs.
						if (expanded) {
							if ((changeY - touchStartY <= -flingThreshold)
									&& (!IS_ANIMATION_ACTION)) {
								toggle();
							}
						} else {
							if ((changeY - touchStartY >= flingThreshold)
									&& (!IS_ANIMATION_ACTION)) {
								toggle();
							}
						}
						break;
					case MotionEvent.ACTION_UP:
						IS_ANIMATION_ACTION = false;
						LogUtil.logDebug("panel", "进入panel up事件，当前的IS_ANIMATION_ACTION值为:  "
								+ IS_ANIMATION_ACTION);
						break;
					}
				}
				// Returning false leaves the event to the Button's own handling, which is what
				// delivers the click to the click listener.
				return false;
			}
		});
		handle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (checkClickInterval()) {
					LogUtil.logDebug("panel", "在点击的展开的时候Animation的状态为:  "
							+ animating);
					toggle();
					// toggle set the flag; it is cleared here because a tap is not a drag.
					if (IS_ANIMATION_ACTION) {
						IS_ANIMATION_ACTION = false;
					}
				}
			}
		});
	}

	/**
	 * Check onclick effective
	 * 
	 * @return true if at least 500 ms passed since the last accepted click
	 */
	private boolean checkClickInterval() {
		boolean ok = false;
		long currentTime = System.currentTimeMillis();
		// olderTime starts at 0, so the first click passes; abs also treats a clock moving
		// backwards as elapsed time. E.g. an accepted click at 1000 ms and another at 1300 ms
		// gives 300 < 500, so the second is rejected and olderTime stays 1000, while one at 1600
		// ms is accepted.
		if (Math.abs(currentTime - olderTime) < 500) {
			ok = false;
		} else {
			olderTime = currentTime;
			ok = true;
		}
		return ok;
	}

	public Button getHandle() {
		return handle;
	}

	public ListView getContentList() {
		return contentList;
	}

	/**
	 * Expands or collapses the panel unless an animation is running.
	 */
	private void toggle() {
		if (!animating) {
			// Set before open or close even if they return early, so the drag guard holds until
			// ACTION_UP or the click handler clears it.
			IS_ANIMATION_ACTION = true;// 松开前不再因拖动触发
			if (expanded) {
				close();
			} else {
				open();
			}
		}
	}

	/**
	 * Close or collapse the panel
	 */
	public void close() {
		if (animating) {
			LogUtil.logDebug("panel", "panel close because animation,return!");
		} else {
			// 只有打开并mask可见的时候才可以close
			if (expanded && mask.getVisibility() == View.VISIBLE) {
				TranslateAnimation slide = new TranslateAnimation(
						Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
						Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -contentList
								.getMeasuredHeight());
				slide.setDuration(animationDuration);
				slide.setFillEnabled(true);
				slide.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationEnd(Animation animation) {
						expanded = false;
						animating = false;
						LogUtil.logDebug("panel", "panel关闭动画结束  此时animation状态为:  "
								+ animating);
						contentList.scrollTo(0, 0);

						if (animationListener != null) {
							animationListener.onCloseFinished();
						}
						// The animation is cleared before the container is laid out at the
						// collapsed position, so the final frame stays where the slide ended;
						// onCloseFinished fires before this move and onPanelClosed after it.
						panelContainer.clearAnimation();
						panelContainer.layout(0,
								-contentList.getMeasuredHeight(),
								screenWidth, headerOffset);

						handle.setBackgroundResource(R.drawable.arrow_up);
						if (stateListener != null) {
							stateListener.onPanelClosed();
						}
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationStart(Animation animation) {
						animating = true;
						mask.setVisibility(View.GONE);
						LogUtil.logDebug("panel", "关闭panel时，动画开始");
						if (animationListener != null) {
							animationListener.onCloseStarted();
						}

					}
				});
				panelContainer.startAnimation(slide);
				// The fade shares the slide's duration, so the mask and the panel finish together.
				fadeOut();

			}
		}

	}

	public void open() {
		// A list measured at zero height (no rows yet, or not measured) would slide by 0, so
		// opening is refused.
		if (animating || contentList.getMeasuredHeight() == 0) {
			LogUtil.logDebug("panel", "panel打开因为动画正在进去或者list中没有数据，返回");
		} else {
			if (!expanded && mask.getVisibility() == View.GONE) {
				TranslateAnimation slide = new TranslateAnimation(
						Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
						Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
						contentList.getMeasuredHeight());
				slide.setDuration(animationDuration);
				slide.setFillEnabled(true);
				slide.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationEnd(Animation animation) {
						expanded = true;
						animating = false;
						LogUtil.logDebug("panel", "panel打开动画结束  此时animation状态为:  "
								+ animating);
						handle.setBackgroundResource(R.drawable.arrow_down);
						if (animationListener != null) {
							animationListener.onOpenFinished();
						}
						// As in close, the translation is replaced by a real layout at the
						// expanded position; onOpenFinished fires before this and onPanelOpened
						// after it.
						panelContainer.clearAnimation();
						panelContainer.layout(0, 0, screenWidth,
								contentList.getMeasuredHeight() + headerOffset);
						if (stateListener != null) {
							stateListener.onPanelOpened();
						}
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationStart(Animation animation) {
						animating = true;
						mask.setVisibility(View.VISIBLE);
						LogUtil.logDebug("panel", "打开panel时，动画开始");
						if (animationListener != null) {
							animationListener.onOpenStarted();
						}
					}
				});
				panelContainer.startAnimation(slide);
				fadeIn();
			}
		}
	}

	private void fadeIn() {
		AlphaAnimation alpha = new AlphaAnimation(0, 1);
		alpha.setDuration(animationDuration);
		alpha.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				// Clearing on end drops the finished alpha, so the mask shows at its own
				// background color.
				mask.clearAnimation();
			}

			public void onAnimationRepeat(
					Animation animation) {
			}

			public void onAnimationStart(
					Animation animation) {
			}
		});
		mask.startAnimation(alpha);
	}

	private void fadeOut() {
		AlphaAnimation alpha = new AlphaAnimation(1, 0);
		alpha.setDuration(animationDuration);
		alpha.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				mask.clearAnimation();
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
		mask.startAnimation(alpha);
	}

	/**
	 * Listener used to provide feedback about panel's state
	 * 
	 */
	public static interface PanelStateListener {
		public void onPanelOpened();

		public void onPanelClosed();
	}

	/**
	 * The Started methods fire when a slide begins and the Finished ones at its end.
	 */
	public static interface PanelAnimationListener {
		public void onCloseStarted();

		public void onCloseFinished();

		public void onOpenFinished();

		public void onOpenStarted();
	}

}
