/*
 * Supplies a ViewPager with pages taken from a fixed list of views, where each page object is the
 * view itself. instantiateItem adds the view at the position modulo the list size and returns it,
 * and destroyItem removes the same view, so positions past the end wrap back to the start.
 */
package unnamed;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * viewpager 适配器对接
 * <p>
 * viewpager 适配器对接，用于广告ViewPager显示
 * </p>
 */
public class CustomPagerAdapter extends PagerAdapter {
    
    /** 存储目标View */
    private List<View> views;
    
    /**
     * 构造函数，初始化界面列表
     * 
     * @param listViews 需要用到的界面列表
     */
    public CustomPagerAdapter(List<View> listViews) {
        this.views = listViews;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // A page matches its object only by identity, since instantiateItem returns the very view
        // it added.
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(View arg0, int arg1, Object arg2) {
        LogUtil.logDebug("CustomPagerAdapter", "destroyItem--mListViews.size():" + views.size() + "---" + arg1);
        ((ViewPager) arg0).removeView(views.get(arg1 % views.size()));
        
    }

    @Override
    public Object instantiateItem(View arg0, int arg1) {
        // Example: with three views, position 4 maps to view 1 (4 % 3 = 1).
        LogUtil.logDebug("CustomPagerAdapter", "instantiateItem--mListViews.size():" + views.size() + "---" + arg1);
        
        ((ViewPager) arg0).addView(views.get(arg1 % views.size()), 0);
        return views.get(arg1 % views.size());
        
    }

}
