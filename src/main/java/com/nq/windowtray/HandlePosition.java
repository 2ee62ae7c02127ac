package com.nq.windowtray;

/**
 * Various possible handle position behaviors
 */
public enum HandlePosition {
	/** Handle will be placed on the left */
	Left,
	/**
	 * Handle will be placed on the right
	 */
	Right
}
