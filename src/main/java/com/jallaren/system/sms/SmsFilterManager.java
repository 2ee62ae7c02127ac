/*
 * Registers itself at runtime for the SMS-received broadcast and passes each message through a
 * priority-sorted list of filters. Nothing is received until init is called; filters can be added
 * before or after. Each message is joined from its parts, and the first filter that blocks it ends
 * the check and aborts the broadcast when it is ordered.
 */
package com.jallaren.system.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The app's receiver of incoming SMS: each message is shown to the filters, and one that a filter
 * blocks goes no further.
 */
public class SmsFilterManager extends BroadcastReceiver {
	private static SmsFilterManager instance;

	private final Context context;
	private final List<SmsFilterCallback> filters = new ArrayList<SmsFilterCallback>();
	/**
	 * Lets init register the receiver only once.
	 */
	private boolean registered;

	private SmsFilterManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized SmsFilterManager getInstance(Context context) {
		if (instance == null) {
			instance = new SmsFilterManager(context);
		}
		return instance;
	}

	/** Starts receiving SMS; later calls do nothing. */
	public synchronized void init() {
		if (!registered) {
			IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
			// One below SYSTEM_HIGH_PRIORITY, so in an ordered broadcast this receiver runs before
			// receivers with lower priorities.
			filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
			context.registerReceiver(this, filter);
			registered = true;
		}
	}

	public synchronized void addFilter(SmsFilterCallback filter) {
		if (!filters.contains(filter)) {
			filters.add(filter);
			Collections.sort(filters, new Comparator<SmsFilterCallback>() {
				@Override
				public int compare(SmsFilterCallback a, SmsFilterCallback b) {
					return b.getPriority() - a.getPriority();
				}
			});
		}
	}

	public synchronized void removeFilter(SmsFilterCallback filter) {
		filters.remove(filter);
	}

	/** A filter may wait up to 2 s for its verdict, well within a receiver's time. */
	@Override
	public void onReceive(Context receiverContext, Intent intent) {
		SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		if (parts == null || parts.length == 0) {
			return;
		}
		StringBuilder body = new StringBuilder();
		// A long SMS arrives in several parts whose bodies are joined in order; parts "Hel" and
		// "lo" give "Hello".
		for (SmsMessage part : parts) {
			body.append(part.getMessageBody());
		}
		// The sender, and below the timestamp, come from the first part.
		String sender = parts[0].getOriginatingAddress();
		List<SmsFilterCallback> current;
		synchronized (this) {
			// A copy is taken under the lock, so filters can change while this loop calls them.
			current = new ArrayList<SmsFilterCallback>(filters);
		}
		for (SmsFilterCallback filter : current) {
			// shouldBlockMessageAt is asked first; shouldBlockMessage is asked only if it returns
			// false.
			if (filter.shouldBlockMessageAt(parts[0].getTimestampMillis(), sender, body.toString())
					|| filter.shouldBlockMessage(sender, body.toString())) {
				// Only an ordered broadcast can be aborted; otherwise the verdict just ends this
				// loop.
				if (isOrderedBroadcast()) {
					abortBroadcast();
				}
				return;
			}
		}
	}
}
