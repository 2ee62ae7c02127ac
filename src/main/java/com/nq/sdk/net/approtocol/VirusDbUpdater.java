package com.nq.sdk.net.approtocol;

import android.content.Context;

import com.jallaren.system.DeviceInfo;
import com.nq.sdk.net.approtocol.processor.VirusDbDownloadProcessor;
import com.nq.sdk.net.approtocol.processor.VirusDbUpdateProcessor;
import com.nq.sdk.net.approtocol.processor.VirusVersionProcessor;
import com.nq.sdk.scan.i.IUpdateVirusDBCallback;

/**
 * The virus-database update: command 11 asks whether there is a newer database, 12 which file
 * holds it, 13 downloads that file and hands it to the engine.
 */
public class VirusDbUpdater {
	/** Cleared once a background check has started its download. */
	public static boolean updateInProgress = false;

	/** An update the user asked for. */
	public static void update(Context context, IUpdateVirusDBCallback callback) {
		// The user's update starts at command 11, step 0. The callback is the only place its
		// outcome is reported.
		new VirusDbUpdateProcessor(context, callback).startCommand(11, 0);
	}

	/** The periodic check in the background; it downloads only for members. */
	public static void checkUpdate(Context context) {
		// Offline, nothing starts, and nothing is reported because there is no callback.
		if (DeviceInfo.isNetworkConnected(context)) {
			VirusDbUpdateProcessor processor = new VirusDbUpdateProcessor(context, null);
			// Marks the run as background, so it downloads only for members.
			processor.setBackground(true);
			processor.startCommand(11, 0);
		}
	}

	public static void startUpdate(Context context, String latestVersion, IUpdateVirusDBCallback callback) {
		new VirusVersionProcessor(context, latestVersion, callback).startCommand(12, 0);
	}

	public static void startUpdateWithFile(Context context, String version, String lvfName,
			IUpdateVirusDBCallback callback) {
		VirusDbDownloadProcessor processor = new VirusDbDownloadProcessor(context, callback);
		// The file name and version are set on the processor before its command starts.
		processor.setFileName(lvfName);
		processor.setVersion(version);
		processor.startCommand(13, 0);
	}
}
