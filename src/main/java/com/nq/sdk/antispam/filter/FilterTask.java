/*
 * Runs one spam check for an incoming SMS on a worker thread and hands the verdict back through a
 * shared result holder. When the message is blocked, it builds a SpamSms record from the owning
 * filter's state and stores it. It then refreshes the unread notification and broadcasts a
 * refresh. The owner is the SpamSmsFilter singleton, and this task reads and writes its spamSms,
 * readState and smsType fields.
 */
package com.nq.sdk.antispam.filter;

import android.text.TextUtils;

import com.jallaren.system.phone.SystemContactsDb;
import com.nq.sdk.ScanLog;
import com.nq.sdk.antispam.bean.SpamSms;
import com.nq.sdk.antispam.receiver.SmsFilter.SmsResultHolder;
import com.nq.sdk.broadcast.NotificationHelper;

public class FilterTask implements Runnable {

	final SpamSmsFilter owner;
	private String address;
	private String body;
	private boolean blocked;
	private SmsResultHolder holder;

	public FilterTask(SpamSmsFilter filter, String phone, String body, SmsResultHolder holder) {
		this.owner = filter;
		this.blocked = false;
		this.address = phone;
		this.body = body;
		this.holder = holder;
	}

	/**
	 * The stored name ends up as the store's name for the address when it has one, otherwise the
	 * name passed in. An address with no existing thread gets the next free thread id.
	 */
	private SpamSms buildSpamSms(String name, String address, String readableDetail, int state, int type) {
		owner.spamSms = new SpamSms();
		long threadId = owner.blackWhiteStore.getSmsThreadId(address);
		if (threadId < 0) {
			threadId = owner.blackWhiteStore.getNextSmsThreadId();
		}
		String sysName = new SystemContactsDb(owner.context).getContactName(address);
		long now = System.currentTimeMillis();
		if (!TextUtils.isEmpty(sysName)) {
			owner.spamSms.setName(sysName);
		} else {
			owner.spamSms.setName(name);
		}
		ScanLog.logDebug(null, "name:" + name + ",address:" + address + ",type:" + type);

		String addressName = owner.blackWhiteStore.getAddressName(address);
		if (!TextUtils.isEmpty(addressName)) {
			owner.spamSms.setName(addressName);
		} else {
			owner.spamSms.setName(name);
		}
		owner.spamSms.setAddress(address);
		owner.spamSms.setBody(readableDetail);
		owner.spamSms.setDate(now);
		owner.spamSms.setType(type);
		owner.spamSms.setRead(state);
		owner.spamSms.setThreadId(threadId);
		return owner.spamSms;
	}

	@Override
	public void run() {
		// Holding the holder's monitor is required for notify. The waiting thread resumes only
		// after this whole block, including the storage and notification work, has finished.
		synchronized (holder) {
			try {
				if (address.equals("WAPPUSH")) {
					blocked = owner.isSpam("WAPPUSH", body);
				} else {
					blocked = owner.isSpam(address, body);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			holder.setResult(blocked);
			holder.notify();

			if (blocked) {
				try {
					owner.readState = 0;
					String name = owner.blackWhiteStore.getContactName(address);

					owner.spamSms = buildSpamSms(name, address, body, owner.readState, owner.smsType);
					owner.blackWhiteStore.addSpamSms(owner.spamSms);

					// Counts of the unread blocked SMS and calls feed the unread notification.
					int smsCount = owner.blackWhiteStore.countSmsByRead(0);
					int callCount = owner.blackWhiteStore.countBlockedCalls();
					NotificationHelper.notifyUnread(owner.context, smsCount, callCount);
					owner.sendRefreshBroadcast(owner.context);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}
}
