/*
 * Draws a white outline of outputX by outputY pixels centred in the view, and dims the area around
 * it with translucent black using four rectangles: the top band, the left side, the right side and
 * the bottom band.
 */
package com.rallefen.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ClipView extends View{
	private int outputX = 300;
	private int outputY = 300;

	public ClipView(Context context) {
		super(context);
	}

	public ClipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The setters do not call invalidate, so a new size appears on the next draw.
	 */
	public void setmOutputX(int mOutputX) {
		this.outputX = mOutputX;
	}

	public void setmOutputY(int mOutputY) {
		this.outputY = mOutputY;
	}

	public ClipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		// 绘制裁剪框
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeMiter(6);
		paint.setStrokeWidth(3);
		paint.setColor(Color.WHITE);
		// Uses integer halves. For example, with a view 1080 px wide and outputX 300, the box runs
		// from x 390 to 690.
		canvas.drawRect((width - outputX) / 2, (height - outputY) / 2,
				(width + outputX) / 2, (height + outputY) / 2, paint);

		// 绘制裁剪框外的阴影
		paint = new Paint();
		paint.setColor(0xaa000000);
		canvas.drawRect(0, 0, width, (height - outputY) / 2, paint);
		canvas.drawRect(0, (height - outputY) / 2, (width - outputX) / 2,
				(height + outputY) / 2, paint);
		canvas.drawRect((width + outputX) / 2, (height - outputY) / 2, width,
				(height + outputY) / 2, paint);
		canvas.drawRect(0, (height + outputY) / 2, width, height, paint);

	}
}
