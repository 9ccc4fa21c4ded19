/*
 * Toggle switch drawn from three bitmaps: an on background, an off background and a thumb. The
 * view listens to its own touches and moves the field currentX with the finger. onDraw reads
 * currentX, dragging, checked and animate to pick a background and place the thumb, kept inside
 * the on bitmap's width. On release or cancel the switch becomes checked when the position is at
 * or past half that width. OnChangedListener hears about it only when the state changed, while
 * setCheck changes the state from code without notifying.
 */
package com.rallefen.framework.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rallefen.pmh.R;

import unnamed.LogUtil;

/**
 * 自定义按钮
 * 
 */
public class SlipButton extends View implements View.OnTouchListener {
  private OnChangedListener listener;
  private boolean animate;
  private Bitmap onBitmap;
  private Bitmap offBitmap;
  private Bitmap thumbBitmap;
  private int onY;
  private int offY;
  private int thumbY;
  private float currentX;
  private boolean checked;
  private boolean dragging;
  private float downX;
  private Rect onRect;
  private Rect offRect;

  public SlipButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();

  }

  public SlipButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public SlipButton(Context context) {
    super(context);
    init();
  }

  private void init() {
    onBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tongyong_anniu_on);
    offBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tongyong_anniu_off);
    thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tongyong_anniu);
    // Resting thumb positions: off at the left edge, on flush with the off background's right
    // edge; onDraw uses their left values as thumb x.
    offRect = new Rect(0, 0, thumbBitmap.getWidth(), thumbBitmap.getHeight());
    onRect = new Rect(offBitmap.getWidth() - thumbBitmap.getWidth(), 0,
        offBitmap.getWidth(), thumbBitmap.getHeight());
    setOnTouchListener(this);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right,
      int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // The vertical offsets depend on the height, which is only final after layout.
    updateOffsets();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // The local thumb x shadows the field, which holds the finger position.
    float currentX = 0;
    super.onDraw(canvas);
    Paint p = new Paint();
    // The background follows the finger: with an on width of 100, x 49 shows off and x 50 shows
    // on.
    if (this.currentX < (onBitmap.getWidth() / 2)) {

      currentX = this.currentX - thumbBitmap.getWidth() / 2;

      canvas.drawBitmap(offBitmap, 0, offY, p);
    } else {

      currentX = onBitmap.getWidth() - thumbBitmap.getWidth() / 2;

      canvas.drawBitmap(onBitmap, 0, onY, p);
    }

    // 判断按钮所在的位置
    if (dragging) {
      if (this.currentX >= onBitmap.getWidth()) {
        currentX = onBitmap.getWidth() - thumbBitmap.getWidth() / 2;// 滑动到最右边
      } else if (this.currentX < 0) {
        currentX = 0;// 滑动到最左边
      } else {
        currentX = this.currentX - thumbBitmap.getWidth() / 2;
      }
    } else {
      if (checked) {
        currentX = onRect.left;
        canvas.drawBitmap(onBitmap, 0, onY, p);
      } else {
        currentX = offRect.left;
      }
    }
    // 按钮动画
    if (animate) {
      // animate is set by setCheck and lasts for this one frame.
      canvas.drawBitmap(onBitmap, 0, onY, p);
      currentX = onRect.left;
      animate = !animate;
    }

    // Keeps the thumb inside the track: with on width 100 and thumb 40, a finger at 70 draws at
    // 50, and a finger at 110 gives 80, clamped to 60.
    if (currentX < 0) {
      currentX = 0;
    } else if (currentX > onBitmap.getWidth() - thumbBitmap.getWidth()) {
      currentX = onBitmap.getWidth() - thumbBitmap.getWidth();
    }

    canvas.drawBitmap(thumbBitmap, currentX, thumbY, p);

  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        dragging = true;
        downX = event.getX();
        currentX = downX;
        break;
      case MotionEvent.ACTION_MOVE:
        currentX = event.getX();
        LogUtil.logDebug("SlipButton", "ACTION_MOVE mNowX:" + currentX);

        break;
      case MotionEvent.ACTION_UP:
        dragging = false;
        boolean LastChecked = checked;
        // The release position decides the state, measured against half the on bitmap width.
        if (event.getX() >= (onBitmap.getWidth() / 2)) {
          currentX = onBitmap.getWidth() - thumbBitmap.getWidth() / 2;// 滑动到最右边
          checked = true;
        } else {
          currentX = currentX - thumbBitmap.getWidth() / 2;

          checked = false;
        }
        if (listenerSet && LastChecked != checked) {
          listener.onChanged(checked);
        }
        break;
      case MotionEvent.ACTION_CANCEL:
        dragging = false;
        boolean LastChecked2 = checked;
        // Cancel decides from the last tracked position instead of the event's own.
        if (currentX >= (onBitmap.getWidth() / 2)) {
          currentX = onBitmap.getWidth() - thumbBitmap.getWidth() / 2;
          checked = true;
        } else {
          currentX = currentX - thumbBitmap.getWidth() / 2;

          checked = false;
        }
        if (listenerSet && LastChecked2 != checked) {
          listener.onChanged(checked);
        }
        break;
      default:
        break;
    }
    invalidate();
    // Returning true claims the whole gesture, so move and up events keep arriving here.
    return true;
  }

  private void updateOffsets() {
    int height = getHeight();
    // Centres each bitmap vertically: height 60 and bitmap 40 give y 10; a bitmap taller than the
    // view gets a negative offset.
    onY = (height / 2) - (onBitmap.getHeight() / 2);
    offY = (height / 2) - (offBitmap.getHeight() / 2);
    thumbY = (height / 2) - (thumbBitmap.getHeight() / 2);
  }

  private boolean listenerSet;

  public void setOnChangedListener(OnChangedListener listener) {
    listenerSet = true;
    this.listener = listener;
  }

  public void setCheck(boolean isChecked) {

    animate = isChecked;
    checked = isChecked;

    if (checked) {
      // Half the on width puts onDraw's background test on the on side.
      currentX = onBitmap.getWidth() / 2;
    } else {
      currentX = 0;
    }
    invalidate();
  }

  public interface OnChangedListener {
    public abstract void onChanged(boolean isChecked);
  }

  public boolean getCheck() {
    return checked;
  }
}
