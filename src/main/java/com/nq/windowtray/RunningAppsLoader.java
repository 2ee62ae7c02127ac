/*
 * Runs on the background thread started by the tray's refresh. It fetches and sorts the running
 * apps, drops this app's own package, and posts the result as a 10002 message so the handler's
 * thread installs the list and redraws the rows.
 */
package com.nq.windowtray;

import android.os.Message;

import com.nq.sdk.OptimizeManager;
import com.nq.sdk.common.bean.Application;
import com.nq.utils.MemoryUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class RunningAppsLoader implements Runnable {
	final TrayView tray;

	RunningAppsLoader(TrayView tray) {
		this.tray = tray;
	}

	@Override
	public void run() {
		List runningAppList = OptimizeManager.getRunningAppList(tray.context);
		MemoryUtils.sortApplications(runningAppList, tray.context, 30001);
		for(Object next : runningAppList) {
			Application app = (Application)next;
			if (app.packageName.equals(tray.context.getPackageName())) {
				// Breaking right after the removal keeps the for-each from going on over the
				// changed list.
				runningAppList.remove(app);
				break;
			}
		}
		// A copy-on-write list lets the UI iterate it while close clicks remove entries.
		CopyOnWriteArrayList allApps = new CopyOnWriteArrayList(runningAppList);
		if (tray.handler != null) {
			Message message = new Message();
			message.what = 10002;
			message.obj = allApps;
			tray.handler.sendMessage(message);
		}
	}
	
}
