package com.rallefen.pmh.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("Override")
public class EllipsizingTextView extends TextView {

	public EllipsizingTextView(Context context) {
		super(context);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public interface EllipsizeListener {
		void onEllipsizeChanged(boolean ellipsized);
	}

	/** Determines if we need to ellipsize the view. */
	private boolean needsEllipsize;
	/** Whether the displayed text is currently ellipsized. */
	private boolean ellipsized;
	/** The full text to use when we are ellipsized. */
	private String fullText;

	/** The max lines to use when we are ellipsized. */
	private int maxLines;
	/** Whether setMaxLines has been called; assigned without an initializer so the parent constructor's call is kept. */
	private boolean maxLinesSet;

	private float lineSpacingMult = 1.0f;
	private float lineSpacingAdd;

	/**
	 * Set while the ellipsized text is being applied, so that onTextChanged
	 * keeps the full text.
	 */
	private boolean settingText;

	private final List<EllipsizeListener> listeners = new ArrayList<EllipsizeListener>();

	private Layout textLayout;

	public Layout getMyTextLayout() {
		return textLayout;
	}

	public void setMyTextLayout(Layout textLayout) {
		this.textLayout = textLayout;
	}

	@Override
	public void setMaxLines(int maxLines) {
		super.setMaxLines(maxLines);
		// A value of -1 means no limit, and ellipsize then leaves the text as is.
		this.maxLines = maxLines;
		maxLinesSet = true;
		needsEllipsize = true;
	}

	@Override
	public int getMaxLines() {
		return maxLinesSet ? maxLines : -1;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.TextView#setLineSpacing(float, float)
	 */
	@Override
	public void setLineSpacing(float add, float mult) {
		this.lineSpacingAdd = add;
		this.lineSpacingMult = mult;
		super.setLineSpacing(add, mult);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onTextChanged(java.lang.CharSequence, int, int,
	 * int)
	 */
	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// While ellipsize sets the shortened text, fullText keeps the original.
		if (!settingText) {
			fullText = text.toString();
			needsEllipsize = true;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// This runs at draw time so the width is known. The built-in ellipsize is cleared through
		// super because this class's setEllipsize does nothing.
		if (needsEllipsize) {
			super.setEllipsize(null);
			ellipsize();
		}
		super.onDraw(canvas);
	}

	/**
	 * Ellipsizes the text to fit, if necessary, and appends "...".
	 */
	private void ellipsize() {
		int maxLines = getMaxLines();

		String workingText = fullText;
		boolean ellipsized = false;
		if (maxLines != -1) {
			textLayout = buildLayout(workingText);
			if (textLayout.getLineCount() > maxLines) {
				workingText = fullText.substring(0, textLayout.getLineEnd(maxLines - 1));
				workingText = workingText.substring(0, Math.max(0, workingText.length() - 3)) + "...";
				ellipsized = true;
			}
		}
		// setText is skipped when nothing changed, which avoids another text change.
		if (!workingText.equals(getText())) {
			settingText = true;
			try {
				setText(workingText);
			} finally {
				settingText = false;
			}
		}
		needsEllipsize = false;
		// Listeners hear only when the ellipsized state flips.
		if (ellipsized != this.ellipsized) {
			this.ellipsized = ellipsized;
			for (EllipsizeListener listener : listeners) {
				listener.onEllipsizeChanged(ellipsized);
			}
		}
	}

	private Layout buildLayout(String longText) {
		// This uses the current view width, so it is meaningful only after layout.
		return new StaticLayout(longText, getPaint(), getWidth() - getPaddingLeft()
				- getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, lineSpacingMult,
				lineSpacingAdd, false);
	}

	public Layout createLayout(String text, int width) {
		return new StaticLayout(text, getPaint(), width - getPaddingLeft() - getPaddingRight(),
					Layout.Alignment.ALIGN_NORMAL, this.lineSpacingMult, this.lineSpacingAdd, false);
	}

	/**
	 * This is ignored so that only this class controls ellipsizing.
	 */
	@Override
	public void setEllipsize(TextUtils.TruncateAt where) {

	}
}
