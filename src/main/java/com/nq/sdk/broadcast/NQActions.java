package com.nq.sdk.broadcast;

/**
 * The broadcasts the SDK sends to the app; toString() is the intent action.
 */
public enum NQActions {
	NQACTION_FIX_LEAK,
	NQACTION_NEW_APP_IS_DANGER,
	NQACTION_NOTIFICATION,
	NQACTION_SCAN_NEW_INSTALLED_APP,
	NQACTION_SCHEDULESCAN_COMPLETE,
	NQACTION_UNSAFE_WIFI,
	NQACTION_UNSAFE_URL,
	/** A threat found in a file the real-time watcher scanned. */
	NQACTION_FILE_IS_DANGER,
	/** New blocked SMS and calls of the anti-spam filter. */
	NQACTION_ANTIHARASS_UNREAD;

	@Override
	public String toString() {
		// The action is this prefix plus the constant's name, so renaming a constant changes the
		// action that receivers must register for.
		return "com.nq.sdk.action." + name();
	}
}
