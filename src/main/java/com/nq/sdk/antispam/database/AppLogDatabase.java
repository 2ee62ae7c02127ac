/*
 * Records per-package use times in the "nq_applog" table through a DatabaseTable built on
 * AppLogOpenHelper. insertLog adds a row, hasLog tests whether any row has a package name, and
 * updateLog rewrites the use time of every row with that name. insertLog does no duplicate check,
 * so a caller can test hasLog first to choose between an update and an insert.
 */
package com.nq.sdk.antispam.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.nq.sdk.ScanLog;
import com.nq.sdk.antispam.bean.AppLog;
import com.nq.sdk.database.DatabaseHolder;
import com.nq.sdk.database.DatabaseTable;

public class AppLogDatabase extends DatabaseHolder{
	
	private final String tag = "AppLogDB";

	public AppLogDatabase(Context ctx) {
		super();
		AppLogOpenHelper appLog = new AppLogOpenHelper(ctx);
		// Building the DatabaseTable opens the writable database at once, so construction does
		// disk work.
		super.database = new DatabaseTable(ctx,appLog,"nq_applog");
	}

	/**
	 * A null log or an empty package name throws NullPointerException before anything is written.
	 */
	public long insertLog(AppLog applogParam) {
		if (applogParam == null)
			throw new NullPointerException(" applogParam Parameter is null");

		String app_name = applogParam.getPackge_name();
		if (TextUtils.isEmpty(app_name))
			throw new NullPointerException(" appName Parameter is null");
		ContentValues values = new ContentValues();
		values.put("package_name", app_name);
		values.put("use_time", applogParam.getUse_time());
		// Returns the new row id from the insert helper, or -1 when the insert fails.
		return super.database.insertRow(null, values);
	}

	/**
	 * Any query error is logged and the method returns false, so a failure looks like "no log";
	 * the cursor is closed in every case.
	 */
	public boolean hasLog(String app_name) {
		Cursor cu = null;
		try {
			String[] selectionArgs = { app_name };
			cu = database.queryRows(null,"package_name= ?", selectionArgs, null,null,null);
			if (cu != null) {
				int count = cu.getCount();
				if (count > 0) {
					return true;
				}
			}
		} catch (Exception e) {
			ScanLog.logError(tag, e.getMessage());
		} finally {
			if (cu != null) {
				cu.close();
				cu = null;
			}
		}
		return false;
	}

	/**
	 * Returns the number of rows changed, 0 when no row has this package name; a null log throws.
	 */
	public int updateLog(AppLog applogParam) {
		ContentValues values = new ContentValues();
		values.put("use_time", applogParam.getUse_time());
		values.put("package_name", applogParam.getPackge_name());
		String[] whereArgs = { applogParam.getPackge_name() };
		return database.updateRows(values, "package_name= ?",whereArgs);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		database = null;
	}
}
