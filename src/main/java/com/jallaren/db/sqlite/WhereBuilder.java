/*
 * Builds the clause text and its list of bound values side by side. getSql and getArgs are passed
 * together to a query or delete, one ? per argument, in the order the conditions were added.
 */
package com.jallaren.db.sqlite;

import com.jallaren.db.table.KeyValue;

import java.util.ArrayList;
import java.util.List;

/**
 * A WHERE clause of conditions joined by AND; the values are bound as parameters.
 */
public class WhereBuilder {
    private final StringBuilder clause = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();

    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        if (clause.length() > 0) {
            clause.append(" AND ");
        }
        // Column names are double-quoted, as DbUtils quotes them.
        clause.append('"').append(columnName).append('"');
        if (value == null) {
            // A null value adds no argument: "=" gives IS NULL and any other operator gives IS NOT
            // NULL, for example and("name", "=", null) appends "name" IS NULL.
            clause.append("=".equals(op) ? " IS NULL" : " IS NOT NULL");
        } else {
            clause.append(' ').append(op).append(" ?");
            args.add(new KeyValue(columnName, value).getValue());
        }
        return this;
    }

    public String getSql() {
        return clause.toString();
    }

    public String[] getArgs() {
        String[] values = new String[args.size()];
        for (int i = 0; i < values.length; i++) {
            // Every argument is bound as its String.valueOf text, for example 5 binds as "5".
            values[i] = String.valueOf(args.get(i));
        }
        return values;
    }
}
