/*
 * List that measures at the full height of its items, as MGridView does, and marks each
 * ACTION_MOVE as handled without dispatching it, so drag moves never reach the list or its rows.
 */
package com.rallefen.pmh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class MListView extends ListView {
	public MListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(
				widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
						MeasureSpec.AT_MOST));

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			result = true;
			break;
		default:
			result = super.dispatchTouchEvent(ev);
			break;
		}
		return result;
	}

}
