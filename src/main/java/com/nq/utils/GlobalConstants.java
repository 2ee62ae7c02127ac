/*
 * Public static fields holding values shared across the app. These are an API key, a week in
 * milliseconds, a default ratio, and external-storage paths for encrypted and plain backups of
 * call logs, messages and contacts. They also hold server result codes, a server-down message and
 * broadcast action strings. None of the fields is final, so any code can reassign them. The paths
 * are computed once, when the class is first loaded.
 */
package com.nq.utils;

import android.os.Environment;

public class GlobalConstants {

	// API key
	public static String apiKey = "API_KEY_PLACEHOLDER";
	/**
	 * 7*24*60*60*1000 is 604,800,000, which fits in an int, so the product does not overflow
	 * before it is widened to long.
	 */
	public static long weekMillis = 7*24*60*60*1000;
	
	public static float defaultRatio = 5.0f;
	
	//TheftReport Backup Path
	//Encrypted Files.
	public static String callLogBackupPath = Environment.getExternalStorageDirectory().getPath() + "/call_logs_backup_encrypted.csv";
	public static String smsBackupPath = Environment.getExternalStorageDirectory().getPath() + "/messages_backup_encrypted.csv";
	public static String contactBackupPath = Environment.getExternalStorageDirectory().getPath() + "/contact_backup_encrypted.vcf";
	
	//Plain text files
	public static String callLogPlainBackupPath = Environment.getExternalStorageDirectory().getPath() + "/call_logs_backup.csv";
	public static String smsPlainBackupPath = Environment.getExternalStorageDirectory().getPath() + "/messages_backup.csv";
	public static String contactPlainBackupPath = Environment.getExternalStorageDirectory().getPath() + "/contact_backup.vcf";
	
	//UpdateServerResponse Codes
	public static String resultCodeOk = "1000"; 
	public static int resultCodeFail = 1001;
	public static String resultCodeRetry = "1002";
	public static int resultCodeTimeout = 1003;
	
	//ServerError Message
	public static String serverDownMessage = "Server down.";
	//Broadcast Actions
	public static String actionSimStateChanged = "android.intent.action.SIM_STATE_CHANGED";
	public static String actionBatteryLow = "android.intent.action.BATTERY_LOW";
	public static String actionConnectivityChange = "android.net.conn.CONNECTIVITY_CHANGE";
	public static String actionLostBeacon = "com.nq.lostnfound.BEACON";
	public static String actionLostSim = "com.nq.lostnfound.SIM";
	public static String actionLostPower = "com.nq.lostnfound.POWER";
	public static String actionLostDevice = "com.nq.lostnfound.DEVICE";
	public static String actionLostPicture = "com.nq.lostnfound.PICTURE";
	public static String actionLostLocate = "com.nq.lostnfound.lm";
	public static String actionLostSilentLocate = "com.nq.lostnfound.slm";
	public static String actionLostLocateDevice = "com.nq.lostnfound.locatedevice";
	
}
