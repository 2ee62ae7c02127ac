/*
 * Creates the version-1 database nq_applog.db with one table, nq_applog, of package names and use
 * times.
 */
package com.nq.sdk.antispam.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app-usage log: when each package was last used.
 */
public class AppLogOpenHelper extends SQLiteOpenHelper {

	public AppLogOpenHelper(Context context) {
		super(context, "nq_applog.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE nq_applog (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, use_time INTEGER)");
	}

	/**
	 * Nothing changes between versions; with the version fixed at 1 this is not reached.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
