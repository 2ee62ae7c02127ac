/*
 * Handles incoming calls for the anti-spam filter as a process-wide singleton bound to the
 * application context. shouldHangUp asks SpamSmsFilter whether the number is spam, with no message
 * body, and ends the call through TelecomManager; the record methods store a Calllog through
 * AntiHarassHandler, refresh the unread notification and broadcast a refresh to the screens.
 */
package com.nq.sdk.antispam.filter;

import android.content.Context;
import android.telecom.TelecomManager;

import com.nq.sdk.ScanLog;
import com.nq.sdk.antispam.bean.Calllog;
import com.nq.sdk.antispam.util.AntiHarassConstants;
import com.nq.sdk.antispam.util.IntentBroadcaster;
import com.nq.sdk.broadcast.NotificationHelper;

/**
 * The call side of the filter: decides on a ringing call by the same rules as SMS, hangs up the
 * calls to block, and records blocked and ring-once calls.
 */
public class AntiHarassManager {
	private static AntiHarassManager instance;

	private final Context context;
	private final AntiHarassHandler store;

	private AntiHarassManager(Context context) {
		this.context = context.getApplicationContext();
		this.store = AntiHarassHandler.getInstance(this.context);
	}

	public static synchronized AntiHarassManager getInstance(Context context) {
		if (instance == null) {
			instance = new AntiHarassManager(context);
		}
		return instance;
	}

	/** Hangs up a call the filter blocks; true when it did. */
	public boolean shouldHangUp(String number) {
		if (!SpamSmsFilter.getInstance(context).isSpam(number, null)) {
			return false;
		}
		try {
			return ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
		} catch (SecurityException e) {
			ScanLog.logError("AntiHarassManager", e.toString());
			return false;
		}
	}

	public boolean recordBlockedCall(String number) {
		return record(number, AntiHarassConstants.TYPE_INCOMING_CALL);
	}

	public boolean recordPrankCall(String number) {
		return record(number, AntiHarassConstants.TYPE_PRANK_CALL);
	}

	private boolean record(String number, int type) {
		Calllog call = new Calllog();
		call.setAddress(number);
		String name = store.getAddressName(number);
		// Takes the name from getAddressName first, falling back to getContactName when that
		// returns null.
		call.setName(name != null ? name : store.getContactName(number));
		call.setType(type);
		call.setRead(AntiHarassConstants.TYPE_UNREAD);
		call.setDate(System.currentTimeMillis());
		// True only when the insert returned a row id above 0; the notification and broadcast
		// still run when it fails.
		boolean stored = store.addCallLog(call) > 0;
		NotificationHelper.notifyUnread(context, store.countSmsByRead(AntiHarassConstants.TYPE_UNREAD), store.countBlockedCalls());
		IntentBroadcaster.broadcast(context, AntiHarassConstants.ACTION_REFRESH_DATA);
		return stored;
	}
}
