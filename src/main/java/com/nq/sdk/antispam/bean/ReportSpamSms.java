/*
 * Describes an SMS reported as spam, with sender, content, receive time and a report category, and
 * can make an encoded copy of itself.
 */
package com.nq.sdk.antispam.bean;

import com.jallaren.codec.Base64;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ReportSpamSms extends BaseModel implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	public static final int TYPE_COMMON = 0;
	public static final int TYPE_MISTAKE = 1;
	public static final int TYPE_MISS = 2;
	public String mSenderNum;
	public String mContent;
	public String mRecvTime;
	public boolean mIscheck;
	/**
	 * New reports default to TYPE_MISS.
	 */
	public int mSpamType = TYPE_MISS;

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Returns a shallow clone and leaves this object unchanged. In the clone, the content becomes
	 * the Base64 of its default-charset bytes. The receive time is read as epoch milliseconds and
	 * rewritten as yyyyMMddHHmmss in the default time zone. A non-numeric mRecvTime throws
	 * NumberFormatException. Null is returned only if cloning fails.
	 */
	public ReportSpamSms getBase64Sms() {
		ReportSpamSms sms = null;
		try {
			sms = (ReportSpamSms) clone();
			String base64String = new String(Base64.encode(sms.mContent.getBytes()));
			sms.mContent = base64String;
			SimpleDateFormat formatter = null;
			formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			Calendar calendar = Calendar.getInstance();

			calendar.setTimeInMillis(Long.parseLong(sms.mRecvTime));
			sms.mRecvTime = formatter.format(calendar.getTime());

		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return sms;
	}

}
