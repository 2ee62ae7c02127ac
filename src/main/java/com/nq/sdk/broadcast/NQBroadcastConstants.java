/*
 * Holds the extra keys NotificationHelper puts on its broadcasts, and each key's value equals its
 * constant's name.
 */
package com.nq.sdk.broadcast;

/**
 * Extra keys of the SDK's broadcasts.
 */
public class NQBroadcastConstants {
	public static final String KEY_LEAK_TYPE = "KEY_LEAK_TYPE";
	/**
	 * Two broadcasts share this key: NQACTION_NEW_APP_IS_DANGER carries a VirusItem and
	 * NQACTION_FILE_IS_DANGER a ScanResultItem, so a receiver checks the action before casting.
	 */
	public static final String KEY_VIRUSITEM = "KEY_VIRUSITEM";
	public static final String KEY_NOTIFY_TYPE = "KEY_NOTIFY_TYPE";
	public static final String KEY_SCAN_NEW_INSTALLAPP_STATUS = "KEY_SCAN_NEW_INSTALLAPP_STATUS";
	public static final String KEY_PACKAGENAME = "KEY_PACKAGENAME";
	public static final String KEY_SCAN_MODE = "KEY_SCAN_MODE";
	public static final String KEY_VIRUS_LIST = "KEY_VIRUS_LIST";
	public static final String KEY_WIFI_SSID = "KEY_WIFI_SSID";
	public static final String KEY_UNSAFE_BROWSEITEM = "KEY_UNSAFE_BROWSEITEM";
	public static final String KEY_UNREAD_SMS = "KEY_UNREAD_SMS";
	public static final String KEY_UNREAD_CALLS = "KEY_UNREAD_CALLS";
}
