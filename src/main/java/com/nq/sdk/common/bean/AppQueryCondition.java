package com.nq.sdk.common.bean;

/**
 * Which apps a query returns.
 */
public class AppQueryCondition {
	/** Bit mask of Application.Filter levels: 1 launchable user app, 2 launchable system app, 4 other. */
	public int appLevel;
}
