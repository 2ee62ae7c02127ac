/*
 * Runs in the background to show or hide a tray handle and to warn when memory runs low. onCreate
 * builds a Handler on this service and registers a screen-state receiver. onStartCommand then
 * creates the tray window once, which starts two self-rescheduling handler messages, and runs one
 * memory check at once. Every second a tick checks whether a home launcher is in front, and every
 * minute another checks whether used memory is over the threshold. onDestroy removes pending
 * ticks, destroys the window and unregisters the receiver.
 */
package com.nq.windowtray;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.nq.activity.HomeLandingPage;
import com.nq.optimizemyandroid.R;
import com.nq.utils.MemoryUtils;
import com.nq.utils.NotificationHelper;

import java.util.List;

public class OptimizerTrayService extends Service implements Handler.Callback {
	
	static int MSG_CHECK_TOP_ACTIVITY = 60001;
	static int TOP_ACTIVITY_CHECK_INTERVAL_MS = 1000;

	static int MSG_CHECK_MEMORY = 60002;
	static int MEMORY_CHECK_INTERVAL_MS = 60 * 1000;
	/**
	 * Percent of total RAM. The computed percentage is a whole number, so usage must reach 83 to
	 * pass.
	 */
	private static double MEMORY_USAGE_THRESHOLD = 82.375;
	
	/**
	 * Static and shared by all instances. When false, each tick runs its check once more but does
	 * not reschedule.
	 */
	public static boolean running = true;
	TrayHandleView trayWindow = null;

	Handler handler = null;
	private BroadcastReceiver screenReceiver;

	public OptimizerTrayService() {
		// Created here but registered only in onCreate and unregistered in onDestroy.
		screenReceiver = new ScreenStateReceiver(this);
	}
	
	/**
	 * Shows the handle only when the front task belongs to an installed home app and the window is
	 * not hidden. Otherwise it hides the handle, for example while another app is open.
	 */
	private void checkTopActivity() {
		if (this.trayWindow == null) {
			return;
		}

		ActivityManager am = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> availableLaunchers = 
			this.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		
		boolean isLauncherTopActivity = false;
		String currentActivityPackage = taskList.get(0).topActivity.getPackageName();
		for (ResolveInfo eachLauncher : availableLaunchers) {
			String launcherPackage = eachLauncher.activityInfo.packageName;
			if (!trayWindow.hidden && currentActivityPackage.equals(launcherPackage)) {
				isLauncherTopActivity = true;
			}
		}

		if (isLauncherTopActivity) {
			trayWindow.showHandle();
		} else {
			trayWindow.hideHandle();
		}
	}

	private void checkMemoryUsage() {
		long availableMemory = MemoryUtils.getAvailableMemory(getApplicationContext());
		long totalMemory = MemoryUtils.getTotalMemory(getApplicationContext());
		long usedMemory = totalMemory - availableMemory;
		// Uses whole-number arithmetic before the double conversion. Total 2000 MB with 350
		// available gives 1650*100/2000 = 82, so no notice; 340 available gives 83.
		double usedMemoryPercentage = (usedMemory * 100) / totalMemory;
		
		if (usedMemoryPercentage > MEMORY_USAGE_THRESHOLD) {
			// Uses notification id 10006 each time, so a repeat warning replaces the earlier one
			// instead of adding another.
			NotificationHelper nHelper = new NotificationHelper(getApplicationContext());
			
			Intent resultIntent = new Intent(getApplicationContext(), HomeLandingPage.class);
			resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 10006,  resultIntent, 268435456);
			nHelper.notifyWithoutProgress(getResources().getString(R.string.devicerunningslow), 
					getResources().getString(R.string.devicerunningslow_optimize),	
					R.drawable.ic_notification_alarm, 
					pendingIntent, 10006);		
		}
	}

	private void registerScreenReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		this.registerReceiver(this.screenReceiver, filter);
	}

	public void createTrayWindow() {
		this.trayWindow = new TrayHandleView(this);
		startChecks();
	}

	/**
	 * Starts the top-activity check, which reschedules itself once per second, and the memory
	 * check, once a minute.
	 */
	final void startChecks() {
		// Clearing first means a second call to startChecks does not start a second loop of either
		// check.
		this.handler.removeMessages(MSG_CHECK_TOP_ACTIVITY);
		this.handler.removeMessages(MSG_CHECK_MEMORY);
		this.handler.sendEmptyMessageDelayed(MSG_CHECK_TOP_ACTIVITY, TOP_ACTIVITY_CHECK_INTERVAL_MS);
		this.handler.sendEmptyMessageDelayed(MSG_CHECK_MEMORY, MEMORY_CHECK_INTERVAL_MS);
	}


	@Override
	public boolean handleMessage(Message message) {
		if (message.what == OptimizerTrayService.MSG_CHECK_TOP_ACTIVITY) {
			checkTopActivity();
			if(OptimizerTrayService.running) {
				this.handler.sendEmptyMessageDelayed(MSG_CHECK_TOP_ACTIVITY, TOP_ACTIVITY_CHECK_INTERVAL_MS);
			}
		}

		if (message.what == OptimizerTrayService.MSG_CHECK_MEMORY) {
			checkMemoryUsage();
			if(OptimizerTrayService.running) {
				this.handler.sendEmptyMessageDelayed(MSG_CHECK_MEMORY, MEMORY_CHECK_INTERVAL_MS);
			}
		}

		return false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must exist before onStartCommand, since creating the tray window schedules messages on
		// it.
		this.handler = new Handler(this);
		this.registerScreenReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The checks reschedule themselves, so they end only when their pending ticks go.
		this.handler.removeMessages(MSG_CHECK_TOP_ACTIVITY);
		this.handler.removeMessages(MSG_CHECK_MEMORY);

		if (this.trayWindow != null) {
			this.trayWindow.destroy();
		}

		if (this.screenReceiver != null) {
			this.unregisterReceiver(this.screenReceiver);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (this.trayWindow == null) {
			this.createTrayWindow();
		}
		checkMemoryUsage();
		// START_STICKY asks the system to restart the service if its process is killed.
		return START_STICKY;
	}
	
}
