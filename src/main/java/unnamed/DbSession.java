/*
 * Maps registered model classes to SQLite tables by reflection. Table and column names come from
 * snake, column types from columnType, and columns decides which fields count; onCreate, values
 * and query all walk that same field list, so writes and reads agree on the columns. Writes check
 * the class with registered, turn the model into ContentValues and hand them to SQLiteDatabase;
 * reads build the column list, create one model per row and fill it through read. The many short
 * methods are alternate names that delegate to insert, delete, queryList and the transaction
 * calls.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A database of model tables. Each registered model class has a table named after the class and a
 * column per field (AreaModel.IsHotCity is area_model.is_hot_city), inherited and private fields
 * included; static, transient and @IgnoreColumn fields and fields of other types (lists, nested
 * models, bitmaps) are not kept. BaseDataModel._id is the row id.
 *
 * The process shares one open database: open/close only count their users, so calls nest and every
 * method also works without open. Transactions belong to the calling thread; commit and rollback do
 * nothing when no transaction is active. The database serialises threads itself, so the methods
 * hold no lock of their own while they wait for it.
 */
public class DbSession extends SQLiteOpenHelper {
    private DatabaseConfig config;
    private SQLiteDatabase database;
    /**
     * Counts open calls not yet matched by close; it never opens or closes the database itself.
     */
    private int openCount;

    protected DbSession(Context context, String name, int version, DatabaseConfig config) {
        // SQLiteOpenHelper runs onCreate for a new file and onUpgrade when the stored version is
        // lower than version.
        super(context, name, null, version);
        this.config = config;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Class<?> model : config.getModels()) {
            // A model with a String field Name and an int field Count gets a table beginning with
            // _id INTEGER PRIMARY KEY AUTOINCREMENT, followed by columns such as name TEXT and
            // count INTEGER.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName(model)
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(model)) {
                sql.append(", ").append(columnName(field)).append(' ').append(columnType(field.getType()));
            }
            db.execSQL(sql.append(')').toString());
        }
    }

    /**
     * The tables only cache data of the server and the base data, so a new version starts them anew.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (Class<?> model : config.getModels()) {
            // Dropping every table loses all cached rows; onCreate below then makes them again
            // from the current fields.
            db.execSQL("DROP TABLE IF EXISTS " + tableName(model));
        }
        onCreate(db);
    }

    private synchronized SQLiteDatabase db() {
        // Reopens only when there is no handle or it was closed elsewhere; otherwise every caller
        // shares the same handle.
        if (database == null || !database.isOpen()) {
            database = getWritableDatabase();
        }
        return database;
    }

    public synchronized void open() {
        db();
        openCount++;
    }

    public void acquireConnection() {
        open();
    }

    @Override
    public synchronized void close() {
        // The guard keeps extra close calls from driving the count below 0; the database is left
        // open.
        if (openCount > 0) {
            openCount--;
        }
    }

    public void releaseConnection() {
        close();
    }

    public synchronized boolean isOpen() {
        // Reflects the count only, not whether the underlying database is open.
        return openCount > 0;
    }

    public void beginTransaction() {
        db().beginTransaction();
    }

    /**
     * Marks the current transaction successful and ends it.
     */
    public void endTransaction() {
        SQLiteDatabase db = db();
        // Without this check, setTransactionSuccessful would throw when no transaction was begun.
        if (db.inTransaction()) {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    public void commit() {
        endTransaction();
    }

    /**
     * Ends the current transaction without marking it successful, so its changes are undone.
     */
    public void rollback() {
        SQLiteDatabase db = db();
        if (db.inTransaction()) {
            db.endTransaction();
        }
    }

    public void rollbackTransaction() {
        rollback();
    }

    /**
     * @return the row id of the new row, -1 when the database refused it
     */
    public long insert(Object model) throws ConfigException {
        // The exact runtime class must be registered; a subclass of a registered model throws
        // ConfigException.
        Class<?> clazz = registered(model.getClass());
        return db().insert(tableName(clazz), null, values(clazz, model));
    }

    public long save(Object model) throws ConfigException {
        return insert(model);
    }

    /**
     * Updates the rows that match the where clause, or inserts the model when none does.
     */
    public <T> void saveOrUpdate(Class<T> clazz, T model, String where, String[] args) throws ConfigException {
        registered(clazz);
        // Asks for at most one _id just to learn whether any row matches. With a null where every
        // row matches, so a non-empty table has all its rows overwritten.
        Cursor cursor = db().query(tableName(clazz), new String[] { "_id" }, where, args, null, null, null, "1");
        try {
            if (cursor.moveToFirst()) {
                // Null fields are written as NULL, so update replaces every column, not just the
                // set ones.
                db().update(tableName(clazz), values(clazz, model), where, args);
            } else {
                insert(model);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * This overload skips the registration check and writes only the given values.
     */
    public int update(Class<?> clazz, ContentValues values, String where, String[] args) {
        return db().update(tableName(clazz), values, where, args);
    }

    /**
     * Writes every column of the model (not its row id) into the rows that match.
     */
    public int update(Class<?> clazz, BaseDataModel model, String where, String[] args) throws ConfigException {
        // Columns come from clazz, not from the model's runtime class, so extra subclass fields
        // are left out.
        return db().update(tableName(registered(clazz)), values(clazz, model), where, args);
    }

    /**
     * @return false when the database refused the statement
     */
    public boolean delete(Class<?> clazz, String where, String[] args) {
        try {
            // A null where deletes every row of the table.
            db().delete(tableName(clazz), where, args);
            return true;
        } catch (SQLException e) {
            // Only SQLException is caught; other runtime errors still reach the caller.
            LogUtil.logException("DbSession", e);
            return false;
        }
    }

    public boolean deleteWhere(Class<?> clazz, String where, String[] args) {
        return delete(clazz, where, args);
    }

    public boolean deleteById(Class<?> clazz, long id) {
        return delete(clazz, "_id = ?", new String[] { String.valueOf(id) });
    }

    public void execSql(String sql) {
        db().execSQL(sql);
    }

    public void execSql(String sql, Object[] args) {
        db().execSQL(sql, args);
    }

    public <T> T queryFirst(Class<T> clazz, String where, String[] args) throws ConfigException {
        List<T> list = query(clazz, false, where, args, null, null, null, "1");
        // Limit "1" keeps the cursor to one row; no match gives null.
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> T findFirst(Class<T> clazz, String where, String[] args) throws ConfigException {
        return queryFirst(clazz, where, args);
    }

    public <T> List<T> queryList(Class<T> clazz, String where, String[] args) throws ConfigException {
        return query(clazz, false, where, args, null, null, null, null);
    }

    public <T> List<T> queryAll(Class<T> clazz, String where, String[] args) throws ConfigException {
        return queryList(clazz, where, args);
    }

    public <T> List<T> queryList(Class<T> clazz, String where, String[] args, String orderBy, String limit)
            throws ConfigException {
        return query(clazz, false, where, args, null, null, orderBy, limit);
    }

    public <T> List<T> query(Class<T> clazz, String where, String[] args, String orderBy, String limit)
            throws ConfigException {
        return queryList(clazz, where, args, orderBy, limit);
    }

    /**
     * One page of rows in stored order: pageIndex counts from 1. Without a page size every row is
     * returned.
     */
    public <T> List<T> queryPage(Class<T> clazz, String where, String[] args, Integer pageSize, Integer pageIndex)
            throws ConfigException {
        String limit = null;
        if (pageSize != null) {
            // A missing pageIndex means page 1.
            int page = pageIndex == null ? 1 : pageIndex;
            // pageSize 20 and pageIndex 3 give "40,20": skip 40 rows, return 20.
            limit = ((page - 1) * pageSize) + "," + pageSize;
        }
        return query(clazz, false, where, args, null, null, null, limit);
    }

    /**
     * @return the matching rows as new model objects, an empty list when none matches
     */
    public <T> List<T> query(Class<T> clazz, boolean distinct, String where, String[] args, String groupBy,
            String having, String orderBy, String limit) throws ConfigException {
        registered(clazz);
        List<Field> fields = columns(clazz);
        // Index 0 is _id and field i sits at i + 1, the same offsets read uses below, so this
        // array and the loop must keep the order columns returns.
        String[] names = new String[fields.size() + 1];
        names[0] = "_id";
        for (int i = 0; i < fields.size(); i++) {
            names[i + 1] = columnName(fields.get(i));
        }
        List<T> result = new ArrayList<T>();
        Cursor cursor = db().query(distinct, tableName(clazz), names, where, args, groupBy, having, orderBy, limit);
        try {
            // The model needs a no-argument constructor; setAccessible lets a private one be used.
            // Without one the error is wrapped in ConfigException below.
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T model = constructor.newInstance();
                // Models not extending BaseDataModel are filled but their row id is dropped.
                if (model instanceof BaseDataModel) {
                    ((BaseDataModel) model)._id = cursor.getLong(0);
                }
                for (int i = 0; i < fields.size(); i++) {
                    // A NULL column leaves the field at the value the constructor gave it.
                    if (!cursor.isNull(i + 1)) {
                        fields.get(i).set(model, read(cursor, i + 1, fields.get(i).getType()));
                    }
                }
                result.add(model);
            }
        } catch (Exception e) {
            // Any reflection or cursor failure discards the rows read so far and surfaces as
            // ConfigException.
            throw new ConfigException("cannot read " + clazz.getName() + ": " + e);
        } finally {
            cursor.close();
        }
        return result;
    }

    private Class<?> registered(Class<?> clazz) throws ConfigException {
        // List.contains uses equals, so only the exact registered class passes.
        if (!config.getModels().contains(clazz)) {
            throw new ConfigException(clazz.getName() + " is not registered with " + config.getName());
        }
        return clazz;
    }

    private static String snake(String name) {
        // Puts an underscore where a lowercase letter or digit meets a capital, then lowercases:
        // IsHotCity gives is_hot_city, while URLName has no such pair and gives urlname.
        return name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
    }

    private static String tableName(Class<?> clazz) {
        return snake(clazz.getSimpleName());
    }

    private static String columnName(Field field) {
        return snake(field.getName());
    }

    private static String columnType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class || type == Date.class) {
            return "INTEGER";
        }
        // null marks a type with no column; columns skips such fields.
        return null;
    }

    /**
     * The fields kept as columns, the class's own first, then those of its superclasses.
     */
    private static List<Field> columns(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        Set<String> names = new HashSet<String>();
        // The walk stops before BaseDataModel so _id is not added as a second column, and before
        // Object.
        for (Class<?> c = clazz; c != null && c != BaseDataModel.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Synthetic fields, such as an inner class's reference to its outer instance, are
                // skipped. names.add fails for a column name already taken, so a subclass field
                // hides a superclass field with the same column name.
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || field.isAnnotationPresent(IgnoreColumn.class) || columnType(field.getType()) == null
                        || !names.add(columnName(field))) {
                    continue;
                }
                // Lets private fields be read and set by values and query.
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static ContentValues values(Class<?> clazz, Object model) throws ConfigException {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(clazz)) {
                String name = columnName(field);
                // Primitive fields come back boxed, so an int field is matched as Integer below.
                Object value = field.get(model);
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof String) {
                    values.put(name, (String) value);
                } else if (value instanceof Integer) {
                    values.put(name, (Integer) value);
                } else if (value instanceof Long) {
                    values.put(name, (Long) value);
                } else if (value instanceof Boolean) {
                    // Booleans are stored as 1 or 0; read turns any non-zero value back into true.
                    values.put(name, ((Boolean) value) ? 1 : 0);
                } else if (value instanceof Double) {
                    values.put(name, (Double) value);
                } else if (value instanceof Float) {
                    values.put(name, (Float) value);
                } else if (value instanceof Date) {
                    // A Date is stored as milliseconds since the epoch and read back with new
                    // Date.
                    values.put(name, ((Date) value).getTime());
                }
            }
        } catch (IllegalAccessException e) {
            throw new ConfigException("cannot read " + clazz.getName() + ": " + e);
        }
        return values;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        }
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        }
        if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        }
        if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        }
        if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        }
        if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        }
        // Only Date fields reach this line, since columns keeps no other type.
        return new Date(cursor.getLong(index));
    }
}
