/*
 * Static helpers for package flags and versions, memory sizes and int-to-byte conversion.
 * readTotalMemory finds the MemTotal label in /proc/meminfo with matchesAt and hands the index
 * just after it to parseMemValue. Its result is stored once in totalMemory when the class is
 * initialized.
 */
package com.jallaren.system;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SystemInfo {
    
	/**
	 * Set by the static initializer; 0 when /proc/meminfo can't be read or has no MemTotal label
	 * within its first 1024 bytes.
	 */
	public static long totalMemory;
	
	static {
		totalMemory = readTotalMemory();
	}
	
	/**
	 * Parses the first run of ASCII digits between idx and the next newline and scales it by 1024,
	 * so "MemTotal:  2048 kB" read from after the label gives 2097152; returns 0 if no digit
	 * appears before the newline or the buffer end.
	 */
	public static long parseMemValue(byte[] buffer, int idx) {
		while (idx < buffer.length && buffer[idx] != '\n') {
			if (buffer[idx] >= '0' && buffer[idx] <= '9') {
				int start = idx;
				idx++;
				while (idx < buffer.length && buffer[idx] >= '0'
						&& buffer[idx] <= '9') {
					idx++;
				}
				String str = new String(buffer, 0, start, idx - start);
				return ((long) Integer.parseInt(str)) * 1024;
			}
			idx++;
		}
		return 0;
	}

	/**
	 * Compares bytes to chars one to one, so only ASCII queries can match; the strict less-than
	 * means a match ending on the buffer's last byte is not reported.
	 */
	public static boolean matchesAt(byte[] buffer, int index, String query) {
		boolean matched = false;
		int queryLength = query.length();
		int bufferIndex = index;
		if (bufferIndex + queryLength < buffer.length) {
			for (int ni = 0; ni < queryLength; ++ni, ++bufferIndex) {
				if (buffer[bufferIndex] != query.charAt(ni)) {
					return false;
				}
			}
			matched = true;
		}

		return matched;
	}
	
	/**
	 * Check whether a package is system app
	 * @param packageName package name
	 * @param context context 
	 * @return whether the package is system app
	 */
	public static boolean isSystemPackage(String packageName, Context context) {

		// Stays 0 when the package is not found, which makes the method return false.
		int appFlag = 0;

		PackageManager pm = context.getPackageManager();

		try {
			ApplicationInfo appInfo = pm.getPackageInfo(packageName, 0).applicationInfo;
			appFlag = appInfo.flags;
		} catch (PackageManager.NameNotFoundException e) {
		}

		if ((appFlag & ApplicationInfo.FLAG_SYSTEM) != 1) {
			return false;
		}

		return true;
	}
	
	/**
	 * Check whether app is system app
	 * @param info application info
	 * @return whether the app is system app
	 */
	public static boolean isSystemApp(ApplicationInfo info) {
		return (info.flags & ApplicationInfo.FLAG_SYSTEM) == 1;
	}

	/**
	 * Read total memory from "/proc/meminfo"
	 * @return total memory size
	 */
	public static long readTotalMemory() {

		long totalMem = 0L;
		try {
			byte[] buffer = new byte[1024];
			FileInputStream is = new FileInputStream("/proc/meminfo");
			// A single read of at most 1024 bytes; a return of -1 skips the scan below and leaves
			// 0.
			int len = is.read(buffer);
			is.close();

			final String label = "MemTotal";

			for (int i = 0; i < len; i++) {
				boolean find = matchesAt(buffer, i, label);
				if (find) {
					// Skips past the label so parsing starts at the colon and spaces before the
					// number.
					i += label.length();
					totalMem = parseMemValue(buffer, i);
					break;
				}
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}

		return totalMem;
	}
	
	/**
	 * Get available memory
	 * @param context context
	 * @return available memory size
	 */
	public static long getAvailableMemory(Context context) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		manager.getMemoryInfo(memoryInfo);

		return memoryInfo.availMem;
	}
	
	/**
	 * Little-endian order: 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}.
	 */
	public static byte[] intToBytes(int value) {
		byte[] bytes = new byte[4];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) ((value >> i * 8) & 0xFF);
		return bytes;
	}	
	
	public static String getVersionCode(String pkgName, Context context) {
		PackageManager pm = context.getPackageManager();

		String version = null;
		try {
			PackageInfo pi = pm.getPackageInfo(pkgName,
					PackageManager.GET_ACTIVITIES);

			version = "" + pi.versionCode;

		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}

		// Also covers the not-found case, where version is still null.
		if (TextUtils.isEmpty(version)) {
			version = "1";
		}
		return version;

	}
	
	public static String getVersionName(String pkgName, Context context) {
		PackageManager pm = context.getPackageManager();

		String version = null;
		try {
			PackageInfo pi = pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
			version = pi.versionName;

		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
		// Falls back when the package is missing or its versionName is null or empty.
		if (TextUtils.isEmpty(version)) {
			version = "nq.1";
		}
		return version;
	}	
}
