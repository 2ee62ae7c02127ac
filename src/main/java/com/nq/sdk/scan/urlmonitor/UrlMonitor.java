/*
 * Turns intents into URL blocking on or off through a single UrlMonitor that keeps the Context
 * from its first creation. Enabling starts UrlFilter monitoring and then posts the
 * safe-browsing-running status; disabling only asks UrlFilter to stop if it is no longer needed
 * and posts nothing.
 */
package com.nq.sdk.scan.urlmonitor;

import android.content.Context;
import android.content.Intent;

import com.nq.sdk.broadcast.NotificationHelper;
import com.nq.sdk.broadcast.NotificationStatus;

/**
 * Process-wide switch for URL blocking that hands the monitoring work to UrlFilter.
 */
public class UrlMonitor
{   
	private Context context;
	private static UrlMonitor instance;

	private UrlMonitor(Context context) {
		this.context = context;
	}

	/**
	 * Synchronized so concurrent first calls still create one instance; the Context passed on
	 * later calls is ignored.
	 */
	public static synchronized UrlMonitor getInstance(Context context) {
		if (instance == null) {
			instance = new UrlMonitor(context);
		}
		return instance;
	}
	
	public static void handleBlockCommand(Context context, Intent intent) {
		
		// 1 enables blocking, 2 disables it
		int blockCmd = intent.getIntExtra("BlockCommand", 1);
		
		// A missing extra defaults to 1 and so enables blocking; any value other than 1 or 2 does
		// nothing.
		if(blockCmd == 1) {
			UrlMonitor.getInstance(context).enable();
		} else if(blockCmd == 2) {
			UrlMonitor.getInstance(context).disable();
		}
	}

	private void enableBlocking() 
	{
		UrlFilter.getInstance(context).startMonitoring();
	}

	private void disableBlocking()
	{
		UrlFilter.getInstance(context).stopIfNotNeeded();
	}

	public void enable()
	{
		enableBlocking();
		NotificationHelper.notifyStatus(context, NotificationStatus.SAFE_BROWSING_RUNNING);
	}

	public void disable()
	{
		disableBlocking();
	}
}
