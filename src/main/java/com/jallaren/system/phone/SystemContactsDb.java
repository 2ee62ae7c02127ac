package com.jallaren.system.phone;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

/**
 * The phone's contacts.
 */
public class SystemContactsDb {
	private final Context context;

	public SystemContactsDb(Context context) {
		this.context = context;
	}

	/** The name of the contact with the number, null when there is none. */
	public String getContactName(String number) {
		// A null or empty number skips the lookup.
		if (TextUtils.isEmpty(number)) {
			return null;
		}
		Cursor cursor = context.getContentResolver().query(
				Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
				new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// When several contacts match, the first row's name is used.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	public boolean isContact(String number) {
		return getContactName(number) != null;
	}

	/** Number (data1), name, sort key and id of every phone number of the contacts. */
	public Cursor queryContacts() {
		// Rows are sorted by sort_key, and the caller closes the cursor.
		return context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { "data1", "display_name", "sort_key", "_id" }, null, null, "sort_key");
	}
}
