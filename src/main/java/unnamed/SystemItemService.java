/*
 * Stores and reads key/value SystemItem rows through the DbSession obtained from BaseDataManager.
 * It offers a single-value read and upsert, history lists under one key that are trimmed to a
 * fixed length, substring search on values and deletion by exact or partial key. Query failures
 * are logged and surface as null results rather than exceptions.
 */
package unnamed;

import android.content.ContentValues;

import com.rallefen.framework.business.model.SystemItem;

import java.util.List;

public class SystemItemService {
    private static SystemItemService instance;

    private SystemItemService() {
    }

    public static synchronized SystemItemService getInstance() {
        if (instance == null) {
            instance = new SystemItemService();
        }
        return instance;
    }

    /**
     * Returns the first row whose key matches, or null when none matches or any exception occurs.
     * endTransaction runs in every case.
     */
    public SystemItem getSystemItem(String key) {
        DbSession db = BaseDataManager.getDbHelper();
        try {
            db.beginTransaction();
            return db.queryFirst(SystemItem.class, "item_key = ?", new String[]{key});
        } catch (Exception e) {
            LogUtil.logException("SystemItemService", e);
            return null;
        } finally {
            db.endTransaction();
        }
    }

    public void saveSystemItem(SystemItem systemItem) {
        // Locks the shared instance, so upserts from different threads run one at a time. A row is
        // inserted when none has this key; otherwise only its value and ModifiedOn are updated.
        synchronized (instance) {
            DbSession db = BaseDataManager.getDbHelper();
            try {
                db.beginTransaction();
                SystemItem item = db.queryFirst(SystemItem.class, "item_key = ?", new String[]{systemItem.ItemKey});
                if (item == null || !item.ItemKey.equals(systemItem.ItemKey)) {
                    db.insert(systemItem);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("Item_Key", item.ItemKey);
                    values.put("Item_Value", systemItem.ItemValue);
                    values.put("Modified_On", systemItem.ModifiedOn);
                    db.update(SystemItem.class, values, "item_key = ?", new String[]{systemItem.ItemKey});
                }
            } catch (Exception e) {
                LogUtil.logException("SystemItemService", e);
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * whereString is the key whose rows form the history. Rows are fetched in orderBy order and
     * removed from the end of that list until nine remain, then the new item is saved, leaving at
     * most ten. For example, 12 rows give overCount 3, so indices 11, 10 and 9 are deleted. If the
     * query fails, nothing is trimmed but the item is still saved.
     */
    public void saveWithHistoryLimit(SystemItem systemItem, String whereString, String orderBy) {
        DbSession db = BaseDataManager.getDbHelper();
        List<SystemItem> dataItems = null;
        try {
            dataItems = db.queryList(SystemItem.class, "Item_Key = ?  ", new String[]{whereString}, orderBy, null);
        } catch (ConfigException e) {
            LogUtil.logException("SystemItemService", e);
        }
        if (dataItems != null) {
            // delete entries from the end of the list until at most 9 are left
            int overCount = dataItems.size() - 9;
            int id = dataItems.size() - 1;
            while (overCount > 0) {
                db.deleteById(SystemItem.class, dataItems.get(id)._id);
                overCount--;
                id--;
            }
        }
        try {
            db.save(systemItem);
        } catch (ConfigException e2) {
            LogUtil.logException("SystemItemService", e2);
        }
    }

    /**
     * A null or empty search string returns every row for the key. Otherwise the value must
     * contain the text, so "ab" becomes the pattern "%ab%". The result is null when the query
     * fails.
     */
    public List<SystemItem> searchSystemItems(String key, String str, String orderBy) {
        DbSession db = BaseDataManager.getDbHelper();
        List<SystemItem> dataItems = null;
        if (str == null || "".equals(str)) {
            return querySystemItems(key, orderBy);
        }
        try {
            dataItems = db.queryList(SystemItem.class, "Item_Key = ? AND Item_Value LIKE ?",
                    new String[]{key, "%" + str + "%"}, orderBy, null);
        } catch (ConfigException e) {
            LogUtil.logException("SystemItemService", e);
        }
        return dataItems;
    }

    private List<SystemItem> querySystemItems(String key, String orderBy) {
        DbSession db = BaseDataManager.getDbHelper();
        List<SystemItem> dataItems = null;
        try {
            dataItems = db.queryList(SystemItem.class, "Item_Key = ? ", new String[]{key}, orderBy, null);
        } catch (ConfigException e) {
            LogUtil.logException("SystemItemService", e);
        }
        return dataItems;
    }

    public void removeSystemItem(String key) {
        deleteSystemItem(key, false);
    }

    /**
     * With isfuzzy true, every row whose key contains the text is deleted. Otherwise only rows
     * whose key equals it exactly are deleted.
     */
    public void deleteSystemItem(String key, boolean isfuzzy) {
        DbSession db = BaseDataManager.getDbHelper();
        if (isfuzzy) {
            LogUtil.logDebug("SystemItemService", "-->ITEM_KEY like \"%" + key + "%\"");
            db.deleteWhere(SystemItem.class, "ITEM_KEY like ?", new String[]{"%" + key + "%"});
        } else {
            db.deleteWhere(SystemItem.class, "Item_Key = ? ", new String[]{key});
        }
        db.endTransaction();
    }
}
