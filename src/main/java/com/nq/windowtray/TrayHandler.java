/*
 * Applies background results to the tray on the handler's thread, switching on the message code.
 * 10001 adds one app's cache size to totalCacheSize and shows it as a number and a unit. 10002
 * installs the loaded running-app list and redraws it. 10003 advances the notification cycle,
 * which schedules itself again. Other codes are ignored.
 */
package com.nq.windowtray;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.nq.optimizemyandroid.R;
import com.nq.sdk.common.bean.Application;
import com.nq.utils.MemoryUtils;

import java.util.concurrent.CopyOnWriteArrayList;

class TrayHandler extends Handler {
	final TrayView tray;
	
	public TrayHandler(TrayView tray) {
		this.tray = tray;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 10001:
				Application info = (Application) msg.obj;
				TextView cachesize = (TextView)tray.findViewById(R.id.cachesize);
				TextView cachesizeunit = (TextView)tray.findViewById(R.id.cachesizeunit);
				tray.totalCacheSize += info.getCacheSize();
				String[] cacheValues = MemoryUtils.formatSizeParts(tray.totalCacheSize);
				cachesize.setText(cacheValues[0]);
				cachesizeunit.setText(cacheValues[1]);
				break;
			case 10002:
				tray.runningApps = (CopyOnWriteArrayList) msg.obj;
				tray.showRunningApps();
				break;
			case 10003:
				tray.showNotifications();
				break;
		}
	}
	
};
