/*
 * Static front for the app's default shared preferences: each setter opens an editor, writes one
 * key and commits, and each getter supplies its own default when the key is absent. Defaults
 * differ by kind: the status and optimized-at strings read as NA, both protection switches and
 * first sign-in as true, the update schedule flag as false, counters and times as 0, and string
 * sets as empty. The notification cache is the one read-modify-write value, copied, changed and
 * written back as a whole.
 */
package com.nq.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * @category Performs the preferences for the whole application. This is a single place to refer and set the value
 *
 */

public class AppPreferences {
	
	/**
	 * Plain statics, not stored in preferences, so they return to these values each time the
	 * process starts.
	 */
	public static String version = "5";
	public static int mode = 0;

	/*********************************************** KEYS **************************************************/

	private static final String KEY_MG_DATABASE_UPDATE_STATUS = "MG_DATABASE_UPDATE_STATUS";
	/**
	 * Each constant's string is the key on disk; changing one leaves earlier saved values
	 * unreachable, and getters fall back to their defaults.
	 */
	private static final String MG_SWITCH_CALL_PROTECTION = "MG_SWITCH_CALL_PROTECTION";
	private static final String MG_SWITCH_SAFEBROWSING = "MG_SWITCH_SAFEBROWSING";
	private static final String VIRUS_APP_LIST = "virus_app_list";
	private static final String SCAN_APP_LIST = "scan_app_list";
	private static final String MEMORY_OPTIMIZED_AT = "memoryoptimizedat";

	private static final String KEY_FIRST_SIGNIN = "firstsignin";
	private static final String NOTIFICATION_CACHE = "notificationcache";
	private static final String DB_UPDATED_SCHEDULED = "db_update_scheduled";
	private static final String CACHE_OPTIMIZED_AT = "cacheoptimizedat";
	private static final String KEY_SCANNED_SIZE = "123";
	private static final String KEY_THREAT_COUNT = "4444";
	private static final String KEY_SCANNED_APP_COUNT = "1234566";
	private static final String KEY_PROTECTED_CALL_COUNT = "protectedcallcount";
	private static final String KEY_LAST_CALL_PROTECTED_AT = "lastcallprotecionat";
	private static final String KEY_PROTECTED_BROWISING_COUNT = "protectedbrowsingsessioncount";
	private static final String KEY_LAST_BROWSING_PROTECTED_AT = "lastbrowsingprotecionat";
	private static final String KEY_LAST_SCAN_DATE = "lastscandate";

	/*******************************************************************************************************/

	public static SharedPreferences getSharedPreferences(final Context context) {
		// The application context keeps a passed Activity from being held, and every method here
		// reads the same default preferences file.
		return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}
	
	public static void setDatabaseUpdateStatus(Context context, String value){
		SharedPreferences.Editor prefsPrivateEditor = getSharedPreferences(context).edit();
		prefsPrivateEditor.putString(KEY_MG_DATABASE_UPDATE_STATUS, value);
		// commit writes synchronously on the calling thread, so every setter here blocks until the
		// value is saved.
		prefsPrivateEditor.commit();
	}
	
	public static void setCallProtectionSwitch(Context context, boolean value){
		SharedPreferences.Editor prefsPrivateEditor = getSharedPreferences(context).edit();
		prefsPrivateEditor.putBoolean(MG_SWITCH_CALL_PROTECTION, value);
		prefsPrivateEditor.commit();
	}
	
	public static void setSafeBrowsingSwitch(Context context, boolean value){
		SharedPreferences.Editor prefsPrivateEditor = getSharedPreferences(context).edit();
		prefsPrivateEditor.putBoolean(MG_SWITCH_SAFEBROWSING, value);
		prefsPrivateEditor.commit();
	}
	
	public static void setVirusAppList(Context context, Set set){
		SharedPreferences.Editor prefsPrivateEditor = getSharedPreferences(context).edit();

		// Replaces any earlier set wholesale; the raw Set must hold only strings to be stored as a
		// string set.
		prefsPrivateEditor.putStringSet(VIRUS_APP_LIST, set);
		prefsPrivateEditor.commit();
	}
	
	public static void setScanAppList(Context context, Set set){
		SharedPreferences.Editor prefsPrivateEditor = getSharedPreferences(context).edit();

		
		prefsPrivateEditor.putStringSet(SCAN_APP_LIST, set);
		prefsPrivateEditor.commit();
	}
	
	public static void setMemoryOptimizedAt(Context context, String value){ 
		SharedPreferences.Editor prefsPrivateEditor = getSharedPreferences(context).edit();
		prefsPrivateEditor.putString(MEMORY_OPTIMIZED_AT, value);
		prefsPrivateEditor.commit();

	}
	
	public static String getDatabaseUpdateStatus(Context context){
		// Returns NA until a status has been written.
		return getSharedPreferences(context).getString(KEY_MG_DATABASE_UPDATE_STATUS, "NA");
	}
	
	public static boolean isCallProtectionEnabled(Context context){
		// Call protection counts as on until a false value is stored.
		return getSharedPreferences(context).getBoolean(MG_SWITCH_CALL_PROTECTION, true);
	}
	
	public static boolean isSafeBrowsingEnabled(Context context){
		// Safe browsing also defaults to on until a false value is stored.
		return getSharedPreferences(context).getBoolean(MG_SWITCH_SAFEBROWSING, true);
	}
	
	public static Set getVirusAppList(Context context){
		Set emptySet = new HashSet();
		// An absent key returns the fresh empty HashSet made on this call; a stored set is
		// returned as the framework holds it.
		return getSharedPreferences(context).getStringSet(VIRUS_APP_LIST, emptySet);
	}
	
	public static Set getScanAppList(Context context){
		Set emptySet = new HashSet();

		return getSharedPreferences(context).getStringSet(SCAN_APP_LIST, emptySet);
	}
	
	public static String getMemoryOptimizedAt(Context context){
		return getSharedPreferences(context).getString(MEMORY_OPTIMIZED_AT, "NA");
	}
	
	public static void setCacheOptimizedAt(Context context, String value){
		SharedPreferences.Editor prefsPrivateEditor = getSharedPreferences(context).edit();
		prefsPrivateEditor.putString(CACHE_OPTIMIZED_AT, value);
		prefsPrivateEditor.commit();
	}
	
	public static String getCacheOptimizedAt(Context context){
		// NA until setCacheOptimizedAt has written a value.
		return getSharedPreferences(context).getString(CACHE_OPTIMIZED_AT, "NA");
	}
	
	public static void setFirstSignin(Context context, boolean value){
		SharedPreferences.Editor prefsPrivateEditor = getSharedPreferences(context).edit();
		prefsPrivateEditor.putBoolean(KEY_FIRST_SIGNIN, value);
		prefsPrivateEditor.commit();
	}

	public static boolean isFirstSignin(Context context){
		// Reads true until setFirstSignin stores false, so a fresh install counts as a first
		// sign-in.
		return (AppPreferences.getSharedPreferences(context).getBoolean(KEY_FIRST_SIGNIN, true));
	}
	
	public static Set getNotificationCache(Context context){
		Set set = new HashSet();
		return getSharedPreferences(context).getStringSet(NOTIFICATION_CACHE, set);
	}

	/**
	 * Adding a value already present returns before committing, so the stored set stays as it was;
	 * with {a}, adding a changes nothing and adding b commits {a, b}.
	 */
	public static void addNotificationCache(Context context, String value) {
		SharedPreferences.Editor prefsPrivateEditor = getSharedPreferences(context).edit();
		// Work on a copy; the set returned by getStringSet must not be modified
		Set set = new HashSet(getNotificationCache(context));
		for (Object obj : set) {
			String str = (String) obj;
			if (str.equals(value)) {
				return;
			}
		}
		set.add(value);
		prefsPrivateEditor.putStringSet(NOTIFICATION_CACHE, set);
		prefsPrivateEditor.commit();		
	}
	
	/**
	 * Removes the matching entry if there is one and writes the set back even when nothing
	 * matched; {a, b} minus c commits {a, b} again.
	 */
	public static void removeNotificationCache(Context context, String value) {
		SharedPreferences.Editor prefsPrivateEditor = getSharedPreferences(context).edit();
		// Work on a copy; the set returned by getStringSet must not be modified
		Set set = new HashSet(getNotificationCache(context));
		for (Iterator<String> iter = set.iterator(); iter.hasNext();) {
			String str = iter.next();
			if (str.equals(value)) {
				iter.remove();
				// A set holds each value once, so stopping at the first match misses nothing.
				break;
			}
		}
		prefsPrivateEditor.putStringSet(NOTIFICATION_CACHE, set);
		prefsPrivateEditor.commit();		
	}
	
	public static boolean isDbUpdateScheduled(Context context){
		// False until setDbUpdateScheduled stores true.
		return (AppPreferences.getSharedPreferences(context).getBoolean(DB_UPDATED_SCHEDULED, false));
	}
	
	public static void setDbUpdateScheduled(Context context, boolean value){
		SharedPreferences.Editor prefsPrivateEditor = getSharedPreferences(context).edit();
		prefsPrivateEditor.putBoolean(DB_UPDATED_SCHEDULED, value);
		prefsPrivateEditor.commit();
	}
	
	public static void setScannedSize(Context context, String value) {
		SharedPreferences.Editor prefsPrivateEditor = getSharedPreferences(context).edit();
		// Kept as a string; no getter here converts it to a number.
		prefsPrivateEditor.putString(KEY_SCANNED_SIZE, value);
		prefsPrivateEditor.commit();
	}

	/**
	 * For any key that is not stored, returns the KEY_SCANNED_APP_COUNT string as the default.
	 */
	public static String getValueByKey(Context context, String key) {
		return getSharedPreferences(context).getString(key,
				KEY_SCANNED_APP_COUNT);
	}
	
	public static void setThreatCount(Context context, String value) {
		SharedPreferences.Editor prefsPrivateEditor = getSharedPreferences(context).edit();
		prefsPrivateEditor.putString(KEY_THREAT_COUNT, value);
		prefsPrivateEditor.commit();
	}
	
	/**
	 * For any key that is not stored, returns the KEY_THREAT_COUNT string as the default.
	 */
	public static String getStringByKey(Context context, String key) {
		return getSharedPreferences(context).getString(key,
				KEY_THREAT_COUNT);
	}
	
	public static void setScannedAppCount(Context context, String value) {
		SharedPreferences.Editor prefsPrivateEditor = getSharedPreferences(context).edit();
		prefsPrivateEditor.putString(KEY_SCANNED_APP_COUNT, value);
		prefsPrivateEditor.commit();
	}
	
	/**
	 * Overwrites the stored count with the given value; nothing here adds to the previous count.
	 */
	public static void setProtectedCallCount(Context context, int callCount){
		
		SharedPreferences.Editor sharedPreferencseEditor = getSharedPreferences(context).edit();
		sharedPreferencseEditor.putInt(KEY_PROTECTED_CALL_COUNT, callCount);
		sharedPreferencseEditor.commit();
		
	}
	
	public static void setLastCallProtectionAt(Context context, long time){
		
		SharedPreferences.Editor sharedPreferencseEditor = getSharedPreferences(context).edit();
		// The time is saved as given; getLastCallProtectionAt returns 0 when none was saved.
		sharedPreferencseEditor.putLong(KEY_LAST_CALL_PROTECTED_AT, time);
		sharedPreferencseEditor.commit();
		
	}
	
	/**
	 * Overwrites the browsing session count, as setProtectedCallCount does for calls.
	 */
	public static void setProtectedBrowsingSessionCount(Context context, int callCount){
		
		SharedPreferences.Editor sharedPreferencseEditor = getSharedPreferences(context).edit();
		sharedPreferencseEditor.putInt(KEY_PROTECTED_BROWISING_COUNT, callCount);
		sharedPreferencseEditor.commit();
		
	}
	
	public static void setLastBrowsingProtectionAt(Context context, long time){
		
		SharedPreferences.Editor sharedPreferencseEditor = getSharedPreferences(context).edit();
		sharedPreferencseEditor.putLong(KEY_LAST_BROWSING_PROTECTED_AT, time);
		sharedPreferencseEditor.commit();
		
	}
	
	public static int getProtectedCallCount(Context context){
		
		// Counters and protection times read 0 until first written, which callers cannot tell
		// apart from a stored 0.
		return getSharedPreferences(context).getInt(KEY_PROTECTED_CALL_COUNT, 0);
		
	}
	
	public static long getLastCallProtectionAt(Context context){
		
		return getSharedPreferences(context).getLong(KEY_LAST_CALL_PROTECTED_AT, 0);
		
	}
	
	public static int getProtectedBrowsingSessionCount(Context context){
		
		return getSharedPreferences(context).getInt(KEY_PROTECTED_BROWISING_COUNT, 0);
		
	}
	
	public static long getLastBrowsingProtectionAt(Context context){
		
		return getSharedPreferences(context).getLong(KEY_LAST_BROWSING_PROTECTED_AT, 0);
		
	}
	
	public static void setLastScanDate(Context context, long time){
		SharedPreferences.Editor sharedPreferencseEditor = getSharedPreferences(context).edit();
		sharedPreferencseEditor.putLong(KEY_LAST_SCAN_DATE, time);
		sharedPreferencseEditor.commit();
		
	}
	
	public static long getLastScanDate(Context context){
		// Returns 0 until setLastScanDate has stored a time.
		return getSharedPreferences(context).getLong(KEY_LAST_SCAN_DATE, 0);
		
	}
}
