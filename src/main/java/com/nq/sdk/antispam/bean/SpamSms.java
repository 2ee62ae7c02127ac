package com.nq.sdk.antispam.bean;

/**
 * A blocked SMS; type 1 when its content marked it as spam, 0 when its sender did.
 */
public class SpamSms extends BaseModel {
	private static final long serialVersionUID = 1L;

	/**
	 * Stored in the nq_sms column of the same name, as are body, date and threadId.
	 */
	private int read;
	private String body;
	private long date;
	/**
	 * Filled from the nq_sms threadId column.
	 */
	private long threadId;

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public long getThreadId() {
		return threadId;
	}

	public void setThreadId(long threadId) {
		this.threadId = threadId;
	}
}
