/*
 * Wraps one private SharedPreferences file opened by name. Any key object is turned into its
 * toString(), and each put commits synchronously on its own editor.
 */
package com.nq.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsWrapper {

	private SharedPreferences prefs;

	public PrefsWrapper(Context context,String prefsName) {
		this.prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	/**
	 * Keys become strings only through toString(), so an enum constant and a String with the same
	 * text address the same entry.
	 */
	public int getInt(Object key, int defaultValue) {
		return this.prefs.getInt(key.toString(), defaultValue);
	}
	
	public long getLong(Object key, long defaultValue) {
		return this.prefs.getLong(key.toString(), defaultValue);
	}

	/**
	 * A missing key reads as true; call getBoolean(key, false) for a false default.
	 */
	public Boolean getBooleanDefaultTrue(Object key) {
		return getBoolean(key, Boolean.valueOf(true));
	}

	public Boolean getBoolean(Object key, Boolean defaultValue) {
		return Boolean.valueOf(this.prefs.getBoolean(key.toString(),
				defaultValue.booleanValue()));
	}

	public String getString(Object key, String defaultValue) {
		return this.prefs.getString(key.toString(), defaultValue);
	}
	
	/**
	 * Removes every key in this file, not only the keys of one enum.
	 */
	public void clear() {
		this.prefs.edit().clear().commit();
	}

	public int getIntOrZero(Object key) {
		return getInt(key, 0);
	}

	public void putInt(Object key, int value) {
		SharedPreferences.Editor edit = this.prefs.edit();
		edit.putInt(key.toString(), value);
		// commit writes to disk before returning and its success flag is dropped; each put is a
		// separate write.
		edit.commit();
	}
	
	public void putLong(Object key, long value) {
		SharedPreferences.Editor edit = this.prefs.edit();
		edit.putLong(key.toString(), value);
		edit.commit();
	}

	public void putBoolean(Object key, Boolean value) {
		SharedPreferences.Editor edit = this.prefs.edit();
		edit.putBoolean(key.toString(), value.booleanValue());
		edit.commit();
	}

	public void putString(Object key, String value) {
		SharedPreferences.Editor edit = this.prefs.edit();
		edit.putString(key.toString(), value);
		edit.commit();
	}

	public long getLongOrZero(Object key) {
		return getLong(key, 0L);
	}

	public String getStringOrEmpty(Object key) {
		return getString(key, "");
	}
}
