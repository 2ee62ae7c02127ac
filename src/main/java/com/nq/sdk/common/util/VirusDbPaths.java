/*
 * Builds paths under the virusdb folder in the files directory and installs the bundled virus
 * databases there. copyVirusDbAssets compares the bundled version from AppInfo with the virusDBVer
 * stored in imConfigPrefs. It copies each of six database assets when that file is missing or the
 * bundled version is newer, then stores the bundled version. The path getters only build strings,
 * except getZipTempDirPath, which creates its folder.
 */
package com.nq.sdk.common.util;

import android.content.Context;

import com.jallaren.io.FileUtils;
import com.nq.sdk.common.AppInfo;
import com.nq.sdk.common.util.NQSPFManager.EnumIMConfig;

import java.io.File;
import java.io.IOException;

public class VirusDbPaths {

	public static String getUpdateFilePath(Context context) {
		return context.getFilesDir() + "/virusdb/update.dat";
	}

	public static String getVirusDbPaths(Context context) {
		StringBuffer paths = new StringBuffer();

		// Entries ending in * are kept as patterns, while nqwhitelist.db is a single file name.
		paths.append(context.getFilesDir() + "/virusdb/nqvirus.db*");
		paths.append(context.getFilesDir() + "/virusdb/mnqvirus.db*");
		paths.append(context.getFilesDir() + "/virusdb/extra.db*");
		paths.append(context.getFilesDir() + "/virusdb/cfg.db*");
		paths.append(context.getFilesDir() + "/virusdb/nqwhitelist.db");

		return paths.toString();
	}

	public static String getAndroidVirusDbPaths(Context context) {
		StringBuffer paths = new StringBuffer();

		paths.append(context.getFilesDir() + "/virusdb/nqandroidvirus.db*");
		paths.append(context.getFilesDir() + "/virusdb/extra.db");

		return paths.toString();
	}

	public static String getZipTempDirPath(Context context) {
		File f = new File(context.getFilesDir() + "/virusdb/tmpzip/");
		// The folder is created on first request; later calls find it and only return the path.
		if (!f.exists()) {
			f.mkdir();
		}

		return f.getAbsolutePath();
	}

	public static void copyVirusDbAssets(Context context) throws IOException {
		boolean copy;
		File dataPath = new File(context.getFilesDir() + "/virusdb");
		// The folder must exist before any database file is written into it.
		if (!dataPath.exists()) {
			dataPath.mkdir();
		}

		String localFileDir = dataPath.getAbsolutePath() + "/";

		String currentAPKVirusDBVersion = AppInfo.getDefaultVirusDbVersion(context);
		NQSPFManager spfManager = NQSPFManager.initInstance(context);
		String installedVirusDBVersion = spfManager.imConfigPrefs.getString(
				EnumIMConfig.virusDBVer, "");
		File targetFile = null;

		// each database is copied when missing or when the bundled version is newer
		targetFile = new File(localFileDir + "nqvirus.db");
		// Versions compare as strings, which follows date order because they are fixed-width
		// yyyyMMdd. For example, "20261201" against a stored "20260101" is greater, so every file
		// is recopied even when present.
		copy = !targetFile.exists()
				|| currentAPKVirusDBVersion.compareTo(installedVirusDBVersion) > 0;
		if (copy) {
			FileUtils.copyStreamToFile(context, context.getAssets().open(
					"nqvirus.db"), targetFile);
		}

		targetFile = new File(localFileDir + "extra.db");
		copy = !targetFile.exists()
				|| currentAPKVirusDBVersion.compareTo(installedVirusDBVersion) > 0;
		if (copy) {
			FileUtils.copyStreamToFile(context, context.getAssets().open(
					"extra.db"), targetFile);
		}

		targetFile = new File(localFileDir + "cfg.db");
		copy = !targetFile.exists()
				|| currentAPKVirusDBVersion.compareTo(installedVirusDBVersion) > 0;
		if (copy) {
			FileUtils.copyStreamToFile(context, context.getAssets().open(
					"cfg.db"), targetFile);
		}

		targetFile = new File(localFileDir + "nqandroidvirus.db");
		copy = !targetFile.exists()
				|| currentAPKVirusDBVersion.compareTo(installedVirusDBVersion) > 0;
		if (copy) {
			FileUtils.copyStreamToFile(context, context.getAssets().open(
					"nqandroidvirus.db"), targetFile);
		}
		
		targetFile = new File(localFileDir + "mnqvirus.db");
		copy = !targetFile.exists()
				|| currentAPKVirusDBVersion.compareTo(installedVirusDBVersion) > 0;
		if (copy) {
			FileUtils.copyStreamToFile(context, context.getAssets().open(
					"mnqvirus.db"), targetFile);
		}
		
		targetFile = new File(localFileDir + "nqwhitelist.db");
		copy = !targetFile.exists()
				|| currentAPKVirusDBVersion.compareTo(installedVirusDBVersion) > 0;
		if (copy) {
			FileUtils.copyStreamToFile(context, context.getAssets().open(
					"nqwhitelist.db"), targetFile);
		}

		// The version is stored only after all six copies. If opening an asset throws IOException,
		// the method exits first and the next call retries the copies.
		if (currentAPKVirusDBVersion
				.compareTo(installedVirusDBVersion) > 0) {
			NQSPFManager.initInstance(context).imConfigPrefs.putString(EnumIMConfig.virusDBVer,
					currentAPKVirusDBVersion);
		}
	}
}
