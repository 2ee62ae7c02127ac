/*
 * Caches one Table per class, keyed by the class's canonical name, holding the table name, Id and
 * column map that TableUtils derives from that class. get builds and stores an entry on the first
 * request for a class and returns that same instance afterwards. The remove overloads evict an
 * entry by class or by table name, so the next get for that class rebuilds it. The shared map is
 * only read or changed inside the synchronized static methods.
 */
package com.jallaren.db.table;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Table {
    /**
     * Shared by all callers and touched only inside the synchronized static methods below.
     */
    private static final HashMap tableMap = new HashMap();
    private String tableName;
    private Id id;
    public final HashMap columnMap;
    private boolean checkDatabase;

    private Table(Class clazz) {
        this.tableName = TableUtils.getTableName(clazz);
        this.id = TableUtils.getId(clazz);
        this.columnMap = TableUtils.getColumnMap(clazz);
    }

    public synchronized static Table get(Class clazz) {
        Table table = (Table) tableMap.get(clazz.getCanonicalName());
        if (table == null) {
            table = new Table(clazz);
            tableMap.put(clazz.getCanonicalName(), table);
        }
        return table;
    }

    public synchronized static void remove(Class clazz) {
        tableMap.remove(clazz.getCanonicalName());

    }

    /**
     * Scans the cache linearly and removes only the first entry whose table name equals the
     * argument; nothing changes when no entry matches.
     */
    public synchronized static void remove(String tableName) {
        if (tableMap.size() > 0) {
            Iterator iterator = tableMap.entrySet().iterator();
            String key = null;
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                Table value = (Table) entry.getValue();
                if (value != null && value.getTableName().equals(tableName)) {
                    key = (String) entry.getKey();
                    break;
                }
            }
            if (!TextUtils.isEmpty(key)) {
                tableMap.remove(key);
            }
        }

    }

    public Id getId() {
        return id;
    }

    public String getTableName() {
        return tableName;
    }

    public boolean isCheckDatabase() {
        return this.checkDatabase;
    }

    public void setCheckDatabase(boolean checkDatabase) {
        this.checkDatabase = checkDatabase;
    }
}
