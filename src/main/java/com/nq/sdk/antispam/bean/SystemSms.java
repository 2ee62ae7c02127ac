/*
 * Models a system SMS by adding a message body and a date to the name, address and type inherited
 * from BaseModel.
 */
package com.nq.sdk.antispam.bean;

public class SystemSms extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String body;
	private long date;

	public String getBody() {
		return body;
	}

	public long getDate() {
		return date;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setDate(long date) {
		this.date = date;
	}

	@Override
	public String toString() {
		return "SystemSms [name=" + name + ", address=" + address + ", body="
				+ body + ", type=" + type + ", date=" + date + "]";
	}

}
