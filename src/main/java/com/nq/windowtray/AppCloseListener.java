package com.nq.windowtray;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.flurry.android.FlurryAgent;
import com.nq.optimizemyandroid.R;
import com.nq.sdk.OptimizeManager;
import com.nq.sdk.common.bean.Application;
import com.nq.utils.LaunchSourceKeys;
import com.nq.utils.MemoryUtils;

class AppCloseListener implements View.OnClickListener {
	final TrayView tray;
	private final Application app;
	private final ViewGroup container;
	private final LinearLayout row;

	AppCloseListener(TrayView view, Application app, ViewGroup containerApps, LinearLayout itemLayout) {
		this.tray = view;
		this.app = app;
		this.container = containerApps;
		this.row = itemLayout;
	}

	@Override
	public void onClick(View v) {
		// The size is read before the app is removed, so the count animates down by exactly one,
		// for example from 4 to 3.
		int currtrayapps = tray.runningApps.size();
		
		FlurryAgent.logEvent(LaunchSourceKeys.trayKillRunningApp);
		AppsFlyerLib.sendTrackingWithEvent(tray.context, "Tray Close Apps", "0");
		
		// Close the app when this view is clicked
		OptimizeManager.killApps(tray.context, app);
		// Remove from the containing container the specific row
		container.removeView(row);
		// Remove from the running apps
		tray.runningApps.remove(app);
		// Add a new running app item into the container 
		tray.showNextRunningApp();
		// Update the memory display
		tray.updateMemoryPercent();
		// Show a toast message letting the user know the amount of memory released
		String message = String.format(tray.getResources().getString(R.string.releasedmemory),
				MemoryUtils.formatSizeParts(this.app.getMemory(tray.context)));
		Toast.makeText(tray.context, message, Toast.LENGTH_SHORT).show();
		tray.animateAppCount(currtrayapps - 1);
	}
	
};
