package com.nq.sdk.scan.bean;

import java.io.Serializable;

/**
 * A threat: the app or file it is in and the virus found.
 */
public class VirusItem implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Null for a file threat. ScanLogManager then logs fullPath instead.
	 */
	public String packageName;
	public String programName;
	public String fullPath;
	public String virusName;
}
