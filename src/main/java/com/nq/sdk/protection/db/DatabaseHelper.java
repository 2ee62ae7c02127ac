/*
 * Creates and versions the SQLite file that holds one table of package records, each tagged with a
 * category code, a type, an installed flag and a report flag. The column-name constants are public
 * so ProtectionDataManager builds its queries from the same names the create statement uses.
 * onCreate runs that statement for a new file, and onUpgrade replaces the table when the version
 * rises.
 */
package com.nq.sdk.protection.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Raising this number makes onUpgrade run on existing installs, which drops the table and
	 * every stored row.
	 */
	private static final int		DB_VERSION		= 1;
	private static final String	DATABASE_NAME		= "nq_protect.db";
	public static final String	TABLE_NAME			= "packages";
	public static final String	ID					= "_id";
	public static final String	CATEGORY			= "category";
	public static final String	TYPE				= "type";
	public static final String	INSTALLED			= "installed";
	public static final String	NEED_REPORT		= "needReport";
	public static final String	PACKAGE_NAME		= "package_name";
	/**
	 * The assembled SQL reads "create table if not exists  packages(_id integer primary key
	 * autoincrement ,category integer ,type integer ,installed integer default 0,needReport
	 * integer default 0,package_name text ,unique (package_name,category));". The unique pair
	 * allows one row per package per category, so a package can sit under several categories at
	 * once.
	 */
	private static final String	createSql			= new StringBuffer(
	                                                                      "create table if not exists ").append(" ")
	                                                               .append(TABLE_NAME).append("(")
	                                                               .append(ID)
	                                                               .append(" integer primary key autoincrement ")
	                                                               .append(",").append(CATEGORY)
	                                                               .append(" integer ").append(",")
	                                                               .append(TYPE)
	                                                               .append(" integer ")
	                                                               .append(",")
	                                                               .append(INSTALLED)
	                                                               .append(" integer default 0")
	                                                               .append(",")
	                                                               .append(NEED_REPORT)
	                                                               .append(" integer default 0")
	                                                               .append(",")
	                                                               .append(PACKAGE_NAME)
	                                                               .append(" text ")
	                                                               .append(",")
	                                                               .append("unique").append(" (")
	                                                               .append(PACKAGE_NAME).append(",")
	                                                               .append(CATEGORY).append(")")
	                                                               .append(");").toString();

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (db != null) {
			db.execSQL(createSql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only a strictly higher version rebuilds the table. It is dropped rather than migrated,
		// then recreated empty through onCreate.
		if (db != null && newVersion > oldVersion) {
			db.execSQL("drop table if exists " + TABLE_NAME + ";");
			onCreate(db);

		}
	}

}
