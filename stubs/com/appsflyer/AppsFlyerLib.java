// Stand-in for the AppsFlyer attribution library: tracking events go nowhere.
package com.appsflyer;

import android.content.Context;

public class AppsFlyerLib {
	public static void sendTrackingWithEvent(Context context, String event, String value) {
	}
}
