/*
 * Shows a row of text items three at a time and highlights the one in the middle slot, snapping
 * the scroll position so that an item sits exactly there. setContentList adds an empty entry at
 * each end of the strings and builds equal-width item views in a LinearLayout inside
 * MyHorizontalScrollView. Item width is known only after layout, so a global layout listener sets
 * it to a third of the inner width and resizes the children. Scroll, fling and touch callbacks
 * update isTouching and post snapRunnable or idleCheckRunnable on one Handler. snapRunnable works
 * out the centred item and passes it to setViewState, which restyles the previous highlight
 * through resetSelectedItem.
 */
package com.rallefen.framework.widget.horizontalselector;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.pmh.R;

import java.util.ArrayList;
import java.util.List;

public class HorizontalSelectorView extends RelativeLayout {

    private MyHorizontalScrollView scrollView;
    private LinearLayout contentLayout;

    private Activity activity;
    private RelativeLayout selectBgLayout;

    /*颜色*/
    private ColorStateList selectedTextColor;
    private ColorStateList normalTextColor;
    /*字号*/
    private float textSize = 19;
    /*选中时背景*/
    private Drawable selectBgDrawable;

    /**
     * Zero until the first layout pass; then one third of the width without horizontal padding.
     */
    private int itemWidth;
    /*可见区域中心在内容中的横坐标*/
    private int scrollOffset;

    private Handler handler;
    private List<String> contentList;

    /**
     * The context is cast to Activity, so inflating this view from any other Context throws
     * ClassCastException.
     */
    public HorizontalSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (Activity) context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalSelectorView);
        // getDimension returns pixels, and setTextSize(float) treats its value as sp, so the value
        // is divided back by scaledDensity: 38px at scaledDensity 2 gives 19.
        textSize = a.hasValue(R.styleable.HorizontalSelectorView_textSize) ? a.getDimension(R.styleable.HorizontalSelectorView_textSize, 19) / getResources().getDisplayMetrics().scaledDensity : 19;

        selectedTextColor = a.getColorStateList(R.styleable.HorizontalSelectorView_selectedColor);
        // Without the attributes, selected text is opaque red and normal text is opaque black.
        selectedTextColor = selectedTextColor != null ? selectedTextColor : ColorStateList.valueOf(0xffff0000);

        normalTextColor = a.getColorStateList(R.styleable.HorizontalSelectorView_normalColor);
        normalTextColor = normalTextColor != null ? normalTextColor : ColorStateList.valueOf(0xff000000);
        selectBgDrawable = a.getDrawable(R.styleable.HorizontalSelectorView_selectedBackground);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews(activity);
    }

    private void initViews(Activity activity) {
        handler = new Handler();
        contentList = new ArrayList<String>();

        // Inflating with this as root attaches the layout to this view, so sv_content and
        // rv_select_bg are found among its descendants.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.horizontal_selector_view, this);
        scrollView = (MyHorizontalScrollView) view.findViewById(R.id.sv_content);
        scrollView.setOnScrollChangedListener(scrollChangedListener);
        scrollView.setOnFlingListener(flingListener);
        scrollView.setOnTouchListener(touchListener);

        // contentLayout becomes the scroll view's only child, and snapRunnable measures the right
        // scroll limit from that child.
        contentLayout = new LinearLayout(activity);

        selectBgLayout = (RelativeLayout) view.findViewById(R.id.rv_select_bg);
        ViewGroup.LayoutParams smalllviewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        scrollView.addView(contentLayout, smalllviewParams);


        // Runs after each layout pass and is removed only once items exist, so items added before
        // the first layout, built with width 0, are widened here.
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    public void onGlobalLayout() {
                        int viewWidth = getWidth()
                                - getPaddingLeft() - getPaddingRight();
                        //设置宽度
                        itemWidth = viewWidth / 3;

                        LayoutParams layoutParams = (LayoutParams) selectBgLayout.getLayoutParams();
                        selectBgWidth=itemWidth;
                        layoutParams.width = selectBgWidth;
                        selectBgLayout.setLayoutParams(layoutParams);
                        selectBgLayout.setVisibility(VISIBLE);

                        if (selectBgDrawable != null) {
                            selectBgLayout.setBackgroundDrawable(selectBgDrawable);
                        }

                        if (contentLayout == null) {
                            contentLayout = (LinearLayout) getChildAt(0);
                        }
                        if (contentLayout.getChildCount() > 0) {
                            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                                View child = contentLayout.getChildAt(i);
                                ViewGroup.LayoutParams childParams = child.getLayoutParams();
                                childParams.width = itemWidth;
                                child.setLayoutParams(childParams);
                            }
                            getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        }
                    }
                });
    }

    /*选择的bg*/
    private int selectBgWidth;
    /**
     * Index of the currently highlighted child in contentLayout, or -1 when none is highlighted.
     */
    private int selectedIndex = -1;

    /**
     * Cancels any pending snap or idle check before posting, so bursts of scroll events leave only
     * one snap queued.
     */
    private void scheduleSnap() {
        handler.removeCallbacks(snapRunnable);
        handler.removeCallbacks(idleCheckRunnable);
        handler.post(snapRunnable);
    }

    /**
     * Index in the padded contentList of the last selected child; 1 is the caller's first item.
     */
    private int currentPosition;

    private MyHorizontalScrollView.OnScrollChangedListener scrollChangedListener = new MyHorizontalScrollView.OnScrollChangedListener() {
        public void onScrollChanged(int x, int y, int oldX, int oldY) {
            // Visible centre in content coordinates: with itemWidth 100 and x 230 it is 380, which
            // falls in child 3 (300 to 400).
            scrollOffset=itemWidth*3/2+x;
            // While a finger or a snap scroll is active, each change pushes the idle check another
            // 100 ms back, so it runs only after scrolling pauses.
            if (!isTouching) {
                scheduleSnap();
            }else {
                handler.removeCallbacks(idleCheckRunnable);
                handler.removeCallbacks(snapRunnable);
                handler.postDelayed(idleCheckRunnable, 100);
            }
            if (scrollView!=null) {
                int scrollViewX = scrollView.getScrollX();
                // Drops the highlight once the scroll has moved more than half an item from the
                // last recorded position.
                if (!isTouching && Math.abs(scrollViewX - lastScrollX) > selectBgWidth/2) {
                    resetSelectedItem();
                }
            }
        }
    };
    private MyHorizontalScrollView.OnFlingListener flingListener=new MyHorizontalScrollView.OnFlingListener() {
        @Override
        public void onFling(int velocityX) {
            // A fling starts after the finger lifts, so the scroll changes it produces go down the
            // snapping path.
            isTouching=false;
        }
    };
    private float touchDownX;
    /**
     * Returns false so the scroll view still handles every touch itself.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    isTouching=true;
                    touchDownX=event.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    isTouching=true;
                    // Dragging more than half an item width from the down point removes the
                    // highlight.
                    if (Math.abs(touchDownX-event.getX())>selectBgWidth/2){
                        resetSelectedItem();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isTouching=false;
                    handler.removeCallbacks(snapRunnable);
                    handler.removeCallbacks(idleCheckRunnable);
                    handler.post(snapRunnable);
                    break;
            }
            return false;
        }
    };

    private int lastScrollX = -1;
    private boolean isTouching;
    /**
     * Picks the item to select: scroll 0 selects the first real item (index 1), the right limit
     * selects the last real item (size minus 2), and any other position selects the child under
     * the visible centre and scrolls to the nearest item boundary.
     */
    private Runnable snapRunnable = new Runnable() {
        @Override
        public void run() {
            if (scrollView!=null) {
                int scrollViewX = scrollView.getScrollX();
                int position=0;
                /**滑到最左侧**/
                if (scrollViewX == 0){
                    position = 1;
                }else if (scrollViewX!= 0 && scrollViewX
                        + scrollView.getWidth()
                        - scrollView.getChildAt(
                        scrollView.getChildCount() - 1).getRight() == 0) {
                    position=contentList.size()-2;
                }else if (scrollViewX > 0){
                        // With itemWidth 100 and scrollX 230: position 380/100 = 3, offset 30 is
                        // not over 50, so targetX is -30 and the view settles at 200 with child 3
                        // in the middle.
                        position=(scrollOffset)/itemWidth;
                        int offset = scrollViewX % itemWidth;
                        int targetX= offset>itemWidth/2?(itemWidth- offset):-offset;
                        if (offset>itemWidth/2){
                            int nextPosition = position + 1;
                        }
                        scrollView.smoothScrollBy(targetX, 0);
                        lastScrollX=lastScrollX+(itemWidth- offset);
                        // The smooth scroll reports its changes later, and this flag sends them to
                        // the idle check instead of scheduling new snaps.
                        isTouching=true;
                }
                setViewState(position);
            }
        }
    };

    /**
     * Samples the scroll position every 100 ms until two samples match, then clears isTouching and
     * stops re-posting itself.
     */
    private Runnable idleCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (scrollView != null) {
                int scrollX = scrollView.getScrollX();
                // At scroll 0 the sample is forced to match, so the check ends at once at the left
                // edge.
                if (scrollX==0){
                    lastScrollX=scrollX;
                }
                if (scrollX == lastScrollX) {
                    isTouching = false;
                    handler.removeCallbacks(this);
                    return;
                } else {
                    lastScrollX=scrollX;
                }
            }
            handler.postDelayed(idleCheckRunnable, 100);
        }
    };

    /**
     * 设置显示内容,首尾各补一个空项
     **/
    public void setContentList(List<String> contentList) {
        // Null or empty input is ignored, and the items already shown stay as they are.
        if (contentList == null || contentList.isEmpty()) {
            return;
        }
        this.contentList.clear();
        this.contentList.addAll(contentList);

        // ["a","b","c"] becomes ["","a","b","c",""], so "a" can sit in the middle slot at scroll
        // 0.
        this.contentList.add(0,"");
        this.contentList.add("");
        populateItems(this.contentList);
    }

    private void populateItems(List<String> items) {
        if (contentLayout == null) {
            contentLayout = (LinearLayout) getChildAt(0);
        }
        contentLayout.removeAllViews();
        // itemWidth is 0 before the first layout; the layout listener resizes these children
        // afterwards.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.FILL_PARENT);
        for (int i = 0; i < items.size(); i++) {
            View container = activity.getLayoutInflater().inflate(
                    R.layout.horizontal_selector_item_view, null);
            TextView text = (TextView) container.findViewById(R.id.item_text);
            text.setTextSize(textSize);
            container.setTag(Integer.valueOf(i));
            text.setText(items.get(i));
            contentLayout.addView(container, params);
        }

        // Cleared first so that an index from the old children is not restyled, then the first
        // real item is highlighted.
        selectedIndex = -1;
        setViewState(1);
    }

    /**
     * Negative positions are ignored; a position past the last child changes currentPosition but
     * highlights nothing.
     */
    private void setViewState(int position) {
        if (position >= 0) {
            currentPosition = position;
            resetSelectedItem();
            View selectedView = contentLayout.getChildAt(currentPosition);
            if (selectedView != null) {
                TextView text = (TextView) selectedView.findViewById(R.id.item_text);
                if (text != null) {
                    text.setTextColor(selectedTextColor);
                    // The selected text is a quarter larger, so size 19 becomes 23.75.
                    text.setTextSize(textSize + textSize / 4);
                }
            }
            selectedIndex = currentPosition;
        }
    }

    /**
     * selectedIndex is cleared only when the child and its TextView are found.
     */
    private void resetSelectedItem() {
        if (-1 != selectedIndex) {
            View selectedView = contentLayout.getChildAt(selectedIndex);
            if (selectedView != null) {
                TextView text = (TextView) selectedView.findViewById(R.id.item_text);
                if (text != null) {
                    text.setTextColor(normalTextColor);
                    text.setTextSize(textSize);
                    selectedIndex = -1;
                }
            }
        }
    }


    /**
     * Turns the padded index into an index in the caller's list: position 1 gives 0, and position
     * 0 also gives 0.
     */
    public int getCurrentIndex() {
        return currentPosition - 1 >= 0 ? currentPosition - 1 : currentPosition;
    }

    public String getCurrentData(){
        int currentIndex = getCurrentIndex();
        // Reads the padded list at index + 1, so currentPosition 3 returns contentList.get(3);
        // past the end it returns "".
        return currentIndex + 1 < contentList.size()?contentList.get(currentIndex + 1):"";
    }
}
