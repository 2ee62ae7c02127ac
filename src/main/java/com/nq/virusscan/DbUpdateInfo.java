package com.nq.virusscan;

import java.text.DateFormat;
import java.util.Date;

/**
 * What the virus-database row shows after an update: when it was updated.
 */
class DbUpdateInfo {
	/**
	 * Formats the moment of the call in the default locale.
	 */
	static String getStatus() {
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date());
	}
}
