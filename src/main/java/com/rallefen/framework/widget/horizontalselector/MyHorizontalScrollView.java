/*
 * Extends HorizontalScrollView to report scroll-position changes and flings to at most one
 * listener each. Its owner can then tell finger drags, flings and other scrolling apart. Both
 * hooks run the superclass behaviour first and skip the callback while no listener is set.
 */
package com.rallefen.framework.widget.horizontalselector;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private OnFlingListener flingListener;

    public void setOnFlingListener(OnFlingListener onFlingListener) {
        this.flingListener = onFlingListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollChangedListener != null) {
            scrollChangedListener.onScrollChanged(x, y, oldX, oldY);
        }
    }

    /**
     * Called when a fling starts; the scroll changes it causes arrive later through
     * onScrollChanged.
     */
    @Override
    public void fling(int velocityX) {
        super.fling(velocityX);
        if (flingListener != null) {
            flingListener.onFling(velocityX);
        }
    }

    public interface OnFlingListener {
        void onFling(int velocityX);
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(int x, int y, int oldX, int oldY);
    }

    private OnScrollChangedListener scrollChangedListener;

    public void setOnScrollChangedListener(OnScrollChangedListener changedListener) {
        this.scrollChangedListener = changedListener;
    }

}
