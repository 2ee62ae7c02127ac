package com.jallaren.system.sms;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads the SIM's SMS center number from the newest received SMS.
 */
public class SmsCenterReader {

	/** The number, or "" when no received SMS names one. */
	public static String readCenterCode(Context context) {
		Cursor cursor = null;
		try {
			// Newest first, so the center of the most recently received SMS that names one is
			// used.
			cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"),
					new String[] { "service_center" }, "service_center IS NOT NULL", null, "date DESC");
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			// No SMS provider or no permission: the center is unknown.
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Also returned when the query throws.
		return "";
	}
}
