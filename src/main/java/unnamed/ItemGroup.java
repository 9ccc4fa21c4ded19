/*
 * Holds the list items under one group; only classes in this package can create a group or read a
 * child.
 */
package unnamed;

import java.util.ArrayList;

/**
 * 管理组下的列表项
 * */
public final class ItemGroup {

    private ArrayList<ListItem> children;

    ItemGroup() {
        children = new ArrayList<ListItem>();
    }

    /**
     * 返回列表项个数
     * */
    public int getChildCount() {
        // Returns 0 when the list is null.
        return children == null ? 0 : children.size();
    }

    ListItem getChild(int i) {
        return children.get(i);
    }

}
