package com.nq.sdk.net.config;

/**
 * Names of the cloud protocol's elements and attributes, and of the files the SDK keeps. File
 * names start with "/" because they are appended to the files folder.
 */
public class NetConstants {
	public static final String CLIENT_TYPE = "android";
	public static final String TIME_STAMP = "";

	/**
	 * These tag and attribute names must match the server's spelling exactly, including case.
	 */
	public static final String TAG_LIB_FILES = "LibFiles";
	public static final String TAG_APK_CONTENT = "ApkContent";
	public static final String TAG_REASON = "Reason";
	public static final String TAG_DCLASS_ID = "DClassId";
	public static final String TAG_VIRUS = "Virus";
	public static final String TAG_PLATFORM = "Platform";

	public static final String ATTR_ID = "id";
	public static final String ATTR_VALUE = "value";
	public static final String ATTR_STATUS = "status";
	public static final String ATTR_URL = "url";
	public static final String ATTR_RCLASS = "rclass";
	public static final String ATTR_VIRUS_NAME = "virusName";
	public static final String ATTR_CLOUD_VERSION = "cloudVersion";
	public static final String ATTR_RATE_EXTRA = "extra";

	/** Library files sent with the cloud passage, when present. */
	public static final String LIB_FILE_PATH_1 = "/lib1.dat";
	public static final String LIB_FILE_PATH_2 = "/lib2.dat";
	/** Block data the cloud passage replaces. */
	public static final String BLOCK_DATA_FILE = "/block.dat";
	public static final String BLOCK_CONFIG_FILE = "/block.cfg";

	public static final String CLOUD_PASSAGE_LOG_FILE = "/CloudPassageLog.txt";
	public static final String MALICIOUS_WEBSITE_LOG_FILE = "/MaliciousWebsiteLog.txt";

	/**
	 * The text without the characters XML 1.0 cannot hold; "" for null.
	 */
	public static String sanitize(String text) {
		if (text == null) {
			return "";
		}
		// Sized to the input, since the output is never longer.
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// This keeps tab, newline, carriage return, 0x20-0xD7FF and 0xE000-0xFFFD, and drops
			// other control characters, U+FFFE and U+FFFF. Surrogate halves pass one by one, so
			// pairs for characters above U+FFFF survive.
			if (c == '\t' || c == '\n' || c == '\r' || (c >= 0x20 && c <= 0xD7FF) || (c >= 0xE000 && c <= 0xFFFD)
					|| Character.isSurrogate(c)) {
				out.append(c);
			}
		}
		return out.toString();
	}
}
