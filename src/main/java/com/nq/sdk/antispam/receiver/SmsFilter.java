/*
 * Checks each incoming SMS by handing it to the spam filter's asynchronous check and waiting up to
 * two seconds for a verdict in a shared holder. The holder is static and doubles as the lock, so
 * all instances check one message at a time. A message with an empty sender is let through without
 * a check.
 */
package com.nq.sdk.antispam.receiver;

import android.content.Context;
import android.text.TextUtils;

import com.jallaren.system.sms.SmsFilterCallback;
import com.nq.sdk.ScanLog;
import com.nq.sdk.antispam.filter.SpamSmsFilter;

/**
 * 短信拦截
 * 
 */
public class SmsFilter implements SmsFilterCallback {
    private Context context;
    private SpamSmsFilter smsManager;
    /**
     * Static and shared by every SmsFilter instance; it is also the monitor that the wait below
     * blocks on.
     */
    private static SmsResultHolder resultHolder = new SmsResultHolder();

    public SmsFilter(Context context) {
        this.context = context;
        this.smsManager = SpamSmsFilter.getInstance(this.context);
    }

    @Override
    public boolean shouldBlockMessageAt(long timestamp, String sender, String body) {
        return false;
    }

    @Override
    public boolean shouldBlockMessage(String sender, String body) {
        boolean result = false;// 默认值为false，继续接收短信
        ScanLog.logDebug("NqSmsReceiver", sender + " " + body);

        if(!TextUtils.isEmpty(sender)){
			synchronized (resultHolder) {
				try {
					// Reset before each check so a verdict from an earlier message cannot carry
					// over; if nothing sets it within 2000 ms, or the wait is interrupted, the
					// message is allowed.
					resultHolder.setResult(false);
					this.smsManager.filterAsync(sender,body, resultHolder);
					resultHolder.wait(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Read under the lock, before another message can reset the holder.
				result = resultHolder.getResult();
			}
        }
        
        return result;
    }

    @Override
    public int getPriority() {
        return 80;
    }

    public static class SmsResultHolder {

    	private boolean result = false;

    	public void setResult(boolean result) {
    		this.result = result;
    	}

    	public boolean getResult() {
    		return result;
    	}
    }
}
