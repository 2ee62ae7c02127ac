/*
 * Device facts are read into static fields once, when the class loads. Later changes of IP address
 * or time zone are not seen unless a caller reassigns these public fields.
 */
package com.nq.sdk.common;

import android.os.Build;

import com.nq.sdk.common.util.CommonMethod;

/**
 * Facts about the device sent with every server request.
 */
public class DeviceInfo {
	public static String model = Build.MODEL;
	public static String timezone = com.jallaren.system.DeviceInfo.getTimeZoneOffsetHours();
	public static String ip = com.jallaren.system.DeviceInfo.getLocalIpAddress();
	public static String platformId = CommonMethod.getPlatformCode();
	public static String firmwareVer = Build.VERSION.RELEASE;
	public static String buildNumber = Build.DISPLAY;
}
