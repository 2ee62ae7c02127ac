/*
 * Reads and writes the black and white list in the nq_blackwhite table of the anti-spam database
 * through DatabaseTable. Each row also stores the reversed form of its number in reverse, and
 * every lookup and delete by number matches that column, so callers pass numbers as they come and
 * the same conversion happens on both sides. Lookups by number take the newest row first.
 */
package com.nq.sdk.antispam.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jallaren.string.NqString;
import com.nq.sdk.antispam.bean.BlackWhiteItem;
import com.nq.sdk.database.DatabaseHolder;
import com.nq.sdk.database.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's black (type 1) and white (type 0) list of numbers.
 */
public class BlackWhiteDb extends DatabaseHolder {

	public BlackWhiteDb(Context context) {
		database = new DatabaseTable(context, new AntiSpamDatabaseHelper(context), "nq_blackwhite");
	}

	/** 1 when the number is on the black list, 0 on the white list, -1 on neither. */
	public int getAddressType(String address) {
		// Sorted by _id descending so that when a number is listed more than once, the latest
		// entry decides; for example a number added black then white reads 0.
		Cursor cursor = database.queryRows(new String[] { "type" }, "reverse= ?",
				new String[] { NqString.getReverseAddress(address) }, null, null, "_id DESC");
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : -1;
		} finally {
			cursor.close();
		}
	}

	/** The row id, -1 when it could not be stored. */
	public long insertItem(String name, String address, int type) {
		// Nothing checks for an existing entry, so adding a number twice leaves two rows, both
		// removed by deleteByAddress.
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("address", address);
		values.put("type", type);
		values.put("reverse", NqString.getReverseAddress(address));
		return database.insertRow(null, values);
	}

	/** The name stored with the number, null when it is not listed. */
	public String getName(String address) {
		Cursor cursor = database.queryRows(new String[] { "name" }, "reverse= ?",
				new String[] { NqString.getReverseAddress(address) }, null, null, "_id DESC");
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	public int deleteItemById(long id) {
		return database.deleteRows("_id= ?", new String[] { String.valueOf(id) });
	}

	public int deleteByType(int type) {
		return database.deleteRows("type= ?", new String[] { String.valueOf(type) });
	}

	public int deleteByAddress(String address) {
		return database.deleteRows("reverse= ?", new String[] { NqString.getReverseAddress(address) });
	}

	public List getListByType(int type) {
		List<BlackWhiteItem> items = new ArrayList<BlackWhiteItem>();
		// Newest first, by _id; an empty list when no row has the type.
		Cursor cursor = database.queryRows(null, "type= ?", new String[] { String.valueOf(type) }, null, null, "_id DESC");
		try {
			while (cursor.moveToNext()) {
				BlackWhiteItem item = new BlackWhiteItem();
				item.setId(cursor.getLong(cursor.getColumnIndex("_id")));
				item.setType(cursor.getInt(cursor.getColumnIndex("type")));
				item.setName(cursor.getString(cursor.getColumnIndex("name")));
				item.setAddress(cursor.getString(cursor.getColumnIndex("address")));
				items.add(item);
			}
		} finally {
			cursor.close();
		}
		return items;
	}
}
