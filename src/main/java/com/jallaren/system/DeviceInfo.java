/*
 * Static queries for device state: whether there is an active network and its type, the SDK level,
 * the first non-loopback non-IPv6 address, the Android ID, the raw time zone offset in hours and
 * the network operator code. Each method reads from a system service, Build or java.net on every
 * call and caches nothing.
 */
package com.jallaren.system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.TimeZone;

public class DeviceInfo {
	
	/**
	 * Reports true whenever an active NetworkInfo exists, without checking whether it is actually
	 * connected.
	 */
	public static boolean isNetworkConnected(Context context){
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null){
			return true;
		}
		else{
			return false;
		}	
	}
	
	/**
	 * Get Network Type
	 * 
	 * @param context
	 * @return the name of the active network
	 */
	public static String getNetworkTypeName(Context context) {
		// Wi-Fi reports its type name and any other type reports its extra info; the fallbacks
		// "wifi", "mobile" and, with no active network, "Unknown" keep the result non-null.
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		String netTypeName = "Unknown";
		if (networkInfo != null) {
			if (ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
				netTypeName = networkInfo.getTypeName();
				if (null == netTypeName) {
					netTypeName = "wifi";
				}
			} else {
				// Get the extra info of the mobile network
				netTypeName = networkInfo.getExtraInfo();
				if (null == netTypeName) {
					netTypeName = "mobile";
				}
			}
		}
		return netTypeName;
	}
	
	public static boolean isWifiConnected(Context context) {
		boolean result = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// With no active network netInfo is null, and the resulting exception is caught below,
			// so the method returns false.
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			final int type = netInfo.getType();
			if (ConnectivityManager.TYPE_WIFI == type)
				result = true;
		} catch (Exception e) {

		}

		return result;
	}
	
	public static boolean isFroyoOrLater() {
		return getSdkVersion() >= Build.VERSION_CODES.FROYO;
	}

	/**
	 * Get Sdk Version
	 * 
	 * @return the build version
	 */
	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}
	
	/**
	 * Get Local Ip Address
	 * 
	 * @return local ip address
	 */
	public static String getLocalIpAddress() {
		try {
			// Returns the first non-loopback address that is not IPv6, in interface enumeration
			// order; null when none exists or enumeration throws.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
	            NetworkInterface intf = en.nextElement();
	            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
	                InetAddress inetAddress = enumIpAddr.nextElement();
	                if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet6Address == false)) {
	                    return inetAddress.getHostAddress();
	                }
	            }
	        }
		} catch (Exception ex) {
		}
	    return null;
	}
	
	/**
	 * Get Android ID
	 * 
	 * @param context
	 * @return android id
	 */
	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}
	
	/**
	 * Get TimeZone Offset Hours
	 * 
	 * @return time zone offset hours
	 */
	public static String getTimeZoneOffsetHours() {
		TimeZone tz = Calendar.getInstance().getTimeZone();
		// The raw offset excludes daylight saving, and integer division truncates toward zero, so
		// +5:30 (19800000 ms) gives "5" and -3:30 gives "-3".
		int offset = tz.getRawOffset();
		String m = String.valueOf(offset / 3600000);
		if (TextUtils.isEmpty(m)) {
			m = "";
		}

		return m;
	}

	/**
	 * Get Network Operator
	 * 
	 * @param context
	 * @return network operator
	 */
	public static String getNetworkOperator(Context context) {
		TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = telephonyMgr.getNetworkOperator();
		
		// A missing or empty operator code falls back to a fixed five-character string.
		if (TextUtils.isEmpty(operator)) {
			operator = "00000";

		}

		return operator;
	}	

}
