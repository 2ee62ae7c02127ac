package com.jallaren.system.sms;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * The phone's SMS store.
 */
public class SystemSmsDb {
	private static final Uri SMS = Uri.parse("content://sms");

	private final Context context;

	public SystemSmsDb(Context context) {
		this.context = context;
	}

	/** Puts a message into the store (type 1 inbox, read 1 read); the new row, or null. */
	public Uri insertSms(String address, String body, int type, int read, long date) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", body);
		values.put("type", type);
		values.put("read", read);
		// The date is in milliseconds since the epoch, the column querySms sorts by.
		values.put("date", date);
		return context.getContentResolver().insert(SMS, values);
	}

	public int countSms() {
		Cursor cursor = querySms();
		if (cursor == null) {
			return 0;
		}
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	/** Address, body, date and type of every message, newest first; null without a store. */
	public Cursor querySms() {
		// Returns null without an SMS store; the caller closes the cursor.
		return context.getContentResolver().query(SMS, new String[] { "address", "body", "date", "type" }, null, null,
				"date DESC");
	}
}
