package com.nq.sdk.common;

/**
 * The vendor server's addresses and the keys this app is known to it by. The server runs on this
 * machine unless the system property "nq.server" names another base address.
 */
public class SdkConfig {
	/**
	 * This is read once, when the class loads, so the property must be set before first use. Both
	 * addresses below are built from it.
	 */
	public static String server = System.getProperty("nq.server", "http://127.0.0.1:8917");

	/** Address of the antivirus protocol (update checks, downloads, payment). */
	public static String serverAddress = server + "/av";

	/** Address of the cloud protocol (cloud scan, protection lists). */
	public static String cloudAddress = server + "/cloud";

	public static String sdkKey = "nq-security-sdk";

	public static String channelId = "1000";
}
