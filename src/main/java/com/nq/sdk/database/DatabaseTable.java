/*
 * Gives access to one named table of a SQLiteOpenHelper database. Each update, delete, insert or
 * query first reopens the writable database if it is closed, then works on the fixed table name.
 * Update, delete and insert run inside one lock shared by every instance, whatever its table,
 * while queries take no lock. queryRows returns an open Cursor that the caller must close.
 */
package com.nq.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseTable {
	private SQLiteOpenHelper openHelper;
	private SQLiteDatabase database;
	private String tableName;

	/**
	 * Static, so writes from all tables and all instances are serialized against each other.
	 */
	private static Object lock = new Object();

	public DatabaseTable(Context ctx, SQLiteOpenHelper helper, String table) {
		openHelper = helper;
		tableName = table;
		if (openHelper != null) {
			openDatabase();
		}
	}

	private void openDatabase() {
		// Opens only when nothing has been opened yet or the last handle was closed, so a closed
		// database is reopened on the next call.
		if (database == null || !database.isOpen()) {
			database = openHelper.getWritableDatabase();
			// Turns on SQLiteDatabase's own internal locking in addition to the class lock.
			database.setLockingEnabled(true);
		}
	}

	public int updateRows(ContentValues values, String whereClause, String[] selectionArgs) {
		openDatabase();
		synchronized (lock) {
			return database
					.update(tableName, values, whereClause, selectionArgs);
		}

	}

	public int deleteRows(String whereClause, String[] selectionArgs) {
		openDatabase();
		synchronized (lock) {
			return database.delete(tableName, whereClause, selectionArgs);
		}
	}

	public long insertRow(String nullColumnHack, ContentValues values) {
		openDatabase();
		synchronized (lock) {
			// A new InsertHelper is built for each call and closed in the finally block, so no
			// compiled statement outlives the call.
			DatabaseUtils.InsertHelper insertHelper = new DatabaseUtils.InsertHelper(
					database, tableName);
			insertHelper.prepareForInsert();

			try {
				// Returns the row id of the new row, or -1 when the insert fails.
				return insertHelper.insert(values);
			} finally {
				// Releases the helper's compiled statements.
				insertHelper.close();
			}
		}
	}

	public Cursor queryRows(String[] columns, String selection,
                            String[] selectionArgs, String groupBy, String having, String sortOrder) {
		openDatabase();
		return database.query(tableName, columns, selection, selectionArgs,
				groupBy, having, sortOrder);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Closes the database when the object is collected; queries run after the close would
		// reopen it only through a new instance.
		database.close();
		this.database = null;
		this.openHelper = null;
	}
}
