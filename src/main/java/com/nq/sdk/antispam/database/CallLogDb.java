/*
 * Stores and reads the filter's recorded calls in the nq_calllog table. Inserts copy a Calllog
 * into a row with the reversed number added; reads turn rows back into Calllog objects through
 * read, which closes the cursor.
 */
package com.nq.sdk.antispam.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jallaren.string.NqString;
import com.nq.sdk.antispam.bean.Calllog;
import com.nq.sdk.database.DatabaseHolder;
import com.nq.sdk.database.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The calls the filter recorded: blocked incoming calls (type 1) and ring-once calls (type 0).
 */
public class CallLogDb extends DatabaseHolder {

	public CallLogDb(Context context) {
		database = new DatabaseTable(context, new AntiSpamDatabaseHelper(context), "nq_calllog");
	}

	public int countCallLogs() {
		return count(null, null);
	}

	/** The blocked calls not read yet. */
	public int countBlockedCalls() {
		// Matches type 1 and read 0, the blocked calls not yet marked read; ring-once calls are
		// left out.
		return count("type= ? AND read= ?", new String[] { "1", "0" });
	}

	public int setTypeById(int type, long id) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		return database.updateRows(values, "_id= ?", new String[] { String.valueOf(id) });
	}

	public int deleteCallLogById(long id) {
		return database.deleteRows("_id= ?", new String[] { String.valueOf(id) });
	}

	public long insertCallLog(Calllog call) {
		ContentValues values = new ContentValues();
		values.put("address", call.getAddress());
		values.put("name", call.getName());
		values.put("type", call.getType());
		values.put("read", call.getRead());
		values.put("date", call.getDate());
		// The reversed number is stored too, as in the other anti-spam tables; date and read are
		// copied as set on the Calllog.
		values.put("reverse", NqString.getReverseAddress(call.getAddress()));
		return database.insertRow(null, values);
	}

	/** The calls of a type, newest first. */
	public List getCallLogs(int type) {
		// Sorted by date, not _id, so a call inserted later with an earlier time still sorts by
		// when it happened.
		return read(database.queryRows(null, "type= ?", new String[] { String.valueOf(type) }, null, null, "date DESC"));
	}

	public List getAllCallLogs() {
		return read(database.queryRows(null, null, null, null, null, "date DESC"));
	}

	public int deleteCallLogsByType(int type) {
		return database.deleteRows("type= ?", new String[] { String.valueOf(type) });
	}

	public int deleteAllCallLogs() {
		return database.deleteRows(null, null);
	}

	/**
	 * A null selection and args count every row; the count(1) query returns a single row, read as
	 * an int.
	 */
	private int count(String selection, String[] args) {
		Cursor cursor = database.queryRows(new String[] { "count(1)" }, selection, args, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Looks each column up by name, so the query must include all six; closes the cursor itself,
	 * so callers must not use it afterwards.
	 */
	private static List read(Cursor cursor) {
		List<Calllog> calls = new ArrayList<Calllog>();
		try {
			while (cursor.moveToNext()) {
				Calllog call = new Calllog();
				call.setId(cursor.getLong(cursor.getColumnIndex("_id")));
				call.setAddress(cursor.getString(cursor.getColumnIndex("address")));
				call.setName(cursor.getString(cursor.getColumnIndex("name")));
				call.setType(cursor.getInt(cursor.getColumnIndex("type")));
				call.setRead(cursor.getInt(cursor.getColumnIndex("read")));
				call.setDate(cursor.getLong(cursor.getColumnIndex("date")));
				calls.add(call);
			}
		} finally {
			cursor.close();
		}
		return calls;
	}
}
