/*
 * Holds one key paired with a value that is passed through
 * ColumnUtils.convert2DbColumnValueIfNeeded when constructed.
 */
package com.jallaren.db.table;

public class KeyValue {
    private String key;
    private Object value;

    public KeyValue(String name, Object value) {
        this.key = name;
        this.value = ColumnUtils.convert2DbColumnValueIfNeeded(value);
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
