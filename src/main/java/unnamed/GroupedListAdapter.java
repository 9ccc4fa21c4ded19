package unnamed;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Base for a list split into groups of ListItem children; subclasses supply the group and child
 * views.
 */
public abstract class GroupedListAdapter {
    private ArrayList<ItemGroup> groups;

    /**
     * Sets the groups that the list shows.
     */
    public void setGroups(ArrayList<ItemGroup> groups) {
        this.groups = groups;
    }

    /**
     * Returns the empty view; null by default.
     */
    public View getEmptyView() {
        return null;
    }

    /**
     * Returns the number of groups.
     */
    public int getGroupCount() {
        // A null group list counts as zero groups.
        return groups == null ? 0 : groups.size();
    }

    /**
     * Returns the group with the given position.
     */
    public ItemGroup getGroup(int groupPosition) {
        // Unlike getGroupCount, this has no null check; groupPosition must be below
        // getGroupCount().
        return groups.get(groupPosition);
    }

    /**
     * Returns the child with the given position.
     */
    public ListItem getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getChild(childPosition);
    }

    /**
     * Return the view for the group with the given position.
     * 返回对应Group的View
     */
    public abstract View getGroupView(int groupPosition, ViewGroup parent);

    /**
     * Returns the view for the child with the given position.
     * 返回列表项的View
     */
    public abstract View getChildView(ListItem item, ViewGroup parent);

    /**
     * @return true if the child is enabled (selectable or clickable); false by default
     */
    public boolean isChildSelectable(ListItem item) {
        return false;
    }

    /**
     * Visibility change callback. The default implementation does nothing.
     *
     * @param visible true if the list is visible
     */
    public void onVisibilityChanged(boolean visible) {
    }
}
