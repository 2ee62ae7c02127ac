/*
 * Maps objects of plain classes to SQLite rows by reflection. create hands out one instance per
 * database file, and each instance reads and writes through the Table that Table.get returns for
 * an entity class. findAll and findFirst both go through query and read; save and delete write. A
 * class's table is made on its first save, and the tables set remembers which names exist so that
 * only the first check for a name queries sqlite_master. All public instance methods are
 * synchronized on the instance, so calls on one database run one at a time.
 */
package com.jallaren.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jallaren.db.sqlite.Selector;
import com.jallaren.db.sqlite.WhereBuilder;
import com.jallaren.db.table.Id;
import com.jallaren.db.table.KeyValue;
import com.jallaren.db.table.Table;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stores plain objects in SQLite, one table per class, one column per field.
 */
public class DbUtils {

    /**
     * Keyed by the absolute path of the database file, so two configs that resolve to the same
     * file share one instance and one open connection.
     */
    private static final HashMap<String, DbUtils> daoMap = new HashMap<String, DbUtils>();

    private final SQLiteDatabase database;
    /** Tables known to exist in this database. */
    private final HashSet<String> tables = new HashSet<String>();

    private DbUtils(File file, DaoConfig config) {
        // openOrCreateDatabase needs the folder to exist, so it is made first, for example on a
        // new SD card path.
        file.getParentFile().mkdirs();
        database = SQLiteDatabase.openOrCreateDatabase(file, null);
        int oldVersion = database.getVersion();
        int newVersion = config.getDbVersion();
        if (oldVersion != newVersion) {
            // SQLite starts a new file at version 0, so 0 means just created: nothing is upgraded
            // and only the version is stamped. For example, stored 2 and configured 3 with no
            // listener drops every table and then stores 3, so tables come back empty on the next
            // save. Only inequality is checked, so a downgrade takes this path too.
            if (oldVersion != 0) {
                DbUpgradeListener listener = config.getDbUpgradeListener();
                if (listener != null) {
                    // The listener gets this instance while the constructor is still running; the
                    // database is already open and the tables set already exists, so it can call
                    // the public methods.
                    listener.onUpgrade(this, oldVersion, newVersion);
                } else {
                    dropAllTables();
                }
            }
            // Set only after the upgrade or drop, so if either throws, the old version stays and
            // the next create tries again.
            database.setVersion(newVersion);
        }
    }

    /**
     * One instance per database file, kept for the life of the process.
     */
    public static synchronized DbUtils create(DaoConfig config) {
        String path = config.getSdCardPath();
        // A null or empty SD card path means the app's own database folder, taken from the
        // Context.
        File file = path != null && path.length() > 0 ? new File(path, config.getDbName())
                : config.getContext().getDatabasePath(config.getDbName());
        String key = file.getAbsolutePath();
        DbUtils dao = daoMap.get(key);
        // A closed database is replaced by a new instance for the same file, so later callers get
        // an open connection.
        if (dao == null || !dao.database.isOpen()) {
            dao = new DbUtils(file, config);
            daoMap.put(key, dao);
        }
        return dao;
    }

    /**
     * All matching rows, or null when the table does not exist yet.
     */
    public synchronized <T> List<T> findAll(Selector selector) {
        // With no limit, every matching row is read into memory at once.
        return query(selector, null);
    }

    public synchronized <T> T findFirst(Selector selector) {
        // Limit "1" makes SQLite stop after the first row; a missing table (null) and an empty
        // list both give null.
        List<T> list = query(selector, "1");
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public synchronized void save(Object entity) {
        Table table = Table.get(entity.getClass());
        // The table is created before the insert, so the first save of a class works on an empty
        // database.
        createTableIfNotExist(entity.getClass());
        ContentValues values = new ContentValues();
        Id id = table.getId();
        // Only a non-auto-increment key, such as a String id, is written; an int or long key is
        // left out so SQLite assigns it.
        if (id != null && !id.isAutoIncrement()) {
            put(values, id.getColumnName(), id.getColumnValue(entity));
        }
        for (Iterator it = table.columnMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            try {
                // Each column's field is read by reflection; a null field value becomes SQL NULL
                // in put.
                put(values, (String) entry.getKey(), ((Field) entry.getValue()).get(entity));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        // insertOrThrow raises an SQLException on a constraint failure, such as a duplicate
        // primary key, instead of returning -1.
        long rowId = database.insertOrThrow(quote(table.getTableName()), null, values);
        if (id != null && id.isAutoIncrement()) {
            // The new rowid is written back into the entity's int or long id field, so the object
            // can later be passed to delete(entity).
            id.setAutoIncrementId(entity, rowId);
        }
    }

    /**
     * Deletes the row with the entity's id.
     */
    public synchronized void delete(Object entity) {
        Table table = Table.get(entity.getClass());
        // If the table was never created there is nothing to delete, and skipping the call avoids
        // an SQL error on a missing table.
        if (!tableIsExist(table)) {
            return;
        }
        Id id = table.getId();
        // The id is bound as a parameter; a null id value produces an IS NULL condition.
        WhereBuilder where = WhereBuilder.b().and(id.getColumnName(), "=", id.getColumnValue(entity));
        database.delete(quote(table.getTableName()), where.getSql(), where.getArgs());
    }

    public synchronized void delete(Class entityType, WhereBuilder where) {
        Table table = Table.get(entityType);
        if (!tableIsExist(table)) {
            return;
        }
        // A null builder passes a null clause, which deletes every row of the table.
        String clause = where == null ? null : where.getSql();
        database.delete(quote(table.getTableName()), clause, where == null ? null : where.getArgs());
    }

    public synchronized void dropTable(Class entityType) {
        Table table = Table.get(entityType);
        database.execSQL("DROP TABLE IF EXISTS " + quote(table.getTableName()));
        // Once the name is forgotten, the next save re-creates the table.
        tables.remove(table.getTableName());
    }

    private void dropAllTables() {
        // sqlite_sequence and android_metadata are left in place because SQLite and Android
        // maintain them.
        Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name<>'sqlite_sequence'"
                + " AND name<>'android_metadata'", null);
        // Names are collected first, so the cursor over sqlite_master is closed before the schema
        // changes.
        List<String> names = new ArrayList<String>();
        try {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        for (String name : names) {
            database.execSQL("DROP TABLE IF EXISTS " + quote(name));
            tables.remove(name);
        }
    }

    private <T> List<T> query(Selector selector, String limit) {
        Class type = selector.getEntityType();
        Table table = Table.get(type);
        if (!tableIsExist(table)) {
            return null;
        }
        WhereBuilder where = selector.getWhere();
        // A null column list selects every column; read then matches columns to fields by name.
        Cursor cursor = database.query(quote(table.getTableName()), null,
                where == null ? null : where.getSql(), where == null ? null : where.getArgs(),
                null, null, null, limit);
        List<T> result = new ArrayList<T>();
        try {
            while (cursor.moveToNext()) {
                // T is not checked against the selector's class, so the caller's element type must
                // match it.
                result.add((T) read(type, table, cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    private Object read(Class type, Table table, Cursor cursor) {
        try {
            // A no-argument constructor is required. It may be private because it is made
            // accessible; a class without one fails with IllegalStateException.
            Constructor constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object entity = constructor.newInstance();
            Id id = table.getId();
            if (id != null && id.isAutoIncrement()) {
                // Only an int or long id is copied from the row here.
                id.setAutoIncrementId(entity, cursor.getLong(cursor.getColumnIndex(id.getColumnName())));
            }
            for (Iterator it = table.columnMap.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();
                int index = cursor.getColumnIndex((String) entry.getKey());
                // A column that is missing from the row or holds NULL leaves the field at its
                // default, for example 0 for an int or null for a String.
                if (index >= 0 && !cursor.isNull(index)) {
                    Field field = (Field) entry.getValue();
                    field.set(entity, value(field.getType(), cursor, index));
                }
            }
            return entity;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + type.getName(), e);
        }
    }

    private static Object value(Class type, Cursor cursor, int index) {
        if (type == boolean.class || type == Boolean.class) {
            // Only 1 reads as true; 0 or any other number reads as false.
            return cursor.getInt(index) == 1;
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == java.util.Date.class) {
            // A Date column is read as epoch milliseconds.
            return new java.util.Date(cursor.getLong(index));
        }
        // Every other field type, including String, is read as text; a field of yet another type
        // then fails in field.set, and read wraps the error.
        return cursor.getString(index);
    }

    private static void put(ContentValues values, String column, Object value) {
        // Each value goes through KeyValue first, and column names are quoted so that names which
        // are SQL keywords still work.
        Object converted = new KeyValue(column, value).getValue();
        String key = quote(column);
        if (converted == null) {
            values.putNull(key);
        } else if (converted instanceof Integer) {
            values.put(key, (Integer) converted);
        } else if (converted instanceof Long) {
            values.put(key, (Long) converted);
        } else if (converted instanceof Double || converted instanceof Float) {
            // Float is widened to double because both are stored as REAL.
            values.put(key, ((Number) converted).doubleValue());
        } else {
            // Any non-numeric value, such as a String, is stored as its toString text.
            values.put(key, converted.toString());
        }
    }

    private void createTableIfNotExist(Class entityType) {
        Table table = Table.get(entityType);
        if (tableIsExist(table)) {
            return;
        }
        // Each column definition ends with a comma, and the last comma is later turned into the
        // closing parenthesis.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.getTableName())).append(" (");
        Id id = table.getId();
        if (id != null) {
            sql.append(quote(id.getColumnName()))
                    .append(id.isAutoIncrement() ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " TEXT PRIMARY KEY").append(',');
        }
        for (Iterator it = table.columnMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            sql.append(quote((String) entry.getKey())).append(' ').append(columnType(((Field) entry.getValue()).getType())).append(',');
        }
        // For example, a class with an int id and a String field name gives ... ("id" INTEGER
        // PRIMARY KEY AUTOINCREMENT,"name" TEXT).
        sql.setCharAt(sql.length() - 1, ')');
        database.execSQL(sql.toString());
        tables.add(table.getTableName());
    }

    /**
     * Every type other than String, double and float (for example boolean, long or Date) gets an
     * INTEGER column.
     */
    private static String columnType(Class type) {
        if (type == String.class) {
            return "TEXT";
        } else if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        return "INTEGER";
    }

    private boolean tableIsExist(Table table) {
        // Known names are answered from the set; other names query sqlite_master. Only a positive
        // answer is cached, so a table created later is still found.
        if (tables.contains(table.getTableName())) {
            return true;
        }
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{table.getTableName()});
        try {
            boolean exists = cursor.moveToFirst() && cursor.getInt(0) > 0;
            if (exists) {
                tables.add(table.getTableName());
            }
            return exists;
        } finally {
            cursor.close();
        }
    }

    /**
     * Double quotes make the name an SQL identifier rather than a keyword or string.
     */
    private static String quote(String name) {
        return '"' + name + '"';
    }

    public interface DbUpgradeListener {
        /**
         * Called from the constructor in place of dropping all tables; the version is set to
         * newVersion after it returns.
         */
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    /**
     * Which database file to open and at which version; subclasses override the getters.
     */
    public static class DaoConfig {
        private Context context;
        /**
         * Defaults: file jallaren.db at version 1.
         */
        private String dbName = "jallaren.db";
        private int dbVersion = 1;
        private DbUpgradeListener dbUpgradeListener;
        private String sdCardPath;

        public DaoConfig(Context context) {
            // The application context is kept, so a config reachable from the process-wide
            // instance map does not hold an Activity. If there is no application context, the
            // given one is kept.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Context getContext() {
            return context;
        }

        public String getDbName() {
            return dbName;
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public int getDbVersion() {
            return dbVersion;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }

        public DbUpgradeListener getDbUpgradeListener() {
            return dbUpgradeListener;
        }

        public void setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
            this.dbUpgradeListener = dbUpgradeListener;
        }

        public String getSdCardPath() {
            return sdCardPath;
        }

        public void setSdCardPath(String sdCardPath) {
            this.sdCardPath = sdCardPath;
        }
    }
}
