/*
 * Static helpers for the tests. reset puts the app's process back to a fresh state; the other
 * helpers fake installed and running apps, memory, cache and the front task through Robolectric
 * shadows and the ShadowDevice classes. An app must be installed before it is run, and run before
 * its memory is set, because each step looks up what the earlier one made. runUntil and
 * bringToFront drive the main looper so that posted work and polls run.
 */
package com.nq;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;

import com.nq.sdk.common.SdkConfig;
import com.nq.sdk.common.util.ScanAlarmScheduler;
import com.nq.sdk.scan.cloud.CloudCacheManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' part of the device and of the process: installed apps, memory, and a fresh process
 * state for each test (Robolectric keeps the app's static fields from one test to the next).
 */
public final class Host {
	/** A file holding this string is found by the engine's bundled EICAR signature. */
	public static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

	/**
	 * Classes whose static fields of their own type reset sets to null, so the next getInstance
	 * builds a fresh object. A name that does not load makes Class.forName throw, and reset fails.
	 */
	private static final String[] SINGLETONS = { "com.nq.sdk.ScanManager", "com.nq.sdk.scan.impl.ScanController",
			"com.nq.sdk.scan.impl.Scanner", "com.nq.sdk.scan.impl.ScanSettings", "com.nq.sdk.scan.leak.AntiLeakManager",
			"com.nq.sdk.scan.cloud.CloudScanHandler", "com.nq.sdk.scan.urlmonitor.UrlMonitor",
			"com.nq.sdk.scan.urlmonitor.UrlFilter", "com.nq.sdk.common.util.NQSPFManager",
			"com.nq.sdk.schedule.ScheduleTaskManager", "com.nq.sdk.service.ServiceRegistry",
			"com.nq.sdk.protection.ProtectionService", "com.nq.sdk.protection.db.ProtectionDataManager",
			"com.nq.sdk.antispam.filter.AntiHarassHandler", "com.nq.sdk.antispam.filter.AntiHarassManager",
			"com.nq.sdk.antispam.filter.SpamSmsFilter", "com.nq.sdk.antispam.database.PhoneLocationDb",
			"com.nq.sdk.antispam.receiver.WapPushManager", "com.jallaren.system.sms.SmsFilterManager",
			"com.jallaren.system.phone.PhoneStateManager" };

	private Host() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Forgets the singletons and caches an earlier test left, and sets the server address. */
	public static void reset() throws Exception {
		for (String name : SINGLETONS) {
			Class<?> type = Class.forName(name);
			for (Field field : type.getDeclaredFields()) {
				// Only fields declared with exactly the class's own type match, such as a static
				// ServiceRegistry field in ServiceRegistry; a field typed as a supertype or
				// interface is left as it was.
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		set("com.nq.sdk.scan.leak.AntiLeakUtil", "supportedLeaks", null);
		set("com.nq.sdk.scan.impl.RealtimeMonitor", "running", false);
		set("com.nq.sdk.scan.impl.RealtimeMonitor", "monitor", null);
		set("com.nq.sdk.schedule.ScheduleTaskManager", "cloudScanning", false);
		set("com.nq.sdk.optimize.OptimizeThread", "lastOptimizeTime", 0L);
		for (String prefs : new String[] { "whiteListPrefs", "blackListPrefs", "keyProcListPrefs" }) {
			set("com.nq.sdk.optimize.ProcessListPrefs", prefs, null);
		}
		// Each cached DAO keeps its SQLiteDatabase in a field named database. Each one is closed
		// before the map is cleared, so the next test opens its own.
		Map<?, ?> databases = (Map<?, ?>) get("com.jallaren.db.DbUtils", "daoMap");
		for (Object dao : databases.values()) {
			Field database = dao.getClass().getDeclaredField("database");
			database.setAccessible(true);
			((android.database.sqlite.SQLiteDatabase) database.get(dao)).close();
		}
		databases.clear();
		((Map<?, ?>) get(CloudCacheManager.class.getName(), "verdicts")).clear();
		ShadowDeviceActivityManager.memoryKb.clear();
		ShadowDeviceActivityManager.killed.clear();
		ShadowDeviceTelecomManager.ended = 0;
		// Every test starts with network calls failing unless it points the app at its own server.
		useServer("http://127.0.0.1:1");
	}

	/** Points the app at a server; port 1 on this machine refuses every connection. */
	public static void useServer(String base) {
		SdkConfig.server = base;
		SdkConfig.serverAddress = base + "/av";
		SdkConfig.cloudAddress = base + "/cloud";
	}

	/**
	 * Works on static fields only, found by class name and field name. Private fields are reached
	 * through setAccessible, and a wrong name throws NoSuchFieldException.
	 */
	private static void set(String className, String field, Object value) throws Exception {
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	private static Object get(String className, String field) throws Exception {
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		return f.get(null);
	}

	/** Installs an app whose package file holds the given text. */
	public static PackageInfo installApp(String packageName, String label, String content) throws IOException {
		// The package file lives in the cache folder as packageName.apk, and both source paths
		// below point at it.
		File apk = file(packageName + ".apk", content);
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = 1;
		info.versionName = "1.0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.processName = packageName;
		// The uid falls between 10000 and 19999. A hashCode of -123456 gives remainder -3456,
		// absolute value 3456, and uid 13456. The remainder is always under 10000 in size, so
		// Math.abs cannot overflow, but two packages can share a uid.
		info.applicationInfo.uid = 10000 + Math.abs(packageName.hashCode() % 10000);
		info.applicationInfo.name = label;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.sourceDir = apk.getPath();
		info.applicationInfo.publicSourceDir = apk.getPath();
		shadowOf(app().getPackageManager()).installPackage(info);
		shadowOf(app().getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.GRAY));
		return info;
	}

	/** Makes installed apps running, each a launchable app in its own process. */
	public static void runApps(String... packageNames) throws Exception {
		// setProcesses replaces the whole list, so a later call leaves only its own apps running.
		List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		// Process ids count up from 2000 in argument order and restart at each call; in
		// runMailMapsAndMusic, Mail gets 2000, Maps 2001 and Music 2002.
		int pid = 2000;
		for (String packageName : packageNames) {
			// The app must be installed first, or getApplicationInfo throws NameNotFoundException.
			ApplicationInfo info = app().getPackageManager().getApplicationInfo(packageName, 0);
			ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(packageName, pid++,
					new String[] { packageName });
			process.uid = info.uid;
			process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
			processes.add(process);
			ResolveInfo launcher = new ResolveInfo();
			launcher.activityInfo = new ActivityInfo();
			launcher.activityInfo.packageName = packageName;
			launcher.activityInfo.name = packageName + ".Main";
			launcher.activityInfo.processName = packageName;
			launcher.activityInfo.applicationInfo = info;
			// A launcher entry makes the app appear as launchable for MAIN and LAUNCHER intents.
			shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
		}
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
	}

	/** Installs and runs Mail, Maps and Music, using 20000, 90000 and 50000 KB. */
	public static void runMailMapsAndMusic() throws Exception {
		for (String name : new String[] { "Mail", "Maps", "Music" }) {
			installApp("com.example." + name.toLowerCase(), name, "clean");
		}
		runApps("com.example.mail", "com.example.maps", "com.example.music");
		// Memory is set after runApps because setAppMemory finds each app's pid among the running
		// processes.
		setAppMemory("com.example.mail", 20000);
		setAppMemory("com.example.maps", 90000);
		setAppMemory("com.example.music", 50000);
	}

	/** Brings the app to the front, as the user opening it would, and lets a second go by. */
	public static void bringToFront(String packageName) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, packageName + ".Main");
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
		// One second is ServiceRegistry's poll interval, so a registered listener sees the new top
		// package.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** The views the context's window manager shows. */
	public static List<View> windows(Context context) {
		WindowManager windows = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
	}

	/** Sets the memory a running app's process uses. */
	public static void setAppMemory(String packageName, int kilobytes) {
		for (ActivityManager.RunningAppProcessInfo process : ((ActivityManager) app()
				.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
			// Matched by process name, which runApps sets to the package name; a package that is
			// not running records nothing. The kilobytes reach the app as otherPss through
			// ShadowDeviceActivityManager.
			if (process.processName.equals(packageName)) {
				ShadowDeviceActivityManager.memoryKb.put(process.pid, kilobytes);
			}
		}
	}

	/** Sets the cache an installed app holds. */
	public static void setAppCache(String packageName, long bytes) throws Exception {
		PackageStats stats = new PackageStats(packageName);
		stats.cacheSize = bytes;
		// The app must already be installed, since getPackageInfo throws otherwise. For example, 2
		// << 20 bytes gives a 2 MiB cache.
		shadowOf(app().getPackageManager()).addPackage(app().getPackageManager().getPackageInfo(packageName, 0), stats);
	}

	/** A file in the app's cache folder holding the text. */
	public static File file(String name, String content) throws IOException {
		File file = new File(app().getCacheDir(), name);
		file.getParentFile().mkdirs();
		// An existing file of the same name is overwritten, and the text is stored as UTF-8.
		FileOutputStream out = new FileOutputStream(file);
		out.write(content.getBytes("UTF-8"));
		out.close();
		return file;
	}

	public static void setMemory(long totalBytes, long availableBytes) {
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.totalMem = totalBytes;
		memory.availMem = availableBytes;
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
	}

	/** Runs the main looper until the condition holds; fails after 20 seconds. */
	public static void runUntil(Callable<Boolean> condition) throws Exception {
		// The deadline uses the wall clock. The condition is checked before each idle, and the 10
		// ms sleep gives background threads time to run; the last idle runs work posted just as
		// the condition turned true.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting");
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		ShadowLooper.idleMainLooper();
	}

	/** The alarm the scheduler armed for a task. */
	public static ShadowAlarmManager.ScheduledAlarm alarmFor(int task) {
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			// An alarm whose intent lacks the extra reads as -1, so it never matches a real task;
			// the first match is returned.
			if (shadowOf(alarm.operation).getSavedIntent().getIntExtra(ScanAlarmScheduler.checkTypeExtra, -1) == task) {
				return alarm;
			}
		}
		throw new AssertionError("No alarm for task " + task);
	}
}
