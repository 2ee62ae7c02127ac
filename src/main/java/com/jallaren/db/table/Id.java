/*
 * Wraps the reflected key field of an entity class. DbUtils reads its name, type and value to
 * build and fill the key column, and writes the new rowid back through setAutoIncrementId after an
 * insert.
 */
package com.jallaren.db.table;

import java.lang.reflect.Field;

/**
 * The primary key column of a mapped class.
 */
public class Id {
    private final Field field;

    Id(Field field) {
        this.field = field;
        // Made accessible once here, so get and set also work on private fields.
        field.setAccessible(true);
    }

    public String getColumnName() {
        return field.getName();
    }

    /**
     * int and long keys are left to SQLite's AUTOINCREMENT.
     */
    public boolean isAutoIncrement() {
        Class type = field.getType();
        // Any other type, such as String, becomes a key the caller must fill.
        return type == int.class || type == Integer.class || type == long.class || type == Long.class;
    }

    public Object getColumnValue(Object entity) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setAutoIncrementId(Object entity, long value) {
        try {
            if (field.getType() == int.class || field.getType() == Integer.class) {
                // Narrowed to int because Field.set will not unbox a Long into an int or Integer
                // field.
                field.set(entity, (int) value);
            } else {
                field.set(entity, value);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
