/*
 * Keeps the search history as SystemItem rows under the key KEY_SEARCH_DATA_HISTORY through
 * SystemItemService. getHistory reads the values newest first. saveHistory either appends a new
 * term or moves a repeated term to the end by rewriting every row. clearHistory removes all rows
 * for the key.
 */
package unnamed;

import com.rallefen.framework.business.model.SystemItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史管理器
 *
 */
public class SearchHistoryManager {

    private static SearchHistoryManager instance = null;

    private SearchHistoryManager() {
    }

    public static SearchHistoryManager getInstance() {
        if (instance == null) {
            instance = new SearchHistoryManager();
        }

        return instance;
    }

    /**
     * 获取历史记录
     */
    public List<String> getHistory(String SearchKey) {
        // Rows are read in descending _id order, so the most recently inserted term comes first; a
        // null result yields an empty list.
        List<SystemItem> systemItemList = SystemItemService.getInstance().searchSystemItems("KEY_SEARCH_DATA_HISTORY", SearchKey, "_id desc");

        List<String> list = new ArrayList<String>();
        if (systemItemList != null) {
            for (int i = 0; i < systemItemList.size(); i++) {
                list.add(systemItemList.get(i).ItemValue);
            }

            return list;
        } else {
            return list;
        }

    }

    /**
     * 保存搜索历史
     */
    public void saveHistory(String text) {
        //读取之前的历史记录
        List<SystemItem> systemItemList = SystemItemService.getInstance().searchSystemItems("KEY_SEARCH_DATA_HISTORY", null, "_id asc");

        List<String> list = new ArrayList<String>();

        if (systemItemList != null) {
            for (int i = 0; i < systemItemList.size(); i++) {
                list.add(systemItemList.get(i).ItemValue);
            }
        }

        // Scans the whole list, so index ends at the last position holding text.
        int index = -1;
        if (list == null || list.isEmpty()) {
            index = -1;
        } else {
            int length = list.size();
            for (int i = 0; i < length; i++) {
                String data = list.get(i);
                if (text.equals(data)) {
                    index = i;
                }
            }
        }

        // A repeat is moved to the end. With [a, b, c] and text b, adding gives [a, b, c, b] and
        // removing index 1 gives [a, c, b]. Adding before removing keeps index valid, because the
        // removed slot lies before the new tail.
        if (index != -1) {
            list.add(text);
            list.remove(index);

            //清空数据库
            clearHistory();

            //重新插入数据
            for (int i = 0; i < list.size(); i++) {
                // Rows are rewritten oldest first, so their new ids keep the list order, which
                // getHistory then reverses.
                SystemItem systemItem = new SystemItem();
                systemItem.ItemKey = "KEY_SEARCH_DATA_HISTORY";
                systemItem.ItemValue = list.get(i);
                SystemItemService.getInstance().saveWithHistoryLimit(systemItem, systemItem.ItemKey, "_id asc");
            }
        } else {
            SystemItem systemItem = new SystemItem();
            systemItem.ItemKey = "KEY_SEARCH_DATA_HISTORY";
            systemItem.ItemValue = text;
            // A new term is stored with a single call and no rewrite.
            SystemItemService.getInstance().saveWithHistoryLimit(systemItem, systemItem.ItemKey, "_id desc");
        }

    }


    /**
     * 清空历史
     */
    public void clearHistory() {
        SystemItemService.getInstance().removeSystemItem("KEY_SEARCH_DATA_HISTORY");
    }
}
