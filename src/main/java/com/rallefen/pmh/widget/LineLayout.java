/*
 * Measures and positions children by hand: onMeasure writes each visible child's left and top into
 * its LayoutParams, and onLayout only places children at those stored points with their measured
 * sizes. With lineModel -1 or 0 the children share one row. They are laid out right to left from
 * the right edge, and the start child sits at the left edge with its text ellipsized to the width
 * left over. Any other lineModel needs a TextView at index 0 and an MTextView at index 1. Either
 * the front of the MTextView's string moves into child 0 on its own row with the rest on a row
 * below, or child 0 is hidden and the children from index 1 wrap over rows. Both paths end in
 * arrangeLines, which shifts and vertically centres the children and measures them again;
 * lineCount is reset on each measure and read by arrangeLines and getLineNum.
 */
package com.rallefen.pmh.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallefen.pmh.R;

import unnamed.LogUtil;
import unnamed.StringUtils;

public class LineLayout extends ViewGroup {
    /**
     * Rows used by the last measure: set to 1 at the start of onMeasure, raised to 2 by a split
     * and by one for each wrap in measureWrapLines.
     */
    private int lineCount;
    /**
     * Read from XML with a default of true; when false, arrangeLines leaves every top where
     * measuring put it.
     */
    private boolean verticalCenter;
    /**
     * Read from XML with a default of -1. Values -1 and 0 use the single-row path, and 0 also
     * hides child 0; any other value uses the split or wrap path, and 2 also doubles the height
     * when only one row results.
     */
    private int lineModel;

    @Override
    protected android.view.ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    @Override
    public android.view.ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return createLayoutParams(attrs);
    }

    @Override
    protected android.view.ViewGroup.LayoutParams generateLayoutParams(android.view.ViewGroup.LayoutParams p) {
        return createLayoutParams(p);
    }

    /**
     * Only this two-argument constructor exists, so the view is built from XML or with an
     * AttributeSet.
     */
    public LineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The array is recycled even if a read throws.
        TypedArray styleAttrs = context.obtainStyledAttributes(attrs, R.styleable.LineLayout);
        try {
            verticalCenter = styleAttrs.getBoolean(R.styleable.LineLayout_verticalCenter, true);
            lineModel = styleAttrs.getInt(R.styleable.LineLayout_lineModel, -1);
        } finally {
            styleAttrs.recycle();
        }
    }


    /**
     * The new mode is only read by the next onMeasure; this setter requests no layout.
     */
    public void setLineModel(int model) {
        lineModel = model;
    }

    /**
     * Children after the start index drop any width copied from their height for fixedWidth
     * before the next measure.
     */
    public void resetChildrenWidth() {
        int childNum = getChildCount();
        for (int i = getStartNum() + 1; i < childNum; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                LayoutParams params = (LayoutParams) child.getLayoutParams();
                params.width = LayoutParams.WRAP_CONTENT;
            }
        }
        requestLayout();
    }

    /**
     * Holds the value from the most recent onMeasure, so it is only meaningful after a measure
     * pass.
     */
    public int getLineNum() {
        return lineCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Content width inside the horizontal padding, used as the row width by every path below.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();
        int maxHeight = 0;
        int verticalInsets = getPaddingTop() + getPaddingBottom();
        int firstTextViewHeight = 0;
        int childNum = getChildCount();
        LogUtil.logDebug("LineLayout", maxWidth + "   :widthSize");
        lineCount = 1;
        if (lineModel == -1 || lineModel == 0) {
            firstTextViewHeight = measureSingleLine(widthMeasureSpec, heightMeasureSpec, firstTextViewHeight);
        } else {
            // Without at least two children of these types nothing is measured, and the height
            // comes from padding alone.
            if (childNum > 1) {
                View firstChild = getChildAt(0);
                View secondChild = getChildAt(1);
                if ((firstChild instanceof TextView) && (secondChild instanceof MTextView)) {
                    TextView firstTextView = (TextView) firstChild;
                    MTextView secondTextView = (MTextView) secondChild;

                    measureChild(firstTextView, widthMeasureSpec, heightMeasureSpec);
                    LayoutParams firstLayoutParams = (LayoutParams) firstTextView.getLayoutParams();
                    LayoutParams secondLayoutParams = (LayoutParams) secondTextView.getLayoutParams();
                    // Child 1 is measured at its content width, capped at the whole content width.
                    secondLayoutParams.width = LayoutParams.WRAP_CONTENT;
                    secondTextView.setMaxWidth(maxWidth);
                    // splitText gets the row width less child 0's horizontal margins, since child
                    // 0 will hold the leading text.
                    boolean hasSplit = splitText(firstTextView, secondTextView,
                            maxWidth - firstLayoutParams.rightMargin - firstLayoutParams.leftMargin);
                    // Split case: child 0 sits at the left edge on the first row, and
                    // measureSingleLine places the remaining children below it, offset by child
                    // 0's height plus its vertical margins; the two heights are summed.
                    if (hasSplit) {
                        lineCount++;
                        firstLayoutParams.left = firstLayoutParams.leftMargin + getPaddingLeft();
                        firstTextView.setVisibility(View.VISIBLE);
                        measureChild(firstTextView, widthMeasureSpec, heightMeasureSpec);
                        firstTextViewHeight = firstTextView.getMeasuredHeight() + firstLayoutParams.bottomMargin
                                + firstLayoutParams.topMargin;
                        firstTextViewHeight += measureSingleLine(widthMeasureSpec, heightMeasureSpec,
                                firstTextViewHeight);
                    } else {
                        // No split: child 0 is hidden, and the MTextView shows its stored full
                        // string again, replacing any remainder left by an earlier split, before
                        // the children from index 1 wrap.
                        firstTextView.setVisibility(View.GONE);
                        secondTextView.setTextString(secondTextView.getTextString());
                        firstTextViewHeight = measureWrapLines(widthMeasureSpec, heightMeasureSpec, maxWidth);
                    }

                }
            }

        }

        maxHeight = firstTextViewHeight + verticalInsets;
        // Example: a 30 px content height with 10 px of vertical padding gives 40, which becomes
        // 80 when mode 2 ends with a single row.
        if (lineModel == 2 && lineCount < 2) {
            maxHeight *= 2;
        }
        // The requested width is always the full spec size; resolveSize then applies the spec
        // mode.
        int widthSize = resolveSize(maxWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int heightSize = resolveSize(maxHeight, heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * Flows visible children from index 1 left to right and starts a new row whenever the next
     * child plus its margins would pass maxWidth. Rows after the first begin at child 1's left
     * margin. Returns the summed row heights, which leave out vertical margins.
     */
    private int measureWrapLines(int widthMeasureSpec, int heightMeasureSpec, int maxWidth) {
        int childNum;
        View child;
        LayoutParams layoutParams;
        int current_width = 0;
        int line_top = 0;
        int lines_height = 0;
        int current_height = 0;
        int firstLeftMargin = 0;
        int prev_line_height = 0;
        childNum = getChildCount();
        for (int i = 1; i < childNum; i++) {
            child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                layoutParams = (LayoutParams) child.getLayoutParams();
                // Child 1 sets the indent for wrapped rows and never gets the fixedWidth
                // treatment.
                if (i == 1) {
                    firstLeftMargin = layoutParams.leftMargin;
                } else if (layoutParams.fixedWidth) {
                    // The child is already measured, so this width takes effect in the re-measure
                    // done by arrangeLines.
                    layoutParams.width = layoutParams.height;
                }
                // Example: with maxWidth 200, a row already 150 wide and a 60 px child without
                // margins, 210 > 200 starts a new row.
                if (current_width + child.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin > maxWidth) {
                    lines_height += current_height;
                    lineCount++;
                    layoutParams.left = firstLeftMargin + getPaddingLeft();
                    line_top += current_height;
                    // The new row counts from child 1's left margin; this child's own margins are
                    // added below.
                    current_width = firstLeftMargin;
                    prev_line_height = current_height;
                    current_height = 0;
                } else {
                    layoutParams.left = layoutParams.leftMargin + current_width + getPaddingLeft();
                }
                layoutParams.top = layoutParams.topMargin + line_top;
                // current_height is reset on wrap, so it holds the tallest child of the current row.
                if (current_height <= child.getMeasuredHeight()) {
                    current_height = child.getMeasuredHeight();
                }
                current_width = current_width + child.getMeasuredWidth() + layoutParams.leftMargin;
                current_width += layoutParams.rightMargin;
            }
        }
        // Passes the height of the row before the last and the last row's height; no horizontal
        // shift is needed here.
        arrangeLines(widthMeasureSpec, heightMeasureSpec, prev_line_height, current_height, 0);

        return lines_height + current_height;
    }

    /**
     * Index of the child placed at the row's left edge: 1 in any mode but -1 when there are at
     * least two children, otherwise 0.
     */
    private int getStartNum() {
        int childNum = getChildCount();
        return (lineModel != -1 && childNum > 1) ? 1 : 0;
    }

    /**
     * Lays out one row whose top is current_height and returns its height, the tallest child
     * including vertical margins.
     */
    private int measureSingleLine(int widthMeasureSpec, int heightMeasureSpec, int current_height) {
        int startNum = getStartNum();
        int childNum = getChildCount();
        int extraWidth = 0;
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();
        int current_width = 0;
        int height = 0;
        // Hiding child 0 in mode 0 keeps it out of this loop, arrangeLines and onLayout.
        if (lineModel == 0 && childNum > 1) {
            View child1 = getChildAt(0);
            child1.setVisibility(View.GONE);
        }
        // Walks from the last child down so the trailing widths are known before the start child's
        // remaining width is taken.
        for (int i = childNum - 1; i >= startNum; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
                if (i == startNum) {
                    // Example: maxWidth 300 with trailing children 40 and 60 wide and no margins
                    // leaves 300 - 100 = 200 for the start child.
                    int remainWidth = maxWidth - current_width - layoutParams.leftMargin - layoutParams.rightMargin;
                    layoutParams.left = layoutParams.leftMargin + getPaddingLeft();
                    layoutParams.top = layoutParams.topMargin + current_height;
                    if (child instanceof TextView) {
                        TextView text = (TextView) child;
                        int textWidth = ellipsizeText(text, remainWidth);
                        text.setMaxWidth(textWidth);
                        // Unused width beside the ellipsized text; with 200 available and 150 used
                        // this is 50.
                        extraWidth = remainWidth - textWidth;
                    }
                } else {
                    if (layoutParams.fixedWidth) {
                        layoutParams.width = layoutParams.height;
                    }
                    // Packs each child against the right edge left of those already placed: widths
                    // 40 then 60 give lefts of 260 and 200 plus the left padding.
                    layoutParams.left = maxWidth + getPaddingLeft() - current_width - child.getMeasuredWidth()
                            - layoutParams.rightMargin;
                    layoutParams.top = layoutParams.topMargin + current_height;
                }
                current_width = current_width + child.getMeasuredWidth() + layoutParams.rightMargin;
                current_width += layoutParams.leftMargin;
                if (height < child.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin) {
                    height = child.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;
                }
            }
        }
        // arrangeLines shifts the trailing children left by extraWidth so they follow the text; in
        // the example above 260 and 200 become 210 and 150.
        arrangeLines(widthMeasureSpec, heightMeasureSpec, current_height, height, extraWidth);

        return height;
    }

    private void arrangeLines(int widthMeasureSpec, int heightMeasureSpec, int previous_lines_height, int cur_line_height,
            int extraWidth) {
        int startNum = getStartNum();
        int avg = 0;

        if (cur_line_height > previous_lines_height) {
            // avg is half the larger of the two heights and serves as the centre line below.
            avg = cur_line_height / 2;
        } else {
            avg = previous_lines_height / 2;
        }
        int childNum = getChildCount();
        // With more than one row the start child keeps its top and only the following children are
        // recentred.
        int startNum1 = (lineCount == 1) ? 0 : 1;
        for (int i = startNum; i < childNum; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
                if (i >= startNum + 1) {
                    layoutParams.left -= extraWidth;
                }
                if (i >= startNum + startNum1) {
                    if (verticalCenter) {
                        // Children at or below previous_lines_height centre on their own row's top
                        // + avg; the others on avg.
                        if (layoutParams.top >= previous_lines_height) {
                            // Example: with one row at top 0, a row height of 30 gives avg 15, so
                            // a 20 px child gets top 0 + 15 - 10 = 5.
                            layoutParams.top = layoutParams.top - layoutParams.topMargin + avg
                                    - child.getMeasuredHeight() / 2;
                        } else {
                            layoutParams.top = avg - child.getMeasuredHeight() / 2;
                        }
                    }
                }
                // Measuring again applies any fixedWidth width and setMaxWidth cap set during this
                // pass.
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    /**
     * Finds the longest prefix of the MTextView's stored string whose width plus padding plus 1 px
     * stays below maxWidth. Example: six 10 px characters without padding and a maxWidth of 45
     * fail at 61 and 51 and stop at 41, so the four-character prefix moves to firstTextView and
     * the last two characters stay.
     */
    private boolean splitText(TextView firstTextView, MTextView secondTextView, int maxWidth) {
        if (firstTextView == null || secondTextView == null) {
            return false;
        }
        String secondText = secondTextView.getTextString();
        if (secondText == null || "".equals(secondText)) {
            return false;
        }
        boolean ret = false;
        int len = secondText.length();
        int widthRem = len;
        while (widthRem > 0
                && ((int) measureTextWidth(secondTextView, secondText.substring(0, widthRem))
                        + secondTextView.getPaddingLeft() + secondTextView.getPaddingRight() + 1 >= maxWidth)) {
            widthRem--;
        }
        // No split when not even one character fits or the whole string already fits.
        if (widthRem <= 0 || widthRem == len) {
            return false;
        }
        String firstTextStr = secondText.substring(0, widthRem);
        String secondTextStr = secondText.substring(widthRem, len);
        firstTextView.setText(firstTextStr);
        // setTextString changes only what is shown, so the stored full string stays available for
        // the next measure.
        secondTextView.setTextString(secondTextStr);
        ret = true;
        return ret;
    }

    /**
     * Trims characters from the end until the rest plus "..." plus padding plus 1 px fits
     * maxWidth, and returns the width used. Example: eight 10 px characters, a 24 px ellipsis, no
     * padding and a maxWidth of 70 start at 80, then try 95, 85, 75 and 65, so four characters
     * plus "..." are shown and 65 is returned.
     */
    private int ellipsizeText(TextView view, int maxWidth) {
        if (view == null) {
            return maxWidth;
        }
        String text = null;
        // A mode 0 MTextView is measured from its stored full string, so text shortened in an
        // earlier pass starts from the original again; other views use the text now shown.
        if (view instanceof MTextView && lineModel == 0) {
            MTextView mTextView = (MTextView) view;
            text = mTextView.getTextString();
        } else {
            text = view.getText().toString();
        }
        LogUtil.logDebug("LineLayout", maxWidth + "   :maxWidth");
        LogUtil.logDebug("LineLayout", text + "   :text");
        if (text == null || "".equals(text)) {
            return maxWidth;
        }
        int paddingWidth = view.getPaddingLeft() + view.getPaddingRight();
        int ellipsisWidth = (int) measureTextWidth(view, "...");
        int textWidth = (int) (measureTextWidth(view, text) + paddingWidth);
        int len = text.length();
        int widthRem = 1;
        String textShoused = null;
        // widthRem stops below len, so at least one character is kept however narrow maxWidth is.
        while (textWidth > maxWidth && widthRem < len) {
            textShoused = text.substring(0, len - widthRem);
            textWidth = (int) measureTextWidth(view, textShoused) + ellipsisWidth + paddingWidth + 1;
            widthRem++;
        }
        LogUtil.logDebug("LineLayout", textWidth + "   :textWidth");
        // If the text fit untrimmed, textShoused stays null and only a mode 0 MTextView is given
        // its full text again. A plain
        // TextView is only rewritten in mode -1. Returns maxWidth when the result is maxWidth or
        // wider.
        if (textWidth < maxWidth) {
            if (!StringUtils.isEmpty(textShoused)) {
                if (view instanceof MTextView) {
                    MTextView mTextView = (MTextView) view;
                    mTextView.setTextString(textShoused + "...");
                } else {
                    if (lineModel == -1) {
                        view.setText(textShoused + "...");
                    }
                }
            } else if (view instanceof MTextView && lineModel == 0) {
                ((MTextView) view).setTextString(text);
            }
            return textWidth;
        }
        return maxWidth;
    }

    private float measureTextWidth(TextView view, String text) {
        // Uses the view's own Paint, so its text size and typeface apply; padding is not included.
        float measureText = view.getPaint().measureText(text);
        return measureText;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childNum = this.getChildCount();
        int ypos = 0;
        for (int i = 0; i < childNum; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
                // Stored positions are already relative to this view, so the l and t arguments are
                // not used.
                child.layout(layoutParams.left, layoutParams.top + ypos, layoutParams.left + child.getMeasuredWidth(),
                        layoutParams.top + child.getMeasuredHeight() + ypos);
            }
        }

    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more = super.drawChild(canvas, child, drawingTime);
        return more;
    }

    @Override
    protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams p) {
        // Rejected params are replaced through generateLayoutParams(p).
        return p instanceof LayoutParams;
    }

    protected LayoutParams createDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public LayoutParams createLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    protected LayoutParams createLayoutParams(android.view.ViewGroup.LayoutParams p) {
        // Only width and height are copied, so margins and fixedWidth of other params start at
        // their defaults.
        return new LayoutParams(p.width, p.height);
    }

    /**
     * left and top are written during measure and read by onLayout. fixedWidth (default
     * false) makes a child's width equal its height.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypedArray styleAttrs = context.obtainStyledAttributes(attrs,
                    R.styleable.LineLayout_LayoutParams);
            try {
                fixedWidth = styleAttrs.getBoolean(R.styleable.LineLayout_LayoutParams_fixedWidth, false);
            } finally {
                styleAttrs.recycle();
            }

        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        /**
         * left already includes this view's left padding; top is counted from this view's top edge
         * without top padding.
         */
        private int left;
        private int top;
        private boolean fixedWidth;
    }

}
