/*
 * Sends an implicit broadcast that carries only the given action, with no extras and no target.
 */
package com.nq.sdk.antispam.util;

import android.content.Context;
import android.content.Intent;

public class IntentBroadcaster {
	
	public static void broadcast(final Context c, final String action) {
		Intent intent = new Intent(action);
		c.sendBroadcast(intent);
	}
}
