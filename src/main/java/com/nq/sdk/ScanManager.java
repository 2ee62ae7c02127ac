/*
 * Gives one entry point to the scan SDK by delegating each call to the scan, log, settings, leak
 * and broadcast components. Static methods take a Context and reach their target directly.
 * Instance methods use a ScanController and an AntiLeakManager fetched once, with the application
 * context, when the singleton is built. getInstance must therefore run before any instance method
 * such as quickScan or fixLeak.
 */
package com.nq.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.nq.sdk.broadcast.NotificationHelper;
import com.nq.sdk.broadcast.NotificationStatus;
import com.nq.sdk.common.util.CommonMethod;
import com.nq.sdk.net.approtocol.VirusDbUpdater;
import com.nq.sdk.scan.ScanCommon;
import com.nq.sdk.scan.bean.ProtectionLog;
import com.nq.sdk.scan.bean.VirusItem;
import com.nq.sdk.scan.i.IFixThreatsCallback;
import com.nq.sdk.scan.i.IScanningCallback;
import com.nq.sdk.scan.i.IUpdateVirusDBCallback;
import com.nq.sdk.scan.impl.ScanController;
import com.nq.sdk.scan.impl.ScanLogManager;
import com.nq.sdk.scan.impl.ScanSettings;
import com.nq.sdk.scan.leak.AntiLeakManager;
import com.nq.sdk.scan.leak.EnumAntiLeak;
import com.nq.sdk.scan.resultdb.VirusResultDbHelper;
import com.nq.sdk.scan.virusbroadcast.VirusBroadcastStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

public class ScanManager extends NqSdkApi {
	/**
	 * Created by the first getInstance call and kept for the life of the process.
	 */
	private static ScanManager instance = null;
	private Context appCtx = null;
	private ScanController scanController = null;
	private AntiLeakManager antiExploitHandler = null;

	/**
	 * Keeps the application context rather than the passed one, so the singleton does not hold an
	 * Activity; the two components are fetched from that same context.
	 */
	private ScanManager(Context ctx) {
		appCtx = ctx.getApplicationContext();
		scanController = ScanController.getInstance(appCtx);
		antiExploitHandler = AntiLeakManager.getInstance(appCtx);
	}

	public static void clearLog(Context ctx, int logId) {
		ScanLogManager.clearLog(logId, ctx);
	}

	/**
	 * Hands the list to ScanController.filterValidItems and returns what it gives back.
	 */
	public static List filterUnHandledEventList(Context ctx, List list) {
		return ScanController.filterValidItems(ctx, list);
	}

	/**
	 * In this class a leak counts as fixed when AntiLeakManager reports it enabled, so fixing
	 * means enabling the flag.
	 */
	public void fixLeak(EnumAntiLeak flag) {
		antiExploitHandler.enableLeak(flag);
	}

	public static void fixAllThreats(Activity activity, List scanResult, IFixThreatsCallback callback) {
		ScanController.fixThreatsAsync(activity, scanResult, callback);
	}
	
	/**
	 * Only the first call's context is used; later calls return the existing instance and ignore
	 * ctx.
	 */
	public static ScanManager getInstance(Context ctx) {
		if (instance == null) {
			instance = new ScanManager(ctx);
		}

		return instance;
	}

	/**
	 * Counts every supported leak whether fixed or not; getFixedLeakCount and getUnfixedLeakCount
	 * split that number into enabled and disabled.
	 */
	public int getAllLeakCount() {
		return antiExploitHandler.getSupportedLeakCount();
	}

	public LinkedHashMap getAllLeakMap() {
		return antiExploitHandler.getLeakStates();
	}

	public static Vector getOperationLogList(Context ctx) {
		return ScanLogManager.getOperationLogList(ctx);
	}

	public static ProtectionLog getProtectionLogInfo(Context ctx) {
		return ScanLogManager.getProtectionLogInfo(ctx);
	}

	public static int getScheduleScanInterval(Context ctx) {
		return ScanSettings.getInstance(ctx).getRegularScanDays();
	}

	public static List getThreatItemList(Context ctx) {
		return VirusResultDbHelper.loadVirusResults(ctx);
	}

	public static Vector getThreatLogList(Context ctx) {
		return ScanLogManager.getThreatLogList(ctx);
	}

	/**
	 * Unhandled events are the stored scan results that ScanController loads.
	 */
	public static List getUnHandledEventList(Context ctx) {
		return ScanController.loadScanResults(ctx);
	}

	public static List getVirusBroadcastInfoList(Context ctx, int limit, boolean cached) {
		return VirusBroadcastStore.getInfoList(ctx, limit, cached);
	}

	public static String getVirusDBVersion(Context ctx) {
		return ScanCommon.getVirusDbVersion(ctx);
	}

	public int getFixedLeakCount() {
		return antiExploitHandler.getEnabledLeakCount();
	}

	public int getUnfixedLeakCount() {
		return antiExploitHandler.getDisabledLeakCount();
	}

	/**
	 * Answers through CommonMethod.hasVirusRecords instead of loading the event list.
	 */
	public static boolean isExistUnhandledEvents(Context ctx) {
		return CommonMethod.hasVirusRecords(ctx);
	}

	public boolean isLeakFixed(EnumAntiLeak flag) {
		return antiExploitHandler.isLeakEnabled(flag);
	}

	public static boolean isRealTimeProtectionEnable(Context ctx) {
		return ScanSettings.getInstance(ctx).isMonitorEnabled();
	}

	public static boolean isSafeBrowsingEnable(Context ctx) {
		return ScanSettings.getInstance(ctx).isWebBlockEnabled();
	}

	public static boolean isVirusDBExpired(Context ctx) {
		return ScanCommon.shouldUpdateVirusDb(ctx);
	}

	public static boolean isWifiProtectionEnable(Context ctx) {
		return ScanSettings.getInstance(ctx).isWifiSecurityEnabled();
	}
	
	public void quickScan(Handler handler, IScanningCallback callback) {
		scanController.scanQuick(handler, callback);
	}
	
	public void fullScan(Handler handler, IScanningCallback callback) {
		scanController.scanFull(handler, callback);
	}
	
	/**
	 * A null path list is passed here; the overload below forwards the caller's paths.
	 */
	public void cloudScan(Handler handler, IScanningCallback callback) {
		scanController.scanCloud(handler, null, callback);
	}
	
	public void cloudScan(Handler handler, ArrayList paths, IScanningCallback callback) {
		scanController.scanCloud(handler, paths, callback);
	}
	
	/**
	 * No Handler is passed, unlike the other scans, so callbacks reach only the callback object.
	 */
	public void customScan(String path, IScanningCallback callback) {
		scanController.scanCustom(null, path, callback);
	}
	
	/**
	 * Runs synchronously and returns the controller's VirusItem for the path.
	 */
	public VirusItem scanFile(String path) {
		return scanController.findResult(path);
	}
	
	public VirusItem scanApp(String pkg) {
		return scanController.queryItem(pkg);
	}
	
	public void stopScan() {
		scanController.stopScan();
	}

	public static void setRealTimeProtectionEnable(Context ctx, boolean flag) {
		ScanSettings.getInstance(ctx).setMonitorEnabled(flag);
	}

	public static void setSafeBrowsingEnable(Context ctx, boolean flag) {
		ScanSettings.getInstance(ctx).setWebBlockEnabled(flag);
	}

	public static void setScheduleScanInterval(Context ctx, int iInterval) {
		ScanSettings.getInstance(ctx).setRegularScanDays(iInterval);
	}

	public static void setVirusBroadcastInfoRead(Context ctx, String activityId) {
		VirusBroadcastStore.markInfoRead(ctx, activityId);
	}

	/**
	 * The setting is stored first; a notification is posted only when protection is turned on, and
	 * turning it off posts nothing.
	 */
	public static void setWifiProtectionStatus(Context ctx, boolean flag) {
		ScanSettings.getInstance(ctx).setWifiSecurityEnabled(flag);

		if (flag) {
			NotificationHelper.notifyStatus(ctx, NotificationStatus.WIFI_PROTECTION_RUNNING);
		}
	}

	/**
	 * Uses the application context kept by the constructor, so it needs an instance from
	 * getInstance.
	 */
	public void updateVirusDB(IUpdateVirusDBCallback callback) {
		VirusDbUpdater.update(appCtx, callback);
	}
}
