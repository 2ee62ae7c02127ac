/*
 * Reads a class's mapping from its annotations and declared fields: the table name, the key field
 * and the other stored columns. Only fields declared in the class itself are seen, not inherited
 * ones.
 */
package com.jallaren.db.table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

public class TableUtils {

    public static String getTableName(Class clazz) {
        com.jallaren.db.annotation.Table table =
                (com.jallaren.db.annotation.Table) clazz.getAnnotation(com.jallaren.db.annotation.Table.class);
        // Without @Table the simple class name is used, so class Note maps to table Note.
        return table != null ? table.name() : clazz.getSimpleName();
    }

    /**
     * The field marked @Id, else a field named "id" or "_id".
     */
    public static Id getId(Class clazz) {
        Field fallback = null;
        for (Field field : clazz.getDeclaredFields()) {
            // An @Id field is returned as soon as it is found. Otherwise the first field named id
            // or _id, in the order getDeclaredFields returns them, is used.
            if (field.getAnnotation(com.jallaren.db.annotation.Id.class) != null) {
                return new Id(field);
            }
            if (fallback == null && (field.getName().equals("id") || field.getName().equals("_id"))) {
                fallback = field;
            }
        }
        return fallback != null ? new Id(fallback) : null;
    }

    /**
     * Column name to field, for every stored field other than the id.
     */
    public static HashMap getColumnMap(Class clazz) {
        HashMap columns = new HashMap();
        Id id = getId(clazz);
        for (Field field : clazz.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            // Static and transient fields are not stored, and the key field is left out because
            // DbUtils handles it separately.
            if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                    || (id != null && field.getName().equals(id.getColumnName()))) {
                continue;
            }
            field.setAccessible(true);
            // Column names are the field names themselves.
            columns.put(field.getName(), field);
        }
        return columns;
    }
}
