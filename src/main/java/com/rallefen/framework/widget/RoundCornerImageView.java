/*
 * Draws the image view with its four corners cut away to transparency. Each draw renders the
 * normal view into an offscreen ARGB bitmap. It then fills four corner shapes with a DST_OUT
 * paint, which clears those pixels; each shape is the area between a view corner and a
 * quarter-ellipse arc. Finally it copies the bitmap onto the real canvas. The radii roundWidth
 * (horizontal) and roundHeight (vertical) are shared by all four corner methods. The setters store
 * pixels as given, with no density scaling, and affect only later draws.
 */
package com.rallefen.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.rallefen.pmh.R;

/**
 * 实现圆角效果
 * 
 */
public class RoundCornerImageView extends ImageView {
  private Paint bitmapPaint;
  private Paint cornerPaint;

  /**
   * When XML is given but omits the attribute, getDimensionPixelSize falls back to this value as
   * 15 unscaled pixels.
   */
  private int roundWidth = 15;
  private int roundHeight = 15;

  public RoundCornerImageView(Context context) {
    super(context);
    init(context, null);
  }

  public RoundCornerImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public RoundCornerImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs);
  }

  /**
   * Radii are pixels. From XML they are read as dimensions; in code
   * the 15 default is scaled by density, e.g. 15 at density 2.0 gives 30 px.
   */
  private void init(Context context, AttributeSet attrs) {
    if (attrs != null) {
      final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerImageView);
      roundWidth = a.getDimensionPixelSize(R.styleable.RoundCornerImageView_roundWidth, roundWidth);
      roundHeight = a.getDimensionPixelSize(R.styleable.RoundCornerImageView_roundHeight, roundHeight);
      // The TypedArray must be recycled after the last read; values are copied into the fields
      // first.
      a.recycle();
    } else {
      float density = context.getResources().getDisplayMetrics().density;
      roundWidth = (int) (roundWidth * density);
      roundHeight = (int) (density * roundHeight);
    }

    cornerPaint = new Paint();
    cornerPaint.setColor(0xFFFFFFFF);
    cornerPaint.setAntiAlias(true);
    // DST_OUT multiplies destination alpha by one minus source alpha, so this opaque paint leaves
    // covered pixels fully transparent whatever its colour; anti-aliasing softens the arc edge.
    cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

    bitmapPaint = new Paint();
    // A null xfermode means ordinary source-over, so the cleared corners show whatever lies behind
    // the view.
    bitmapPaint.setXfermode(null);
  }

  @Override
  public void draw(Canvas canvas) {
    // Bitmap.createBitmap throws for a zero width or height, so before layout the view draws
    // normally without corners.
    if (getWidth() <= 0 || getHeight() <= 0) {
      super.draw(canvas);
      return;
    }
    // ARGB_8888 keeps an alpha channel, which the cleared corners need.
    Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
    Canvas cornerCanvas = new Canvas(bitmap);

    // Drawing into the offscreen canvas limits the corner clearing to the view's own pixels rather
    // than the window underneath.
    super.draw(cornerCanvas);

    drawTopLeftCorner(cornerCanvas);
    drawTopRightCorner(cornerCanvas);
    drawBottomLeftCorner(cornerCanvas);
    drawBottomRightCorner(cornerCanvas);

    canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
  }

  /**
   * 绘制左上圆角
   */
  private void drawTopLeftCorner(Canvas canvas) {
    // Goes from (0, roundHeight) to the corner and across to (roundWidth, 0), then along the
    // ellipse in the 2·roundWidth by 2·roundHeight box from its top point, 90° counter-clockwise
    // to its left point; with 30 px radii the arc runs from (30,0) to (0,30).
    Path path = new Path();
    path.moveTo(0, roundHeight);
    path.lineTo(0, 0);
    path.lineTo(roundWidth, 0);
    path.arcTo(new RectF(0, 0, roundWidth * 2, roundHeight * 2), -90, -90);
    path.close();
    canvas.drawPath(path, cornerPaint);
  }

  /**
   * 绘制左下圆角
   */
  private void drawBottomLeftCorner(Canvas canvas) {
    Path path = new Path();
    path.moveTo(0, getHeight() - roundHeight);
    path.lineTo(0, getHeight());
    path.lineTo(roundWidth, getHeight());
    // Start 90° is the box's bottom point (roundWidth, height), where the last lineTo ended; the
    // +90° sweep ends at its left point, where the path began.
    path.arcTo(new RectF(0, getHeight() - roundHeight * 2, roundWidth * 2 + 0, getHeight()), 90, 90);
    path.close();
    canvas.drawPath(path, cornerPaint);
  }

  /**
   * 绘制右下圆角
   */
  private void drawBottomRightCorner(Canvas canvas) {
    Path path = new Path();
    path.moveTo(getWidth() - roundWidth, getHeight());
    path.lineTo(getWidth(), getHeight());
    path.lineTo(getWidth(), getHeight() - roundHeight);
    // Start 0° is the box's right point (width, height − roundHeight), and the sweep ends at its
    // bottom point, meeting the moveTo start.
    path.arcTo(new RectF(getWidth() - roundWidth * 2, getHeight() - roundHeight * 2, getWidth(), getHeight()), 0, 90);
    path.close();
    canvas.drawPath(path, cornerPaint);
  }

  /**
   * 绘制右上圆角
   */
  private void drawTopRightCorner(Canvas canvas) {
    Path path = new Path();
    path.moveTo(getWidth(), roundHeight);
    path.lineTo(getWidth(), 0);
    path.lineTo(getWidth() - roundWidth, 0);
    // Starts at the box's top point (width − roundWidth, 0), where the last lineTo ended, and
    // sweeps clockwise to its right point (width, roundHeight).
    path.arcTo(new RectF(getWidth() - roundWidth * 2, 0, getWidth(), roundHeight * 2 + 0), -90, 90);
    path.close();
    canvas.drawPath(path, cornerPaint);
  }

  public void setRoundWidth(int roundWidth) {
    this.roundWidth = roundWidth;
  }

  public void setRoundHeight(int roundHeight) {
    this.roundHeight = roundHeight;
  }
}
