/*
 * Keeps one process-wide call-log observer serving a priority-ordered list of filters. Observing
 * starts with the first filter and stops when the last is removed. Each change notification reads
 * rows with an id above the last one seen, so each new call reaches the filters once. lastCallId
 * is set to the newest id at registration, so calls already in the log are not filtered.
 */
package com.jallaren.system.phone;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;

import com.jallaren.system.call.CallFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Watches the phone's call log: each call added to it is shown to the call filters, highest
 * priority first, and a call a filter blocks is taken out of the log again.
 */
public class PhoneStateManager extends ContentObserver {
	private static PhoneStateManager instance;

	private final Context context;
	private final List<CallFilter> filters = new ArrayList<CallFilter>();
	/**
	 * -1 means no call seen yet; every row id passes the > test against it.
	 */
	private long lastCallId = -1;

	private PhoneStateManager(Context context) {
		// The main-looper handler makes onChange run on the main thread.
		super(new Handler(Looper.getMainLooper()));
		this.context = context.getApplicationContext();
	}

	public static synchronized PhoneStateManager getInstance(Context context) {
		if (instance == null) {
			instance = new PhoneStateManager(context);
		}
		return instance;
	}

	public synchronized void addObserver(CallFilter filter) {
		if (filters.contains(filter)) {
			return;
		}
		filters.add(filter);
		// Re-sorted on each add, highest getPriority first.
		Collections.sort(filters, new Comparator<CallFilter>() {
			@Override
			public int compare(CallFilter a, CallFilter b) {
				return b.getPriority() - a.getPriority();
			}
		});
		// Only the first filter registers the observer; later adds share it.
		if (filters.size() == 1) {
			lastCallId = newestCallId();
			context.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, this);
		}
	}

	public synchronized void removeObserver(CallFilter filter) {
		// Unregisters only when a filter that was present is removed and none remain; the next
		// first add resets lastCallId.
		if (filters.remove(filter) && filters.isEmpty()) {
			context.getContentResolver().unregisterContentObserver(this);
		}
	}

	@Override
	public void onChange(boolean selfChange) {
		Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
				new String[] { CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.TYPE }, CallLog.Calls._ID + " > ?",
				new String[] { String.valueOf(lastCallId) }, CallLog.Calls._ID);
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				// Rows arrive in ascending id order, so after the loop lastCallId holds the newest
				// id that was handled.
				lastCallId = cursor.getLong(0);
				filterCall(cursor.getLong(0), cursor.getString(1), cursor.getInt(2));
			}
		} finally {
			cursor.close();
		}
	}

	private void filterCall(long id, String number, int type) {
		List<CallFilter> current;
		synchronized (this) {
			// A copy is taken under the lock, so filters can be added or removed while the loop
			// calls them.
			current = new ArrayList<CallFilter>(filters);
		}
		for (CallFilter filter : current) {
			if (filter.shouldBlockCall(number, type)) {
				context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + " = ?",
						new String[] { String.valueOf(id) });
				// The first filter that blocks wins; lower-priority filters are not asked about
				// this call.
				return;
			}
		}
	}

	private long newestCallId() {
		Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls._ID },
				null, null, CallLog.Calls._ID + " DESC");
		if (cursor == null) {
			return -1;
		}
		try {
			// -1 for an empty log, so every later row counts as new.
			return cursor.moveToFirst() ? cursor.getLong(0) : -1;
		} finally {
			cursor.close();
		}
	}
}
