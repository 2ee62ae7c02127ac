/*
 * Static helpers shared across the SDK: reading device identifiers and server settings, saving
 * account and virus-forecast fields from a server reply into the jallarenPrefs store, stopping
 * running apps, and deciding which running apps count as unprotected. The helpers build on each
 * other: killUnprotectedApps takes getUnprotectedApps, which filters getHighLevelApps through
 * isExcluded using the launcher and wallpaper package lists, and passes the remaining apps to
 * stopApplications. The preferences reached through NQSPFManager.initInstance are the shared
 * state, and getImei and getSmsCenterCode read values that earlier calls stored there. File
 * helpers cover existence checks, recursive deletion and SHA-1 hashing.
 */
package com.nq.sdk.common.util;

import android.app.ActivityManager;
import android.app.WallpaperInfo;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jallaren.system.DeviceInfo;
import com.jallaren.system.ShellCommand;
import com.jallaren.system.sms.SmsCenterReader;
import com.nq.sdk.ScanLog;
import com.nq.sdk.common.AppInfo;
import com.nq.sdk.common.SdkConfig;
import com.nq.sdk.common.bean.AppQueryCondition;
import com.nq.sdk.common.bean.Application;
import com.nq.sdk.common.i.IPublishCallback;
import com.nq.sdk.common.util.NQSPFManager.EnumJallaRen;
import com.nq.sdk.optimize.ProcessListPrefs;
import com.nq.sdk.protection.model.ProtectCategory;
import com.nq.sdk.scan.bean.ScanResultItem;
import com.nq.sdk.scan.bean.VirusItem;
import com.nq.sdk.scan.cloud.CloudScanHandler;
import com.nq.sdk.scan.leak.AntiLeakManager;
import com.nq.sdk.scan.resultdb.VirusResultDbHelper;
import com.nq.sdk.scan.virusbroadcast.VirusBroadcastInfo;
import com.nq.sdk.scan.virusbroadcast.VirusBroadcastStore;
import com.nq.sdk.service.MainService;
import com.nq.sdk.service.RunningAppLister;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class CommonMethod {
	public static String getSdkKey() {
		return SdkConfig.sdkKey;
	}

	public static String getChannelId(Context context) {
		return SdkConfig.channelId;
	}

	/**
	 * Maps the device API level to a fixed code by range: below 5, 5 to 10, 11 to 13, and 14 and
	 * up. For example, level 10 falls in the second range and returns "351".
	 */
	public static String getPlatformCode(){
		int version = DeviceInfo.getSdkVersion();
		if (version < 5) {
			return "350";
		} else if (version < 11) {
			return "351";
		} else if (version < 14) {
			return "352";
		} else {
			return "353";
		}
	}

	/**
	 * Never returns null: a missing number from TelephonyManager becomes an empty string.
	 */
	public static String getLine1Number(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String line1Number = tm.getLine1Number();
		if (line1Number == null) {
			line1Number = "";
		}
		return line1Number;

	}

	public static String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * Base address of the URL check.
	 */
	public static String getUrlCheckServer(Context context) {
		return SdkConfig.server;
	}

	/**
	 * Starts from the configured server address and replaces its scheme and host with a domain
	 * stored in preferences, when one is set (see replaceServerDomain).
	 */
	public static String getServerAddress(Context context) {
		String address = SdkConfig.serverAddress;
		return replaceServerDomain(context, address);
	}

	/**
	 * Returns true only on an exact, case-sensitive match; a null list gives false rather than an
	 * exception.
	 */
	public static boolean containsPackage(String packageName,
			ArrayList<String> packageList) {
		if (packageList != null) {
			int count = packageList.size();
			for (int i = 0; i < count; i++) {
				if (packageName.compareTo(packageList.get(i)) == 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Reads the value cached in preferences first and asks TelephonyManager only when the cache is
	 * empty. A real value is cached for later calls. When none is available, the zero-filled
	 * fallback is returned but not stored, so the next call asks the system again.
	 */
	public static String getImei(Context context) {
		PrefsWrapper prefs = NQSPFManager.initInstance(context).jallarenPrefs;
		String imei = prefs.getString(EnumJallaRen.imei_value, "");
		if (TextUtils.isEmpty(imei)) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				imei = tm.getDeviceId();
			}

			if (TextUtils.isEmpty(imei)) {
				imei = "000000000000000";
			} else {
				prefs.putString(EnumJallaRen.imei_value, imei);
			}
		}
		return imei;
	}

	/**
	 * Unlike getImei, this value is never cached. An empty or null answer, or a missing
	 * TelephonyManager, gives the zero-filled fallback.
	 */
	public static String getSubscriberId(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String subId = "";
		if (tm != null) {
			subId = tm.getSubscriberId();
		}

		if (TextUtils.isEmpty(subId)) {
			subId = "000000000000000";
		}

		return subId;

	}

	/**
	 * Reads the code afresh and stores it, even if empty, under sms_center_code, which is where
	 * getSmsCenterCode looks for it.
	 */
	public static String fetchSmsCenterCode(Context context) {
		String smsCenterCode = SmsCenterReader.readCenterCode(context);
		PrefsWrapper prefs = NQSPFManager.initInstance(context).jallarenPrefs;
		prefs.putString(EnumJallaRen.sms_center_code, smsCenterCode);
		return smsCenterCode;
	}

	/**
	 * Returns the code saved by fetchSmsCenterCode, or "1" when nothing non-empty has been saved.
	 */
	public static String getSmsCenterCode(Context context) {
		NQSPFManager msp = NQSPFManager.initInstance(context);
		PrefsWrapper prefs = msp.jallarenPrefs;
		String smsCenterCode = prefs.getStringOrEmpty(EnumJallaRen.sms_center_code);
		if (TextUtils.isEmpty(smsCenterCode)) {
			smsCenterCode = "1";
		}
		return smsCenterCode;
	}

	/**
	 * Each byte becomes two lowercase hex digits. Because the formatter treats a negative byte as
	 * unsigned, -1 gives "ff" and 10 gives "0a", so a 20-byte SHA-1 digest yields 40 characters.
	 */
	public static String toHex(byte[] buffer) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < buffer.length; i++) {
			sb.append(String.format("%02x", buffer[i]));
		}
		return sb.toString();
	}

	/**
	 * Stores the account fields of a server reply. When the reply's UID differs from the stored
	 * one (default "0"), the service built by MainService.createIntent(context, 30) is started
	 * before the new UID is written. The UID itself is saved even when null or empty, while the
	 * other fields go through saveIfPresent.
	 */
	public static void saveUserInfo(Context context, ContentValues contentValues) {
		PrefsWrapper prefs = NQSPFManager.initInstance(context).jallarenPrefs;

		String uid = prefs.getString(EnumJallaRen.uid, "0");
		if (!uid.equals(contentValues.getAsString("UID"))) {
			Intent intent = MainService.createIntent(context, 30);
			context.startService(intent);
		}
		saveUid(context, contentValues.getAsString("UID"));
		saveIfPresent("UserType", EnumJallaRen.usertype, contentValues,
				prefs);
		saveIfPresent("LevelName", EnumJallaRen.levelname, contentValues, prefs);
		saveIfPresent("IsRegistered", EnumJallaRen.isregistered, contentValues,
				prefs);
		saveIfPresent("Balance", EnumJallaRen.balance, contentValues, prefs);
		saveIfPresent("ServiceExpiredTime", EnumJallaRen.serviceExpiredTime,
				contentValues, prefs);
		saveIfPresent("ExpiredTime", EnumJallaRen.expiredtime, contentValues,
				prefs);
		// Both this key and ExpiredTime write to expiredtime. Because this call comes later, a
		// non-empty memberExpriedTime wins when both are present.
		saveIfPresent("memberExpriedTime", EnumJallaRen.expiredtime, contentValues,
				prefs);
		saveIfPresent("PurchasedVirusVersion", EnumJallaRen.purchasedvirusversion,
				contentValues, prefs);
		saveIfPresent("LatestVirusVersion", EnumJallaRen.latestvirusversion,
				contentValues, prefs);
		saveIfPresent("isMember", EnumJallaRen.ismember, contentValues,
				prefs);

		// Forecast fields travel in the same reply, so every save also tries to store a virus
		// broadcast.
		saveVirusBroadcast(context, contentValues);
	}

	/**
	 * Writes only when the key exists and its value is non-empty, so absent or blank fields keep
	 * their previously stored value.
	 */
	private static void saveIfPresent(String contentKey, EnumJallaRen enumKey,
			ContentValues contentValues, PrefsWrapper prefs) {
		if (contentValues.containsKey(contentKey)) {
			String value = contentValues.getAsString(contentKey);
			if (!TextUtils.isEmpty(value)) {
				prefs.putString(enumKey, value);
			}
		}
	}

	private static void saveUid(Context context, String uid) {
		NQSPFManager msp = NQSPFManager.initInstance(context);
		PrefsWrapper prefs = msp.jallarenPrefs;
		prefs.putString(EnumJallaRen.uid, uid);
	}

	/**
	 * Builds a VirusBroadcastInfo from the reply but stores it only when vfName, Type, Alias, Desc
	 * and WapUrl are all present as keys. Their values may still be empty, in which case the
	 * matching setter is skipped. The send time is stamped with the current clock just before
	 * storing.
	 */
	public static void saveVirusBroadcast(Context context,
			ContentValues contentValues) {
		ScanLog.logDebug("CommonMethod", "saveVirusForecastInfo");
		VirusBroadcastInfo broadcastInfo = new VirusBroadcastInfo();
		if (contentValues.containsKey("vfName")) {
			String virusName = contentValues.getAsString("vfName");
			if (!TextUtils.isEmpty(virusName)) {
				broadcastInfo.setVirusName(virusName);
			}
			String level = contentValues.getAsString("level");
			if (!TextUtils.isEmpty(level)) {
				broadcastInfo.setLevel(level);
			}

			// When levelValue is non-empty it overwrites the level taken from the level key,
			// because both go through setLevel.
			String levelValue = contentValues.getAsString("levelValue");
			if (!TextUtils.isEmpty(levelValue)) {
				broadcastInfo.setLevel(levelValue);
			}

			// get type
			if (contentValues.containsKey("Type")) {
				String type = contentValues.getAsString("Type");
				if (!TextUtils.isEmpty(type)) {
					broadcastInfo.setType(type);
				}
				// get Alias
				if (contentValues.containsKey("Alias")) {
					String alias = contentValues.getAsString("Alias");
					if (!TextUtils.isEmpty(alias)) {
						broadcastInfo.setAlias(alias);
					}

					if (contentValues.containsKey("Desc")) {
						String desc = contentValues.getAsString("Desc");
						if (!TextUtils.isEmpty(desc)) {
							broadcastInfo.setDesc(desc);
						}
						// get wapUrl
						if (contentValues.containsKey("WapUrl")) {
							String wapUrl = contentValues.getAsString("WapUrl");
							if (!TextUtils.isEmpty(wapUrl)) {
								broadcastInfo.setWapurl(wapUrl);
							}
							broadcastInfo.setSendTime(System
									.currentTimeMillis());
							ScanLog.logDebug("CommonMethod",
									"addVirusBroadcastInfo");
							VirusBroadcastStore.addVirusBroadcastInfo(context, broadcastInfo);
						}
					}
				}
			}

		}

	}

	/**
	 * When a ServerDomain is stored, it replaces the first scheme-and-host prefix of the address.
	 * The regex matches http or https, then letters, digits, dots, dashes, underscores and colons
	 * (so a port is included), up to and including the first slash. That slash is consumed, which
	 * is why a trailing slash is added to the domain first. The path after the prefix is kept, and
	 * an address without such a prefix is returned unchanged.
	 */
	public static String replaceServerDomain(Context context,
			String serverAddress) {
		NQSPFManager msp = NQSPFManager.initInstance(context);
		PrefsWrapper prefs = msp.jallarenPrefs;

		String domain = prefs.getString(EnumJallaRen.ServerDomain, "");
		if (!TextUtils.isEmpty(domain)) {
			if (!domain.endsWith("/")) {
				domain = domain + "/";
			}
			serverAddress = serverAddress.replaceFirst(
					"(http|https):\\/\\/[a-zA-Z0-9\\.\\-_:]+\\/", domain);
		}
		return serverAddress;
	}

	/**
	 * On a rooted device, all packages are first killed in one root shell batch. Each app is then
	 * still stopped through ActivityManager and RunningAppLister, because stopApplication is
	 * called with useShell false.
	 */
	public static void stopApplications(Context context,
			Application[] applications) {
		if (applications == null || applications.length == 0) {
			return;
		}

		if (CloudScanHandler.isDeviceRooted()) {
			killApplicationsByShell(context, applications);
		}

		for (int i = 0; i < applications.length; i++) {
			stopApplication(context, applications[i], false);
		}
	}

	/**
	 * result starts at -1 and changes only when the root shell runs, and only a result of 0 from
	 * that shell skips the ActivityManager step. So without root, without a pid, or with useShell
	 * false, the ActivityManager kill always happens. RunningAppLister.forceStopApp runs in every
	 * case.
	 */
	public static void stopApplication(Context context,
			Application application, boolean useShell) {
		int result = -1;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// use android shell to kill application
		if (useShell && CloudScanHandler.isDeviceRooted()
				&& application.pid != 0) {
			result = ShellCommand.runAsRoot("service call activity 79 s16 "
					+ application.packageName);
		}

		if (result != 0) {
			if (AppInfo.isApiLevel8OrLater()) {
				am.killBackgroundProcesses(application.packageName);
			} else {
				// killBackgroundProcesses is not available before API level 8
				am.restartPackage(application.packageName);
			}
		}

		RunningAppLister.forceStopApp(context, application);
	}

	/**
	 * Builds one shell command per package and runs them together in a single runAsRoot call.
	 * Nothing happens unless the device is rooted and the array is non-empty.
	 */
	public static void killApplicationsByShell(Context context,
			Application[] applications) {
		if (applications == null || applications.length <= 0
				|| !CloudScanHandler.isDeviceRooted()) {
			return;
		}

		String[] commands = new String[applications.length];
		for (int i = 0; i < applications.length; i++) {
			commands[i] = "service call activity 79 s16 "
					+ applications[i].packageName;
		}

		ShellCommand.runAsRoot(commands);
	}

	/**
	 * Children are deleted before their directory, because a non-empty directory cannot be
	 * removed. listFiles returns null on an I/O error, in which case only the delete of the
	 * directory itself is tried. Failures are not reported to the caller.
	 */
	public static void deleteRecursively(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteRecursively(child);
				}
			}
		}
		file.delete();
	}

	/**
	 * True only when the package declares at least one requested permission; an unknown package or
	 * a lookup error gives false.
	 */
	public static boolean hasRequestedPermissions(Context context,
			String packageName) {
		PackageManager pm = context.getPackageManager();
		try {
			String[] requestedPermissions = pm.getPackageInfo(packageName,
					PackageManager.GET_PERMISSIONS).requestedPermissions;
			if (requestedPermissions != null && requestedPermissions.length > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns at once; results arrive on publishCallback from AppPublishThread and its per-app
	 * threads.
	 */
	public static void publishProtectApps(Context context,
			ProtectCategory protectCategory, IPublishCallback publishCallback) {
		new AppPublishThread(publishCallback, context, protectCategory).start();
	}

	/**
	 * With isPut, the package is added to the black or white list chosen by isToBlackList;
	 * otherwise it is removed from that list if present.
	 */
	public static void optimizeApp(Context context, String packageName,
			boolean isToBlackList, boolean isPut) {
		if (isPut) {
			// add app to black or white list
			if (isToBlackList) {
				ProcessListPrefs.addBlack(context, packageName);
			} else {
				ProcessListPrefs.addWhite(context, packageName);
			}
		} else {
			if (isToBlackList) {
				if (ProcessListPrefs.isBlack(context, packageName)) {
					ProcessListPrefs.removeBlack(context, packageName);
				}
			} else {
				if (ProcessListPrefs.isWhite(context, packageName)) {
					ProcessListPrefs.removeWhite(context, packageName);
				}
			}
		}

	}

	/**
	 * Black-listed packages count as exempt, so isPackageToScan rejects them.
	 */
	public static boolean isOptimizeExempt(Context context, String packageName) {
		return ProcessListPrefs.isBlack(context, packageName);
	}

	/**
	 * Returns true (excluded) for a null package or context, the SDK's own package, a white-listed
	 * package, any name ending in .fm, or a package for which isPackageToScan is true. For
	 * example, a home launcher that is not black-listed makes isPackageToScan true and is
	 * excluded, while a black-listed launcher is not excluded by that rule.
	 */
	public static boolean isExcluded(Context context, String packageName,
			ArrayList<String> homePackages,
			ArrayList<String> wallpaperPackages) {
		if (packageName == null
				|| context == null
				|| packageName.equals(AppInfo.getPackageName(context))
				|| ProcessListPrefs.isWhite(context, packageName)
				|| packageName.endsWith(".fm")
				|| isPackageToScan(context, packageName, homePackages,
						wallpaperPackages)) {

			return true;
		} else {
			return false;
		}

	}

	public static boolean isPackageToScan(Context context, String packageName,
			ArrayList<String> homePackages,
			ArrayList<String> wallpaperPackages) {
		return isPackageScannable(context, packageName, homePackages,
				wallpaperPackages) && !isOptimizeExempt(context, packageName);
	}

	/**
	 * An empty name gives false. A package in homePackages, or one offering an input-method or
	 * wallpaper service, keeps the initial true. Any other package is true only if it appears in
	 * wallpaperPackages.
	 */
	public static boolean isPackageScannable(Context context,
			String packageName, ArrayList<String> homePackages,
			ArrayList<String> wallpaperPackages) {
		boolean scannable = true;
		if (TextUtils.isEmpty(packageName)) {
			scannable = false;
		} else if ((homePackages == null || !homePackages.contains(packageName))
				&& !hasInputMethodService(context, packageName)
				&& !hasWallpaperService(context, packageName)) {
			// launcher, input method and wallpaper packages stay true
			scannable = containsPackage(packageName, wallpaperPackages);
		}

		return scannable;
	}

	/**
	 * Looks for any service guarded by BIND_INPUT_METHOD; an unknown package or a lookup failure
	 * gives false.
	 */
	private static boolean hasInputMethodService(Context context,
			String packageName) {
		boolean hasService = false;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm
					.getPackageInfo(packageName, PackageManager.GET_SERVICES);
			ServiceInfo[] services = pi.services;
			if (services != null) {
				for (int i = 0; i < services.length; i++) {
					ServiceInfo service = services[i];
					if (service.permission != null) {
						if (service.permission
								.equals("android.permission.BIND_INPUT_METHOD")) {
							return true;
						}
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (Exception e) {
		}

		return hasService;
	}

	/**
	 * Same check as hasInputMethodService, but for BIND_WALLPAPER.
	 */
	private static boolean hasWallpaperService(Context context,
			String packageName) {
		boolean hasService = false;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm
					.getPackageInfo(packageName, PackageManager.GET_SERVICES);
			ServiceInfo[] services = pi.services;
			if (services != null) {
				for (int i = 0; i < services.length; i++) {
					ServiceInfo service = services[i];
					if (service.permission != null) {
						if (service.permission
								.equals("android.permission.BIND_WALLPAPER")) {
							return true;
						}
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (Exception e) {
		}

		return hasService;
	}

	/**
	 * Any exception from the check, such as one caused by a null name, gives false.
	 */
	public static boolean fileExists(String fileName) {
		try {
			File f = new File(fileName);
			return f.exists();
		} catch (Exception e) {

		}

		return false;
	}

	/**
	 * Errors, including a missing parent directory, are printed and swallowed, so the caller is
	 * not told whether the file exists afterwards.
	 */
	public static void createFileIfMissing(String fileName) {
		try {
			File f = new File(fileName);
			if (!f.exists()) {
				f.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Streams the file through SHA-1 in 20480-byte chunks and returns the lowercase hex digest of
	 * 40 characters. A missing file throws from the FileInputStream constructor. A failure during
	 * reading or hashing is printed and gives null, and the stream is closed in that case too.
	 */
	public static String getFileSha1(String fileName) throws IOException {
		File file = new File(fileName);
		FileInputStream fis = new FileInputStream(file);

		String sha1 = null;
		MessageDigest mdTemp;
		try {
			mdTemp = MessageDigest.getInstance("SHA-1");
			byte[] buffer = new byte[20480];
			int length;
			while ((length = fis.read(buffer)) > 0) {
				mdTemp.update(buffer, 0, length);
			}

			sha1 = toHex(mdTemp.digest());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			fis.close();
		}
		return sha1;
	}

	/**
	 * Returns the virus name of the first result with type 2 whose package matches
	 * case-insensitively, or null when none matches.
	 */
	private static String findVirusName(String packageName,
			List<ScanResultItem> scanItems) {
		String virusName = null;
		if (scanItems != null && scanItems.size() > 0) {
			for (ScanResultItem item : scanItems) {
				if (item.type == 2
						&& item.packageName.equalsIgnoreCase(packageName)) {
					virusName = item.virusName;
					break;
				}
			}
		}
		return virusName;
	}

	/**
	 * Crosses the currently running high-level apps with the stored scan results, so a detected
	 * app that is not running is not returned. The list is empty when either source is empty.
	 */
	public static ArrayList<VirusItem> getVirusApps(Context context) {
		ArrayList<VirusItem> virusApps = new ArrayList<VirusItem>();
		List<ScanResultItem> scanItems = VirusResultDbHelper
				.loadVirusResults(context);
		if (scanItems != null && scanItems.size() > 0) {
			ArrayList<Application> list = CommonMethod.getHighLevelApps(context);
			if (list != null && list.size() > 0) {
				final int num = list.size();
				for (int i = 0; i < num; i++) {
					String virusName = findVirusName(list.get(i).packageName,
							scanItems);
					if (virusName != null) {
						VirusItem item = new VirusItem();
						item.packageName = list.get(i).packageName;
						item.virusName = virusName;
						virusApps.add(item);
					}
				}
			}
		}

		return virusApps;

	}

	/**
	 * The match is case-insensitive. Null items and items with empty package names are skipped,
	 * and an empty name or list gives false.
	 */
	public static boolean isInScanResults(String packageName,
			List<ScanResultItem> scanResults) {
		if (scanResults != null && scanResults.size() > 0
				&& !TextUtils.isEmpty(packageName)) {
			for (ScanResultItem item : scanResults) {
				if (item != null) {
					if (!TextUtils.isEmpty(item.packageName)) {
						if (item.packageName.equalsIgnoreCase(packageName)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns an empty list instead of failing when the package manager call throws.
	 */
	public static List<PackageInfo> getInstalledPackages(Context context) {
		List<PackageInfo> packageInfoList = new ArrayList<PackageInfo>();
		try {
			PackageManager pm = context.getPackageManager();
			packageInfoList = pm.getInstalledPackages(0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return packageInfoList;
	}

	/**
	 * Asks RunningAppLister for running apps, with appLevel set to 3 in the query condition.
	 */
	public static ArrayList<Application> getHighLevelApps(Context context) {
		AppQueryCondition condition = new AppQueryCondition();
		condition.appLevel = 3;
		return RunningAppLister.getRunningApps(context, condition);
	}

	/**
	 * Collects the package of every activity that handles the HOME category; a package with
	 * several such activities is listed once per activity.
	 */
	public static ArrayList<String> getHomeLauncherPackages(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory("android.intent.category.HOME");
		final PackageManager pm = context.getPackageManager();
		final List<ResolveInfo> apps = pm.queryIntentActivities(intent,
				PackageManager.GET_INTENT_FILTERS);

		ArrayList<String> list = new ArrayList<String>();

		if (apps != null) {
			for (ResolveInfo app : apps) {
				if (app != null) {
					list.add(app.activityInfo.applicationInfo.packageName);
				}
			}
		}

		return list;
	}

	/**
	 * Takes the package of each wallpaper service whose metadata parses into a WallpaperInfo;
	 * services whose metadata fails to parse are skipped.
	 */
	public static ArrayList<String> getWallpaperPackages(Context context) {
		ArrayList<String> list = new ArrayList<String>();
		PackageManager packageManager = context.getPackageManager();
		Intent wpIntent = new Intent(
				"android.service.wallpaper.WallpaperService");
		List<ResolveInfo> services = packageManager.queryIntentServices(
				wpIntent, PackageManager.GET_META_DATA);
		WallpaperInfo wallpaper;

		int size = services.size();
		for (int i = 0; i < size; i++) {
			ResolveInfo ri = services.get(i);
			try {
				wallpaper = new WallpaperInfo(context, ri);
			} catch (XmlPullParserException e) {
				continue;
			} catch (IOException e) {
				continue;
			}
			list.add(wallpaper.getPackageName());
		}
		return list;
	}

	/**
	 * Returns the running high-level apps minus those isExcluded rejects. The launcher and
	 * wallpaper lists are built once and reused for every app.
	 */
	public static ArrayList<Application> getUnprotectedApps(Context context) {
		ArrayList<Application> list = CommonMethod.getHighLevelApps(context);
		ArrayList<String> homePackages = getHomeLauncherPackages(context);
		ArrayList<String> wallpaperPackages = getWallpaperPackages(context);

		ArrayList<Application> resultList = new ArrayList<Application>();

		for (Application app : list) {
			String packageName = app.packageName;
			if (!isExcluded(context, packageName, homePackages,
					wallpaperPackages)) {
				resultList.add(app);
			}
		}
		return resultList;
	}

	/**
	 * The returned count is the number of apps passed to stopApplications, not a count of
	 * confirmed stops.
	 */
	public static int killUnprotectedApps(Context context) {
		int killedCount = 0;
		List<Application> list = getUnprotectedApps(context);
		if (list != null) {
			Application[] arr = new Application[]{};
			arr = list.toArray(arr);
			stopApplications(context, arr);
			killedCount = list.size();
		}

		return killedCount;
	}

	/**
	 * Tries the app's own lib directory first, then /system/lib, and finally System.loadLibrary
	 * with the bare name. For example, libName "libfoo.so" gives substring(3, 6) = "foo", so
	 * libName must have the three-character prefix and a dot.
	 */
	public static void loadNativeLibrary(String libName) {
		String libPath = "/data/data/"
				+ AppInfo.getPackageName(null) + "/lib/";

		File file = new File(libPath + libName);
		if (file.exists()) {
			System.load(file.getAbsolutePath());
		} else {
			file = new File("/system/lib/" + libName);
			if (file.exists()) {
				System.load(file.getAbsolutePath());
			} else {
				System.loadLibrary(libName.substring(3,
						libName.indexOf(".")));
			}
		}
	}

	/**
	 * True when stored scan results exist, or when a finished leak check left disabled leaks.
	 */
	public static boolean hasVirusRecords(Context context) {
		return hasScanResults(context) || hasLeakRecords(context);
	}

	public static boolean hasScanResults(Context context) {
		List<ScanResultItem> resultItems = VirusResultDbHelper
				.loadVirusResults(context);
		if (resultItems != null && resultItems.size() >= 1) {
			return true;
		}
		return false;
	}

	/**
	 * The leak count is consulted only once LeakCheckPrefs reports the check as done.
	 */
	public static boolean hasLeakRecords(Context context) {
		return LeakCheckPrefs.isLeakCheckDone(context)
				&& getLeakCount(context) > 0;
	}

	public static int getLeakCount(Context context) {
		return AntiLeakManager.getInstance(context).getDisabledLeakCount();
	}
}
