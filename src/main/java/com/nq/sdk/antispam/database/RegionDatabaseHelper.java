/*
 * Defines the schema of "regions.db" at version 5. A cities table holds province, district, alpha
 * and a citycode that defaults to 0. Four section tables, sections13, sections14, sections15 and
 * sections18, each hold an _id and a cityindex that defaults to 0. An upgrade from any lower
 * version drops all five tables and creates them empty again.
 */
package com.nq.sdk.antispam.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class RegionDatabaseHelper extends SQLiteOpenHelper {

	/** 创建城市表格 */
	public static String createCitiesSql = "CREATE TABLE cities"
			+ "(_id INTEGER PRIMARY KEY," + "province TEXT,"
			+ "district TEXT," + "alpha TEXT,"
			+ "citycode INTEGER NOT NULL DEFAULT 0" + ");";

	/** 创建号码段13 */
	private String createSections13Sql = "CREATE TABLE sections13"
			+ "(_id INTEGER PRIMARY KEY,"
			+ "cityindex INTEGER NOT NULL DEFAULT 0"
			+ ");";
	/** 创建号码段14 */
	private String createSections14Sql = "CREATE TABLE sections14"
			+ "(_id INTEGER PRIMARY KEY,"
			+ "cityindex INTEGER NOT NULL DEFAULT 0"
			+ ");";
	/** 创建号码段15 */
	private String createSections15Sql = "CREATE TABLE sections15"
			+ "(_id INTEGER PRIMARY KEY,"
			+ "cityindex INTEGER NOT NULL DEFAULT 0"
			+ ");";
	/** 创建号码段18 */
	private String createSections18Sql = "CREATE TABLE sections18"
			+ "(_id INTEGER PRIMARY KEY,"
			+ "cityindex INTEGER NOT NULL DEFAULT 0"
			+ ");";

	private static String databaseName = "regions.db";

	public RegionDatabaseHelper(Context ctx) {
		// Raising this version number makes SQLiteOpenHelper call onUpgrade on databases made with
		// a lower one.
		super(ctx, databaseName, null, 5);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The create statements lack "IF NOT EXISTS", so they fail if a table already exists;
		// onUpgrade drops all five first for that reason.
		db.execSQL(createCitiesSql);
		db.execSQL(createSections13Sql);
		db.execSQL(createSections14Sql);
		db.execSQL(createSections15Sql);
		db.execSQL(createSections18Sql);
	}

	/**
	 * Drops the region tables and creates them again.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// oldVersion is not read, so moving from any lower version to 5 gives the same result: all
		// five tables empty.
		for (String table : new String[] { "cities", "sections13", "sections14", "sections15", "sections18" }) {
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		onCreate(db);
	}
}
