package com.nq.sdk.antispam.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The anti-spam database: blocked SMS (nq_sms), the black and white list (nq_blackwhite) and the
 * blocked calls (nq_calllog). "reverse" holds the reversed last digits of a number, which is what
 * lookups by number match.
 */
public class AntiSpamDatabaseHelper extends SQLiteOpenHelper {

	public AntiSpamDatabaseHelper(Context context) {
		// Schema version 1. onUpgrade does nothing, so raising the version leaves the existing
		// tables as they are.
		super(context, "nq_antispam.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// address is NOT NULL in all three tables, so a record without a number cannot be
		// inserted.
		db.execSQL("CREATE TABLE nq_sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT NOT NULL, name TEXT,"
				+ " type INTEGER, read INTEGER, date INTEGER, body TEXT, threadId INTEGER, reverse TEXT)");
		db.execSQL("CREATE TABLE nq_blackwhite (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, name TEXT,"
				+ " address TEXT NOT NULL, reverse TEXT)");
		db.execSQL("CREATE TABLE nq_calllog (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT NOT NULL, name TEXT,"
				+ " type INTEGER, read INTEGER, date INTEGER, reverse TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
