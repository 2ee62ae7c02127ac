/*
 * Registers one receiver for WAP push broadcasts of SI and SL content types at the highest
 * priority, and routes each push through an optional SMS filter callback. The receiver parses the
 * raw push bytes and joins the link and content into one text. It then aborts the broadcast when
 * the filter blocks that text under the sender name "WAPPUSH". When no filter is set, pushes pass
 * through untouched.
 */
package com.nq.sdk.antispam.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jallaren.system.sms.SmsFilterCallback;
import com.nq.sdk.antispam.util.WapPushParser;

public class WapPushManager {
	
	private Context context;
	
	private WapPushReceiver receiver;
	
	byte[] pushData;
	
	SmsFilterCallback filter;
	
	private static WapPushManager instance;
	
	private WapPushManager(Context context) {
		// Keeps the application context, since the singleton and its registered receiver outlive
		// the caller.
		this.context = context.getApplicationContext();
		receiver = new WapPushReceiver(this);
		final IntentFilter intent = new IntentFilter("android.provider.Telephony.WAP_PUSH_RECEIVED");
		try {
			intent.addDataType("application/vnd.wap.sic");
			intent.addDataType("application/vnd.wap.slc");
			// Maximum priority puts this receiver first for the ordered broadcast, so
			// abortBroadcast can stop it reaching others.
			intent.setPriority(Integer.MAX_VALUE);
			this.context.registerReceiver(receiver, intent);
		} catch (IntentFilter.MalformedMimeTypeException e) {
			// On a bad MIME type the receiver is not registered, but the instance is still
			// created.
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the first caller's context is used; later contexts are ignored.
	 */
	public static synchronized WapPushManager getInstance(Context context) {
		if (instance == null) {
			instance = new WapPushManager(context);
		}
		return instance;
	}
	
	public void clearFilter() {
		this.filter = null;
	}
	
	public void setFilter(SmsFilterCallback filter) {
		this.filter = filter;
	}

	public static class WapPushReceiver extends BroadcastReceiver {
		final WapPushManager manager;

		public WapPushReceiver(WapPushManager manager) {
			this.manager = manager;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			manager.pushData = intent.getByteArrayExtra("data");
			try {
				if (manager.filter != null) {
					WapPushParser msg = new WapPushParser(manager.pushData);
					// String.valueOf turns a null href into the text "null"; the content is
					// appended as is.
					final String body = new StringBuilder(String.valueOf(msg.getHref()))
							.append(msg.getContent()).toString();
					if (manager.filter.shouldBlockMessage("WAPPUSH", body)) {
						abortBroadcast();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
