package com.nq.sdk.antispam.bean;

/**
 * A call of the phone's call log, offered for adding to a list.
 */
public class SystemCallLog extends BaseModel {
	private static final long serialVersionUID = 1L;

	/**
	 * The time of the call, as a long.
	 */
	private long date;

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}
}
