/*
 * Supplies the items of a navigation bar, each with a title and icons taken by position from
 * parallel lists, plus an unread badge. The selected index and the unread flag are static, so
 * every instance shares them, and the two setters change them and refresh the bar. getView
 * compares each position with selectedIndex to choose the colour and the selected or normal icon.
 * It shows the badge only at MainActivity.myTabIndex, and only while the unread flag is on.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.pmh.R;
import com.rallefen.pmh.ui.activity.MainActivity;

import java.util.List;

public class NavigationBarAdapter extends BaseAdapter {

    private List<Integer> titles = null;

    /**
     * Read by the same positions as titles, so both icon lists need at least as many entries as
     * titles.
     */
    private List<Integer> normalIcons = null;
    private List<Integer> selectedIcons = null;
    private Context context;
    /**
     * Static, so setting it through any instance changes what every instance of this adapter
     * shows.
     */
    private static boolean showUnread = false;

    public static int selectedIndex = 0;

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        this.notifyDataSetChanged();
    }

    public void setShowUnread(boolean isNeed) {
        showUnread = isNeed;
        this.notifyDataSetChanged();
    }

    public NavigationBarAdapter(Context context, List<Integer> titles,
                                List<Integer> normalIcons, List<Integer> selectedIcons) {
        this.context = context;
        this.titles = titles;
        this.normalIcons = normalIcons;
        this.selectedIcons = selectedIcons;
    }

    @Override
    public int getCount() {
        if (titles != null) {

            return titles.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int arg0) {
        // Returns the position itself; titles and icons are read by position in getView.
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewgroup) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.navigation_bar_item, null);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Gives each item view an id equal to its position.
        convertView.setId(position);
        if (titles != null && titles.size() > 0) {
            // The views are looked up again on every bind, recycled rows included, rather than
            // only when the holder is created.
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.widget_tv);
            holder.iconView = (ImageView) convertView
                    .findViewById(R.id.widget_img);

            holder.badgeView = (ImageView) convertView
                    .findViewById(R.id.message_img);
            if (selectedIndex == position) {
                holder.titleView.setTextColor(context.getResources().getColor(
                        R.color.main_menu_down_color));
                holder.iconView.setImageResource(selectedIcons.get(position));

            } else {
                holder.iconView.setImageResource(normalIcons.get(position));
                holder.titleView.setTextColor(context.getResources().getColor(
                        R.color.main_menu_up_color));
            }
            holder.titleView.setText(titles.get(position));
            holder.iconView.setVisibility(View.VISIBLE);
            if (showUnread && MainActivity.myTabIndex == position) {
                holder.badgeView.setVisibility(View.VISIBLE);
            } else {
                holder.badgeView.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Replaces the three lists without calling notifyDataSetChanged, unlike the two setters above.
     */
    public void setData(List<Integer> mtitles, List<Integer> mnormalIcons,
                        List<Integer> mselectedIcons) {
        this.titles = mtitles;
        this.normalIcons = mnormalIcons;
        this.selectedIcons = mselectedIcons;
    }

    static class ViewHolder {
        TextView titleView;
        ImageView iconView;
        ImageView badgeView;
    }
}
