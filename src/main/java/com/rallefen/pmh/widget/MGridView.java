/*
 * Grid that asks for the full height of all its rows by measuring against the largest AT_MOST
 * height a measure spec can hold, and keeps the raw numColumns XML value for getColumns.
 */
package com.rallefen.pmh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MGridView extends GridView {
	private int numColumns;
	public MGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		numColumns = getIntAttribute(attrs, "numColumns");
	}

	private int getIntAttribute(AttributeSet attrs, String attrsName) {
		int count = attrs.getAttributeCount();
		int result = 0;
		for (int i = 0; i < count; i++) {
			if (attrs.getAttributeName(i).equals(attrsName)) {
				// Stays 0 when the attribute is absent; parseInt throws on a value that is not a
				// decimal integer.
				result = Integer.parseInt(attrs.getAttributeValue(i));
				break;
			}
		}
		return result;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(
				widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
						MeasureSpec.AT_MOST));
	}

	public int getColumns() {
		return numColumns;
	}
}
