package com.nq.sdk.scan.impl;

import android.content.Context;

import com.nq.sdk.scan.bean.ProtectionLog;
import com.nq.sdk.scan.bean.ScanMode;
import com.nq.sdk.scan.bean.ScanResultItem;
import com.nq.sdk.scan.bean.ScanResultStatus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

/**
 * The scan logs, one line each in files of the app: the operation log has a line per scan
 * ("time<TAB>mode<TAB>items scanned<TAB>threats<TAB>status"), the threat log a line per threat
 * found ("time<TAB>app or file<TAB>virus name").
 */
public class ScanLogManager {
	public static final int OPERATION_LOG = 1;
	public static final int THREAT_LOG = 2;

	private static final String OPERATION_FILE = "scan_operation.log";
	private static final String THREAT_FILE = "scan_threat.log";

	/**
	 * Synchronized with the readers and clearLog, so all of a scan's lines are written together.
	 */
	static synchronized void addScan(Context context, ScanMode mode, long scanned, List<ScanResultItem> threats,
			ScanResultStatus status) {
		// One timestamp for the operation line and all its threat lines, so they can be matched
		// up.
		long now = System.currentTimeMillis();
		// getProtectionLogInfo reads field 0 as the time and field 3 as the threat count, so this
		// column order must stay.
		append(context, OPERATION_FILE, now + "\t" + mode + "\t" + scanned + "\t" + threats.size() + "\t" + status);
		for (ScanResultItem item : threats) {
			append(context, THREAT_FILE, now + "\t" + (item.packageName != null ? item.packageName : item.fullPath)
					+ "\t" + item.virusName);
		}
	}

	/** Clears the log OPERATION_LOG or THREAT_LOG, or both for any other id. */
	public static synchronized void clearLog(int logId, Context context) {
		if (logId != THREAT_LOG) {
			new File(context.getFilesDir(), OPERATION_FILE).delete();
		}
		if (logId != OPERATION_LOG) {
			new File(context.getFilesDir(), THREAT_FILE).delete();
		}
	}

	public static synchronized Vector getOperationLogList(Context context) {
		return read(context, OPERATION_FILE);
	}

	public static synchronized Vector getThreatLogList(Context context) {
		return read(context, THREAT_FILE);
	}

	public static synchronized ProtectionLog getProtectionLogInfo(Context context) {
		ProtectionLog log = new ProtectionLog();
		for (Object line : read(context, OPERATION_FILE)) {
			String[] fields = ((String) line).split("\t");
			// Every line counts as a scan, including cancelled and failed ones.
			log.scanCount++;
			// A line with fewer than four fields, or a non-number here, throws and ends the whole
			// summary.
			log.threatCount += Integer.parseInt(fields[3]);
			// Lines are in append order, so the last line sets the latest scan time.
			log.lastScanTime = Long.parseLong(fields[0]);
		}
		return log;
	}

	private static void append(Context context, String name, String line) {
		try {
			// true appends. The file is created in the app's files directory on the first write.
			FileWriter writer = new FileWriter(new File(context.getFilesDir(), name), true);
			try {
				writer.write(line + "\n");
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			// A log that cannot be written loses the line; the scan itself is not affected.
		}
	}

	private static Vector<String> read(Context context, String name) {
		// A missing or unreadable file gives an empty list, never null.
		Vector<String> lines = new Vector<String>();
		File file = new File(context.getFilesDir(), name);
		if (!file.exists()) {
			return lines;
		}
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					lines.add(line);
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			// An unreadable log reads as empty.
		}
		return lines;
	}
}
