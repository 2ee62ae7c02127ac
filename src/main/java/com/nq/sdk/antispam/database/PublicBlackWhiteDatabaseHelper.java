/*
 * Creates "nq_public_blackwhite.db" at schema version 1 with one table, public_black_white: an
 * autoincrement _id, an integer type, a text name and a text address that must not be null. An
 * upgrade replaces the table with an empty one.
 */
package com.nq.sdk.antispam.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PublicBlackWhiteDatabaseHelper extends SQLiteOpenHelper {
    public static String databasesPath = "/data/data/{0}/databases";
    /**
     * The built statement reads "create table if not exists  public_black_white(_id integer
     * primary key autoincrement ,type integer ,name text ,address text not null );".
     */
    private static final String createTableSql = new StringBuffer(
            "create table if not exists  ").append("public_black_white")
            .append("(").append("_id").append(" integer primary key autoincrement ")
            .append(",").append("type").append(" integer ").append(",")
            .append("name").append(" text ").append(",").append("address")
            .append(" text not null ").append(");").toString();

    public PublicBlackWhiteDatabaseHelper(Context ctx) {
        super(ctx, "nq_public_blackwhite.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (db != null)
            db.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs only when the version rises; the drop deletes all stored rows before onCreate
        // rebuilds the table empty.
        if (db != null && newVersion > oldVersion) {
            db.execSQL("drop table if exists public_black_white;");
            onCreate(db);
        }
    }
}
