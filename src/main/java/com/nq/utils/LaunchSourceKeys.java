/*
 * Public static String keys naming the source of a launch or an action the user took. They are
 * grouped by the tray, optimize cards, mobile security, safe browsing, optimize and call
 * protection. The fields are not final, so any code can reassign them, and every value is a fixed
 * lowercase identifier.
 */
package com.nq.utils;

public class LaunchSourceKeys {
	
	// Tray Launch Source Keys
	public static String trayLaunchCache = "tray_launch_cache";
	public static String trayLaunchMemory = "tray_launch_memory";
	public static String trayLaunchScan = "tray_launch_scan";
	public static String trayKillRunningApp = "tray_kill_running_app";
	
	// Optimize Card Keys
	public static String optimizeCardLaunchCache = "optimize_card_launch_cache";
	public static String optimizeCardLaunchMemory = "optimize_card_launch_memory";
	
	// Mobile Security Card Keys
	public static String mobileSecurityCardLaunchScan = "mobilesecurity_card_launch_scan";
	public static String mobileSecurityLaunchScan = "mobilesecurity_launch_scan";
	
	// Safe Browsing Card Keys
	public static String safeBrowsingCardLaunchQrcode = "safebrowsing_card_launch_qrcode";
	
	// Optimize Keys
	public static String optimizeClearCache = "optimize_clear_cache";
	public static String optimizeClearMemory = "optimize_clear_memory";
	
	// Call Protection Keys
	public static String callProtectionIgnoreWarning = "callprotection_ignore_warning";
	
	public static String safeBrowsingCancelMaliciousUrl = "safe_browsing_cancel_malicious_url_browsing";
	public static String safeBrowsingContinueMaliciousUrl = "safe_browsing_continue_malicious_url_browsing";
}
