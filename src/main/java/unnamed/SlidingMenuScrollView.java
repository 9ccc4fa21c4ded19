/*
 * A horizontal scroll view that drives a SlidingMenu. It chooses on a first press and while moving
 * whether to take touch events from its children. When the finger lifts, it calls the menu's b()
 * or c() based on fling speed or on how far it has scrolled. While scrolling, it darkens the menu
 * cover in proportion to the scroll offset.
 */
package unnamed;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;

import m.framework.ui.widget.slidingmenu.SlidingMenu;

public class SlidingMenuScrollView extends HorizontalScrollView {

    private SlidingMenu menu;

    public SlidingMenuScrollView(SlidingMenu menu) {
        super(menu.getContext());
        this.menu = menu;
        maxFlingVelocity = ViewConfiguration.get(menu.getContext())
                .getScaledMaximumFlingVelocity();
    }

    /**
     * Integer.MAX_VALUE marks that no press is in progress; it is reset on up and cancel.
     */
    private float downX = Integer.MAX_VALUE;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:// 用户按下时的坐标
                downX = ev.getX();
                // When d() is true and the press lands right of the menu width and below the
                // config offset i, the view intercepts. super is still called so the scroll view
                // records the press.
                if (menu.d() && downX > menu.getMenuWidth()
                        && ev.getY() > menu.getMenuConfig().i) {
                    super.onInterceptTouchEvent(ev);
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                downX = Integer.MAX_VALUE;
                break;
            case MotionEvent.ACTION_MOVE:
                // super is called so the scroll view keeps its state, but false leaves the event
                // to the children.
                if (!menu.d() && downX > menu.getShowMenuWidth()) {
                    super.onInterceptTouchEvent(ev);
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private VelocityTracker velocityTracker;
    private int maxFlingVelocity;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean b = false;
        // obtain一个VelocityTracker类，用于判断用户滑屏的速度（从而根据速度判断菜单最终显示位置）
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A gesture that began inside the menu width while d() is true is not handled
                // here.
                if (menu.d() && downX < menu.getMenuWidth()) {
                    b = false;
                    break;
                }
                downX = Integer.MAX_VALUE;

                // 首先拿到当前速度
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float currentV = velocityTracker.getXVelocity();
                // 回收
                velocityTracker.recycle();
                velocityTracker = null;

                int scrollX = getScrollX();
                // A fling faster than 500 px/s calls b(), and one faster than 500 px/s the other
                // way calls c(). A slower release uses position instead: with a menu width of 600,
                // scrollX 350 calls c() and scrollX 250 calls b().
                if (currentV - 500 > 0) {
                    menu.b();
                } else if (currentV + 500 < 0) {
                    menu.c();
                } else if (scrollX > menu.getMenuWidth() / 2) {
                    menu.c();
                } else {
                    menu.b();
                }
                b = true;
                break;

            default:
                if (menu.d() && downX < menu.getMenuWidth()) {
                    b = false;
                    break;
                }
                b = super.onTouchEvent(ev);
                break;
        }
        return b;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // The cover's alpha grows from 0 to 230 across the menu width; for example, l = 300 with a
        // width of 600 gives 115.
        int argb = Color.argb(l * 230 / menu.getMenuWidth(), 0, 0, 0);
        menu.getMenuCover().setBackgroundColor(argb);
    }

}
