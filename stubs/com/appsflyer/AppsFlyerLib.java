// Stand-in for the AppsFlyer attribution library: tracking events go nowhere. a(...) is the short
// name the app also calls it by.
package com.appsflyer;

import android.content.Context;

public class AppsFlyerLib {
	public static void sendTrackingWithEvent(Context context, String event, String value) {
	}

	public static void a(Context context, String event, String value) {
		sendTrackingWithEvent(context, event, value);
	}
}
