/*
 * Holds an entity class and an optional WhereBuilder for DbUtils.query to read; each setter
 * returns this so conditions can be chained.
 */
package com.jallaren.db.sqlite;

/**
 * Which rows of a mapped class to read.
 */
public class Selector {
    private final Class entityType;
    private WhereBuilder where;

    private Selector(Class entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class entityType) {
        return new Selector(entityType);
    }

    public Selector where(WhereBuilder where) {
        this.where = where;
        return this;
    }

    /**
     * Replaces any earlier condition with a new single-condition builder.
     */
    public Selector where(String columnName, String op, Object value) {
        this.where = WhereBuilder.b().and(columnName, op, value);
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        // Starts a builder when none exists, so from(...).and(...) works without calling where
        // first.
        if (where == null) {
            return where(columnName, op, value);
        }
        where.and(columnName, op, value);
        return this;
    }

    public Class getEntityType() {
        return entityType;
    }

    public WhereBuilder getWhere() {
        return where;
    }
}
