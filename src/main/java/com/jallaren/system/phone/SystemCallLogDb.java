package com.jallaren.system.phone;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

/**
 * The phone's call log.
 */
public class SystemCallLogDb {
	private final Context context;

	public SystemCallLogDb(Context context) {
		this.context = context;
	}

	public int countCallLogs() {
		Cursor cursor = queryCallLogs();
		if (cursor == null) {
			return 0;
		}
		try {
			// Counts every row that queryCallLogs returns.
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	/** Number, type and date of every call, newest first; null without a call log. */
	public Cursor queryCallLogs() {
		// The caller closes the cursor.
		return context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
				new String[] { CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE }, null, null,
				CallLog.Calls.DATE + " DESC");
	}
}
