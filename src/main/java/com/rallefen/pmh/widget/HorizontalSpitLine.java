/*
 * Draws a grey dashed line along the top edge of the view, as long as the display's width in
 * pixels rather than the view's own width.
 */
package com.rallefen.pmh.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 绘制一条和屏幕同宽的虚线。
 */
public class HorizontalSpitLine extends View {

	private final Context context;

	private int screenWidth;

	public HorizontalSpitLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		refreshScreenWidth();
	}

	public HorizontalSpitLine(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		refreshScreenWidth();
	}

	/**
	 * 刷新本视图的长度，和屏幕的宽度相等。
	 */
	public void refreshScreenWidth() {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Read from the display metrics, so call this again after the display size changes to pick
		// up the new width.
		screenWidth = displayMetrics.widthPixels;
		invalidate();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The default stroke width of 0 draws a one-pixel hairline.
		Paint paint = new Paint();
		// 设置填充样式
		paint.setStyle(Paint.Style.STROKE);
		// 颜色
		paint.setColor(0xff888888);
		paint.setAntiAlias(true);

		Path pathStroke = new Path();
		// 开始点
		pathStroke.moveTo(0, 0);
		// 终点
		pathStroke.lineTo(screenWidth, 0);

		// Dashes 8 px long with 4 px gaps, shifted by a phase of 1 px.
		paint.setPathEffect(new DashPathEffect(new float[] { 8, 4 }, 1));

		canvas.drawPath(pathStroke, paint);
	}

}
