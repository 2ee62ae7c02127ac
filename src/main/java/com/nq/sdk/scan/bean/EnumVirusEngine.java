package com.nq.sdk.scan.bean;

/**
 * Which engine found a threat.
 */
public enum EnumVirusEngine {
	/**
	 * ScanResultItem maps strings through valueOf, so these exact lowercase names must stay.
	 */
	local, cloud, other
}
