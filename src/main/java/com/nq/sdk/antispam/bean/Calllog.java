package com.nq.sdk.antispam.bean;

/**
 * A call the filter recorded: type 1 a blocked incoming call, 0 a ring-once call.
 */
public class Calllog extends BaseModel {
	private static final long serialVersionUID = 1L;

	/**
	 * Milliseconds since the epoch, as AntiHarassManager sets it from System.currentTimeMillis().
	 */
	private long date;
	/** 1 read, 0 unread. */
	private int read;

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}
}
