/*
 * Navigation bar: a LinearLayout that inflates a grid with one column per title and fills it
 * through NavigationBarAdapter from three static lists of titles, normal icons and selected icons.
 * The constructors read the screen width and prepare the lists, and onFinishInflate builds the
 * grid. The listener, selection, message and update methods use menuGrid or adapter, so they need
 * inflation to have finished. Because the lists are static, every instance and every updateMenu
 * call share and change the same entries.
 */
package com.rallefen.pmh.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.rallefen.pmh.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.DensityUtil;
import unnamed.NavigationBarAdapter;

public class MainMenuView extends LinearLayout {
    /**
     * Static, so the last constructed instance's screen width decides spacing for all instances.
     */
    private static int screenWidth;
    /**
     * Set only above 320 px; at 320 px or less it keeps its earlier value, which is 0 unless
     * another instance set it.
     */
    private static int horizontalSpacing;

    private static List<Integer> normalIcons;
    private static List<Integer> selectedIcons;
    /**
     * Public and static, so other code sees and can change the titles the grid shows.
     */
    public static List<Integer> titles;

    private GridView menuGrid;
    private NavigationBarAdapter adapter;
    private Context context;

    public MainMenuView(Context context, AttributeSet attrs, boolean demoMode) {
        super(context, attrs);
        this.context = context;
        getDisplayConfig();
        setupItems(demoMode);
    }

    public MainMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        getDisplayConfig();
        setupItems(true);
    }

    /**
     * Each list is filled with four entries when empty. Outside demo mode a list of four loses its
     * first entry, and in demo mode a shorter list gets that entry back at index 0. Example: a
     * non-demo call on fresh lists leaves three items, and a later demo call restores four.
     */
    private void setupItems(boolean demoMode) {
        // 标题
        if (titles == null) {
            titles = new ArrayList<Integer>();
        }
        if (titles.isEmpty()) {
            titles.add(R.string.navigation_main);
            titles.add(R.string.navigation_shop);
            titles.add(R.string.navigation_order);
            titles.add(R.string.navigation_my);
        }
        if (demoMode) {
            if (titles.size() != 4) {
                titles.add(0, R.string.navigation_main);
            }
        } else {
            if (titles.size() == 4) {
                titles.remove(0);
            }
        }

        // 默认图标
        if (normalIcons == null) {
            normalIcons = new ArrayList<Integer>();
        }
        if (normalIcons.isEmpty()) {
            normalIcons.add(R.drawable.shouye_shouye_up);
            normalIcons.add(R.drawable.dianpu_up);
            normalIcons.add(R.drawable.dingdan_up);
            normalIcons.add(R.drawable.wode_up);
        }
        if (demoMode) {
            if (normalIcons.size() != 4) {
                normalIcons.add(0, R.drawable.shouye_shouye_up);
            }
        } else {
            if (normalIcons.size() == 4) {
                normalIcons.remove(0);
            }
        }

        // 选中状态图标
        if (selectedIcons == null) {
            selectedIcons = new ArrayList<Integer>();
        }
        if (selectedIcons.isEmpty()) {
            selectedIcons.add(R.drawable.shouye_shouye_down);
            selectedIcons.add(R.drawable.dianpu_down);
            selectedIcons.add(R.drawable.dingdan_down);
            selectedIcons.add(R.drawable.wode_down);
        }
        if (demoMode) {
            if (selectedIcons.size() != 4) {
                selectedIcons.add(0, R.drawable.shouye_shouye_down);
            }
        } else {
            if (selectedIcons.size() == 4) {
                selectedIcons.remove(0);
            }
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.activity_main_tab_menu_view, this);
        menuGrid = (GridView) view.findViewById(R.id.gridView_menu);

        // Example: a 480 px wide screen gets 5 dip of spacing and a 720 px one gets 10 dip.
        if (screenWidth > 320 && screenWidth <= 480) {
            horizontalSpacing = DensityUtil.dip2px(context, 5.0F);
        } else if (screenWidth > 480) {
            horizontalSpacing = DensityUtil.dip2px(context, 10.0F);
        }

        adapter = new NavigationBarAdapter(context, titles, normalIcons, selectedIcons);
        // One column per title puts all items on a single row.
        menuGrid.setNumColumns(titles.size());
        menuGrid.setGravity(Gravity.CENTER);
        menuGrid.setVerticalSpacing(0);

        menuGrid.setHorizontalSpacing(horizontalSpacing);
        menuGrid.setAdapter(adapter);
        // Colour 0 is fully transparent, so no selector highlight is drawn.
        menuGrid.setSelector(new ColorDrawable(0));
        menuGrid.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        result = true;
                        break;
                    default:
                        result = false;
                        break;
                }
                return result;
            }
        });
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        menuGrid.setOnItemClickListener(listener);
    }

    /**
     * 设置选中菜单索引，0为第一个位置，-1表示不选择
     */
    public void setSelected(int index) {
        if (index == -1) {
            return;
        }
        adapter.setSelectedIndex(index);
    }

    /**
     * 把有新消息的图标（menuItem）设置
     * 
     * @param flag
     */
    public void setShowMessage(boolean flag) {
        adapter.setShowUnread(flag);
    }

    /**
     * 拿到屏幕宽度
     */
    private void getDisplayConfig() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        MainMenuView.screenWidth = dm.widthPixels;
    }

    /**
     * Rebuilds the shared lists for the given mode and hands the same list objects to the adapter.
     * menuGrid is used without a null check, so onFinishInflate must have run.
     */
    public void updateMenu(boolean demoMode) {
        setupItems(demoMode);
        menuGrid.setNumColumns(titles.size());
        if (adapter != null) {
            adapter.setData(titles, normalIcons, selectedIcons);
        }
        menuGrid.invalidate();
    }
}
