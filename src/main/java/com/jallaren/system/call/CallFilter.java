package com.jallaren.system.call;

/**
 * A filter of calls; PhoneStateManager asks the filters, highest priority first.
 */
public interface CallFilter {
	boolean shouldBlockNumber(String number);

	/**
	 * @param callLogType the call-log type of a call that just ended: 1 incoming, 2 outgoing, 3
	 *            missed
	 * @return true to remove the call from the phone's call log
	 */
	boolean shouldBlockCall(String number, int callLogType);

	/**
	 * Larger values are asked first.
	 */
	int getPriority();

	boolean shouldBlockByState(int state, String number);
}
