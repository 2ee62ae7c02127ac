package com.jallaren.system.sms;

/**
 * A filter of incoming SMS; SmsFilterManager asks the filters, highest priority first.
 */
public interface SmsFilterCallback {
	boolean shouldBlockMessageAt(long timestamp, String sender, String body);

	boolean shouldBlockMessage(String sender, String body);

	/**
	 * Larger values are asked first.
	 */
	int getPriority();
}
