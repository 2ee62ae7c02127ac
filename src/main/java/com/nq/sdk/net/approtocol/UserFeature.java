package com.nq.sdk.net.approtocol;

/**
 * A feature of the user's plan as the server lists it.
 */
public class UserFeature {
	/**
	 * These are filled in by the reply parser and stay null until set.
	 */
	public String commonUser;
	public String member;
	public String displayName;
}
