package com.nq.sdk.common;

/**
 * Build switches of the SDK.
 */
public class NQConfig {
	/** Turns on debug logging and debug dumps; off in a release. */
	public static boolean debugEnabled = false;
}
