package com.nq.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;

import com.nq.optimizemyandroid.R;
import com.nq.sdk.broadcast.NQActions;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MemoryUtils {
	public static String logTag = "Utils";

	/**
	 * It converts dp units to pixels, based on the current device's display density.
	 * @param dp The value in dp that will be converted to px
	 * @return An int value to represent px equivalent to dp depending on device density
	 */
	public static int dpToPx(int dp) {
		// Zero and negative values come back unchanged; otherwise the result is truncated, e.g. 10
		// dp at density 1.5 gives 15 px.
		if (dp > 0) {
			// System display metrics are used, so no Context is needed.
			Resources r = Resources.getSystem();
			DisplayMetrics metrics = r.getDisplayMetrics();
			return (int) (dp * metrics.density);
		}
		else
			return dp;
	}

	/**
	 * To return a resId based on the prefix of the virus name
	 */
	public static int getVirusDetailsId(String virusName){
		int resId = R.string.scan_virus_details_other;

		// Null or empty names keep the "other" text, and the checks run in order with the first
		// match winning, so a name containing both "a.system" and "a.fraud" maps to the system
		// text.
		if (null != virusName && !virusName.isEmpty()) {
			if (virusName.contains("a.system")) {
				resId = R.string.scan_virus_details_system;
			}
			else if (virusName.contains("a.payment")) {
				resId = R.string.scan_virus_details_payment;
			}
			else if (virusName.contains("a.privacy")){
				resId = R.string.scan_virus_details_privacy;
			}
			else if (virusName.contains("a.remote")){
				resId = R.string.scan_virus_details_remote;
			}
			else if (virusName.contains("a.spread")){
				resId = R.string.scan_virus_details_spread;
			}
			else if (virusName.contains("a.expense")){
				resId = R.string.scan_virus_details_expense;
			}
			else if (virusName.contains("a.fraud")){
				resId = R.string.scan_virus_details_fraud;
			}
			else if (virusName.contains("a.rogue")){
				resId = R.string.scan_virus_details_rogue;
			}
		}

		return resId;
	}
	
	/**
	 * @return Gets available memory from the operating system. This method
	 *         returns value in mb.
	 */
	@SuppressWarnings("deprecation")
	public static long getAvailableMemory(Context context) {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		// 1048576 is 1024 * 1024, so bytes become whole megabytes, rounded down.
		long availableMegs = mi.availMem / 1048576L;
		return availableMegs;
	}

	/**
	 * @param context
	 *            formats date in "EEE MMM d, yyyy hh:mm a"
	 * @param timeMillis
	 *            date in milliseconds
	 * @return formatted date
	 */
	public static String formatDate(Context context, long timeMillis) {
		// Day and month names follow the configuration locale.
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM d, yyyy hh:mm a", context.getResources().getConfiguration().locale);
		return format.format(new Date(timeMillis));
	}

	public static void registerActions(Context context, BroadcastReceiver receiver) {
		MemoryUtils.registerReceiver(context,receiver, NQActions.values());
	}
	
	/**
	 * Register receiver for and actions passed in the array 'actions'
	 */
	public static void registerReceiver(Context context, BroadcastReceiver receiver, NQActions[] actions) {
		// Null actions register nothing, and a null context also skips registration.
		if (actions == null) {
			return;
		}
		IntentFilter intentFilter = new IntentFilter();
		for (NQActions action : actions) {
			intentFilter.addAction(action.toString());
		}

		if(context != null){
			// Priority 8000 places this receiver ahead of lower-priority receivers for ordered
			// broadcasts. Registering on the application context keeps it apart from the caller's
			// lifecycle.
			intentFilter.setPriority(8000);
			context.getApplicationContext().registerReceiver(receiver, intentFilter);
		}
	}
	

	/**
	 * Empty the backstack of any fragments. To be used wherever custom logic to
	 * replace fragments is used
	 * 
	 * @param activity
	 *            - Acitivity whose backstack is to be cleared
	 */
	public static void popAllBackStack(FragmentActivity activity) {
		FragmentManager fm = activity.getSupportFragmentManager();

		for (int i = 0; i < fm.getBackStackEntryCount() - 1; i++) {
			fm.popBackStack();
		}
	}

	public static void replaceFragment(FragmentActivity activity, Fragment fragment, String fragmentTag, int viewID) {
		if (fragment == null || activity == null) {
			Log.d(logTag, "Fragment or context passed is null");
			return;
		}
		replaceFragmentWithArgs(activity, fragment, fragmentTag, viewID, null);
	}

	/**
	 * 
	 * @param activity
	 *            - Parent activity
	 * @param fragment
	 *            - Fragment to be added
	 * @param fragmentTag
	 *            - Tag for the fragment
	 * @param bundle
	 *            - Arguments to be set to the fragment
	 * 
	 */
	public static void replaceFragmentWithArgs(FragmentActivity activity, Fragment fragment, String fragmentTag, int viewID, Bundle bundle) {
		if (fragment == null || activity == null) {
			Log.d(logTag, "Fragment or context passed is null");
			return;
		}

		FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction(); // Fragment transaction
		
		if (bundle != null) {
			fragment.setArguments(bundle);
		}
		
		// Both -1 and 0 fall back to the default fragment container.
		if (viewID == -1 || viewID == 0) {
			viewID = R.id.fragment_container;
		}
		
		fragmentTransaction.replace(viewID, fragment, fragmentTag);
		fragmentTransaction.addToBackStack(null);

		// Commit the transaction
		fragmentTransaction.commit();
	}

	@SuppressWarnings("unchecked")
	public static void sortApplications(List applications, Context context, int sortBy) {
		Collections.sort(applications, new ApplicationSortComparator(
				sortBy, context));
	}

	/**
	 * Format bytes' size to B, KB, MB, GB, TB depending on the relevance per
	 * byte size.
	 * 
	 * @param size
	 *            - size in byte
	 * @return String containing 2 indices, 0 for size, 1 for relevant size unit
	 */
	public static String[] formatSizeParts(long size) {
		String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		String[] sizes = new String[2];
		// Zero and negative sizes are shown as raw bytes, e.g. -5 gives ["-5", "B"], because log10
		// is not defined for them.
		if (size <= 0) {
			sizes[0] = "" + size;
			sizes[1] = units[0];
		} else {
			// Counts whole 1024 steps: 1536 gives 1, then 1.5 is formatted with "0" as "2" and
			// the unit is "KB"; no grouping, since callers parse the number.
			int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
			DecimalFormat df = new DecimalFormat("0");
			sizes[0] = df.format(size / Math.pow(1024, digitGroups));
			sizes[1] = units[digitGroups];
		}
		return sizes;
	}
	
	public static int daysSince(Context context, long timeMilliSec) {
		long timeDiff = System.currentTimeMillis() - timeMilliSec;
		
		// A future timestamp counts as 0 days; otherwise only whole 24-hour days count, e.g. 36
		// hours gives 1.
		if(timeDiff < 0) {
			return 0;
		}
		
		return (int)(timeDiff/(1000l * 24l * 60l * 60l));
	}

	public static long calculateDelay(int iterationCount) {
		// Two per iteration with a floor of 300, e.g. 100 gives 300 and 200 gives 400.
		long delay = 2 * iterationCount;
		if (delay < 300)
			delay = 300;
		return delay;
	}

	@SuppressWarnings("deprecation")
	/**
	 * This method is called to fetch the total RAM on the device
	 * @param context - Application context
	 * @return total RAM in MB 
	 */
	public static long getTotalMemory(Context context) {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		
		return mi.totalMem / 1048576L; //bytes to MB conversion
	}
	
	/**
	 * e.g. 1536 gives "2 KB".
	 */
	public static String formatSize(long size) {
		String[] sizes = formatSizeParts(size);
		return sizes[0] + " " + sizes[1];
	}
	
	/**
	 * The purpose of this method is to find out the list of processes that may be malicious or suspicious
	 * We check the kind of permissions that are needed by them and return a list of such process names.
	 * 
	 * @return List of suspicious process names
	 */
	public static ArrayList getSuspiciousProcessNames(Context context) {
		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    ArrayList<String> suspiciousProcessList = new ArrayList<String>();
	    PackageManager pm = context.getPackageManager();
    
		List<RunningAppProcessInfo> processList; 
		//Get the list of all running processes
		processList = activityManager.getRunningAppProcesses();

		for(int i=0;i < processList.size() ; i++) {
			String processName = processList.get(i).processName;
			String[] permissions = null;

			try {
				// Process names are looked up as package names. A process whose name is not a
				// package throws NameNotFoundException, is logged and skipped.
				PackageInfo packageInfo = pm.getPackageInfo(processName, PackageManager.GET_PERMISSIONS);
				permissions = packageInfo.requestedPermissions;
				
				if(permissions != null && permissions.length > 0) {
					List permissionList  = Arrays.asList(permissions);
					// Only processes requesting all four permissions are listed, and the phone and
					// dialer packages are left out even then.
					if(permissionList.contains("android.permission.READ_PHONE_STATE") &&
							permissionList.contains("android.permission.PROCESS_OUTGOING_CALLS") &&
							permissionList.contains("android.permission.RECORD_AUDIO") &&
							permissionList.contains("android.permission.WRITE_EXTERNAL_STORAGE")){
						//Remove phone and dialer processes
						if(processName.equals("com.android.phone") || processName.equals("com.google.android.dialer"))
							continue;
						
						suspiciousProcessList.add(processName);
					}
				}
			} catch (NameNotFoundException e) {				
				e.printStackTrace();
			}
			
		}
		
		return suspiciousProcessList;
	}
}
