/*
 * Horizontal swipe container that moves an inner content layout by hand with a Scroller instead of
 * the scroll view's own scrolling. Touches that start outside the header view are intercepted, and
 * onTouchEvent turns drags into zero-length Scroller jumps. On release the content either springs
 * back to 0 through scrollBack or snaps to a rest position. A right swipe rests at minus the arrow
 * view's width, starts a loading animation and calls the TearRefreshListener. computeScroll copies
 * the scroller position into the content layout each frame. Instances share the static
 * viewRegistry, and a touch-down on one restores each other registered view with a different
 * viewId.
 */
package com.rallefen.framework.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.rallefen.pmh.R;

import java.util.Map;

/**
 * 自定义滑动感应控件
 * 
 */
public class SlidingAroundView extends HorizontalScrollView {

  private Context context;
  private LinearLayout contentLayout;
  private View headerView;
  private ImageView arrowView;
  private Scroller scroller;
  private Animation loadingAnimation;

  private TearRefreshListener listener;
  private int viewId;
  private int selectedIndex = -1;
  private int startX;
  private int lastX;
  private boolean movingRight;
  /**
   * Shared by all instances; collapseOthers compares entries by viewId, not by map key.
   */
  public static Map<String, SlidingAroundView> viewRegistry;
  private final Handler handler = new Handler();
  /**
   * Set and cleared by the loading animation's callbacks; while true, onTouchEvent rejects
   * gestures and scrollBack stops the animation.
   */
  private boolean animating;
  /**
   * Cleared when a drag moves the content and set again when the spring-back runnable runs;
   * restore skips views already at rest.
   */
  private boolean idle = true;
  private boolean refreshPending;

  /**
   * 刷新事件
   * 
   */
  public static interface TearRefreshListener {
    void onTearRefresh(SlidingAroundView tornView);
  }

  public SlidingAroundView(Context context) {
    super(context);
    init(context);
  }

  public SlidingAroundView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  private void init(Context context) {
    this.context = context;
    scroller = new Scroller(this.context);
  }

  /**
   * 获取坐标点是否在某个view内
   * 
   * @param x
   * @param y
   * @param view
   */
  private boolean isPointInView(float x, float y, View view) {
    // Compares against screen coordinates, so callers pass raw event positions; edges count as
    // inside and a null view contains no point.
    boolean result = false;
    if (view != null) {
      int[] viewLocation = new int[2];
      view.getLocationOnScreen(viewLocation);
      int viewLeft = viewLocation[0];
      int viewTop = viewLocation[1];
      result = (x >= viewLeft && x <= (viewLeft + view.getWidth()) && y >= viewTop && y <= (viewTop + view.getHeight()));

    }
    return result;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    boolean intercepted;
    switch (ev.getAction()) {

      // Returning true on down routes the rest of the gesture to onTouchEvent; a down inside the
      // header reaches the children instead, and with no header view every down is intercepted.
      case MotionEvent.ACTION_DOWN:
        // Determine if the starting touch event occurred in the header view
        intercepted = !isPointInView(ev.getRawX(), ev.getRawY(), headerView);
        break;
      default:
        intercepted = super.onInterceptTouchEvent(ev);
        break;
    }
    return intercepted;
  }

  /** 处理滑动事件 */
  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // Returning false on down means this view receives no further events from that gesture.
    if (animating) {
      return false;
    }

    boolean eventConsumed = true;
    final int eventX = (int) ev.getX();
    int deltaX;

    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        
        collapseOthers();

        startX = eventX;
        lastX = startX;
        break;

      case MotionEvent.ACTION_MOVE:

        // Positive when the finger moves left, pushing content toward positive x; e.g. lastX 100
        // and eventX 80 give deltaX 20.
        deltaX = lastX - eventX;
        // Direction is measured from the down position, so a drag that reverses keeps its
        // direction until it crosses startX.
        movingRight = eventX > startX;

        boolean atLimit = false;
        if (movingRight) {
          atLimit = scroller.getFinalX() <= -arrowView.getMeasuredWidth();
        } else if (headerView != null) {
          if (scroller.getFinalX() >= headerView.getMeasuredWidth()) {
            atLimit = true;
            refreshPending = true;
          }
        }

        if (!atLimit) {


          if (!scroller.isFinished()) {
            scroller.abortAnimation();
          }
          idle = false;
          // Zero duration makes the scroller jump at once; aborting first settles currX at the
          // final position, so deltaX adds to the up-to-date value.
          scroller.startScroll(scroller.getCurrX(), 0, deltaX, 0, 0);
          lastX = eventX;
          postInvalidate();

        }

        break;

      case MotionEvent.ACTION_UP:

        if (!scroller.isFinished()) {
          scroller.abortAnimation();
        }

        if (movingRight) {
          // E.g. arrow width 80 and finalX −30: 30 < 40, so it springs back. At −50 the added
          // −(−50) − 80 lands exactly at −80.
          if (-scroller.getFinalX() < arrowView.getMeasuredWidth() / 2) {
            scrollBack();
          } else if (scroller.getFinalX() != arrowView.getMeasuredWidth()) {
            scroller.startScroll(scroller.getCurrX(), 0, -scroller.getFinalX() - arrowView.getMeasuredWidth(), 0, 0);
            showLoading();
            // Notify listener
            notifyListener();
            postInvalidate();
          }
        } else if (headerView != null) {
          // A left drag under half the header width returns to 0; otherwise it snaps to exactly
          // the header width.
          if (scroller.getFinalX() < headerView.getMeasuredWidth() / 2) {
            scrollBack();
          } else if (scroller.getFinalX() != headerView.getMeasuredWidth()) {
            scroller.startScroll(scroller.getCurrX(), 0, headerView.getMeasuredWidth() - scroller.getFinalX(), 0, 0);
            refreshPending = true;
            postInvalidate();
          }
        }

        break;
    }
    return eventConsumed;
  }

  /**
   * 刷新事件
   */
  private void notifyListener() {
    if (listener != null) {
      listener.onTearRefresh(this);
    }
  }

  /**
   * 初始化view
   */
  private void scrollBack() {
    refreshPending = false;
    // Runs 16 ms later on the handler's thread: stops any loading animation, scrolls from the
    // current position to 0 over 500 ms and marks the view idle.
    handler.postDelayed(new Runnable() {

      @Override
      public void run() {
        if (animating) {
          loadingAnimation.reset();
          arrowView.clearAnimation();
        }

        // 平移动画到空坐标
        scroller.startScroll(scroller.getCurrX(), 0, -scroller.getCurrX(), 0, 500);
        postInvalidate();
        idle = true;
      }
    }, 16);
  }

  @Override
  public void computeScroll() {
    super.computeScroll();
    // Keep scrolling if necessary
    if (scroller.computeScrollOffset()) {
      // Without a header, positive positions clamp to 0, so only right pulls move the content.
      // With a header the value is instead floored at minus its width: with width 120, −200
      // becomes −120 and 50 stays 50.
      int pendingScrollX = scroller.getCurrX() < 0 ? scroller.getCurrX() : 0;

      if (headerView != null) {
        pendingScrollX = Math.max(scroller.getCurrX(), -headerView.getMeasuredWidth());
      }

      contentLayout.scrollTo(pendingScrollX, 0);
      // Requesting another frame keeps computeScroll running until the scroller finishes.
      postInvalidate();
    }
  }

  public void setOnTearRefreshListner(TearRefreshListener listener) {
    this.listener = listener;
  }

  public void restore() {
    if (!idle) {
      scrollBack();
    }
  }

  private void showLoading() {
    // The animation is loaded once and reused, and it is not restarted while already running.
    if (!animating) {
      if (loadingAnimation == null) {
        loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.popup_loading);
        loadingAnimation.setAnimationListener(new Animation.AnimationListener() {

          @Override
          public void onAnimationStart(Animation animation) {
            animating = true;
          }

          @Override
          public void onAnimationRepeat(Animation animation) {
          }

          @Override
          public void onAnimationEnd(Animation animation) {
            animating = false;
          }
        });
      }
      arrowView.startAnimation(loadingAnimation);
    }
  }

  public void setViewId(int viewId) {
    this.viewId = viewId;
  }

  public int getViewId() {
    return this.viewId;
  }

  /**
   * Does nothing when viewRegistry is null; a view sharing this viewId, including this one, is
   * left alone.
   */
  public void collapseOthers() {
    if (viewRegistry != null) {
      for (Map.Entry<String, SlidingAroundView> entry : viewRegistry.entrySet()) {
        SlidingAroundView view = entry.getValue();
        if (view != null) {
          if (viewId != view.getViewId()) {
            view.restore();
          }
        }
      }
    }
  }
}
